package tv.caldalin.android.lime.mobile.content

/**
 * The keys of the remote-control screen; each click hands its key code to the sender given to
 * init.
 */
interface RemoteControlsWorker {
    fun init(sendNotification: (keyCode: Int) -> Unit)
    fun onJoystickUpClick()
    fun onJoystickDownClick()
    fun onJoystickLeftClick()
    fun onJoystickRightClick()
    fun onOkClick()
    fun onPowerClick()
    fun onMuteVolumeClick()
    fun onMenuClick()
    fun onHomeClick()
    fun onTvClick()
    fun onVodClick()
    fun onVolumeUpClick()
    fun onVolumeDownClick()
    fun onChannelUpClick()
    fun onChannelDownClick()
    fun onPlayRewClick()
    fun onPlayPauseClick()
    fun onPlayFfClick()
    fun onLastChannelClick()
    fun onBtn0Click()
    fun onBtn1Click()
    fun onBtn2Click()
    fun onBtn3Click()
    fun onBtn4Click()
    fun onBtn5Click()
    fun onBtn6Click()
    fun onBtn7Click()
    fun onBtn8Click()
    fun onBtn9Click()
}
