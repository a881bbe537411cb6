/*
 * Turns each remote-control button press into one fixed integer key code and hands it to a
 * callback supplied by the caller. init must run first to store that callback. Every on...Click
 * handler then passes its own code through sendNotify to the callback, and no other state changes
 * per press.
 */
package tv.caldalin.android.lime.mobile.content

class RemoteControlsWorkerImpl: RemoteControlsWorker {
    /**
     * Assigned only by init; a click handler called before init throws
     * UninitializedPropertyAccessException, because the lateinit property is still unassigned.
     */
    private lateinit var sendNotification: (keyCode: Int) -> Unit
    private var keyCode: Int = 0

    private val keyMediaLast = 16842751
    /**
     * keyUser is keyMediaLast + 1, which is 16842752; back, channel_up, channel_down and
     * play_pause are offsets from it, e.g. channel_up = 16842758 and play_pause = 16842752.
     */
    private val keyUser = keyMediaLast + 1

    private val power = 16777363
    private val mute = 16777329
    private val back = keyUser + 12
    private val home = 16777232
    private val menu = 16777301
    private val ok = 16777220
    private val joy_up = 16777235
    private val joy_left = 16777234
    private val joy_right = 16777236
    private val joy_down = 16777237
    private val volume_up = 16777330
    private val volume_down = 16777328
    private val channel_up = keyUser + 6
    private val channel_down = keyUser + 7
    /**
     * lastchannel, vod and tv take their values from platform attribute ids in android.R.attr, so
     * their numbers come from the SDK's R class rather than from literals in this file.
     */
    private val lastchannel = android.R.attr.persistent
    private val play_rew = 16777313
    private val play_pause = keyUser + 0
    private val play_ff = 16777314
    /**
     * Digit buttons use consecutive codes, from btn0 = 48 up to btn9 = 57, so a digit's code is 48
     * plus the digit.
     */
    private val btn1 = 49
    private val btn2 = 50
    private val btn3 = 51
    private val btn4 = 52
    private val btn5 = 53
    private val btn6 = 54
    private val btn7 = 55
    private val btn8 = 56
    private val btn9 = 57
    private val btn0 = 48
    private val vod = android.R.attr.allowClearUserData
    private val tv = android.R.attr.manageSpaceActivity


    /**
     * Stores the callback that receives every key code; a second call replaces the earlier
     * callback.
     */
    override fun init(sendNotification: (keyCode: Int) -> Unit) {
        this.sendNotification = sendNotification
    }


    /**
     * Single path from all click handlers to the callback, so any change to how codes are
     * delivered belongs here.
     */
    private fun sendNotify(key:Int)
    {
        sendNotification(key)
    }

    override fun onJoystickUpClick() { sendNotify(joy_up) }

    override fun onJoystickDownClick() { sendNotify(joy_down) }

    override fun onJoystickLeftClick() { sendNotify(joy_left) }

    override fun onJoystickRightClick() { sendNotify(joy_right) }

    override fun onOkClick() { sendNotify(ok) }

    override fun onPowerClick() { sendNotify(power) }

    override fun onMuteVolumeClick() { sendNotify(mute) }

    override fun onMenuClick() {  sendNotify(menu) }

    override fun onHomeClick() {  sendNotify(home) }

    override fun onTvClick() { sendNotify(tv) }

    override fun onVodClick() { sendNotify(vod) }

    override fun onVolumeUpClick() { sendNotify(volume_up) }

    override fun onVolumeDownClick() { sendNotify(volume_down) }

    override fun onChannelUpClick() { sendNotify(channel_up) }

    override fun onChannelDownClick() { sendNotify(channel_down) }

    override fun onPlayRewClick() {   sendNotify(play_rew) }

    override fun onPlayPauseClick() { sendNotify(play_pause) }

    override fun onPlayFfClick() {   sendNotify(play_ff) }

    override fun onLastChannelClick() {   sendNotify(lastchannel) }

    override fun onBtn0Click() {  sendNotify(btn0) }

    override fun onBtn1Click() {  sendNotify(btn1) }

    override fun onBtn2Click() {  sendNotify(btn2) }

    override fun onBtn3Click() {  sendNotify(btn3) }

    override fun onBtn4Click() {  sendNotify(btn4) }

    override fun onBtn5Click() {  sendNotify(btn5) }

    override fun onBtn6Click() {  sendNotify(btn6) }

    override fun onBtn7Click() {  sendNotify(btn7) }

    override fun onBtn8Click() {  sendNotify(btn8) }

    override fun onBtn9Click() {  sendNotify(btn9) }

}
