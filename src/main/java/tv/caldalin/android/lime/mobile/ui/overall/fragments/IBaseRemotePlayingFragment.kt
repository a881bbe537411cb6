package tv.caldalin.android.lime.mobile.ui.overall.fragments

/**
 * The direction and centre keys of a remote-playing screen.
 */
interface IBaseRemotePlayingFragment {
    fun OnKeyPressUp()
    fun OnKeyPressDown()
    fun OnKeyPressCenter()
    fun OnKeyPressLeft()
    fun OnKeyPressRight()
}
