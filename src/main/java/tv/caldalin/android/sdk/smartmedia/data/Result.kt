/*
 * Bundles an optional timeline, base_url and variant list; any field may be null.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Result(
        val timeline: Timeline?,
        val base_url: String?,
        val variants: List<Variant>?
) {}
