/*
 * Immutable triple of Long fields id, pts and d, compared by value.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class EventValue(
        val id: Long,
        val pts: Long,
        val d: Long
) {}
