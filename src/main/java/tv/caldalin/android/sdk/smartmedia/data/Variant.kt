/*
 * Holds nullable proto, container and url strings, compared by value as a data class.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Variant(
        val proto: String?,
        val container: String?,
        val url: String?
) {}
