/*
 * Wraps a non-null list of Event values, with data-class value equality.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Timeline(
        val events: List<Event>
) {}
