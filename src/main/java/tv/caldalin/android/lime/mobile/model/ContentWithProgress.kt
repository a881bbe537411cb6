/*
 * Pairs an arbitrary content object with a progress value and a media position.
 */
package tv.caldalin.android.lime.mobile.model

class ContentWithProgress(val progress: Float, val mediaposition: Long, val content: Any)
