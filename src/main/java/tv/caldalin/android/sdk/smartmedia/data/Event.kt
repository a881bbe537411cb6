/*
 * Holds a scheme URI paired with its list of event values.
 */
package tv.caldalin.android.sdk.smartmedia.data

data class Event(
        val scheme_uri: String,
        val values: List<EventValue>
) {}
