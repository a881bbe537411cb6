package tv.caldalin.android.lime.mobile.listener

/**
 * The screen that hosts a channel player: told the name of the programme playing.
 */
interface EpgPlayListener {
    fun updateToolbarTitle(strTitle: String)
}
