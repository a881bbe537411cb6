/*
 * Turns the phone screen into a remote control for a linked set-top box or smart TV. Touch and
 * click listeners map each on-screen button to a call on remoteControlsWorker, which is given
 * sendNotificationToSTB so that key codes are passed to RemoteControlsNotificationService. Once
 * the layout is attached, showPopupWindow makes sure a target device uid is stored under
 * "key_link_stb_uid", or opens the login dialog when the account is not multiroom. The settings
 * popup can either unlink the box, by clearing that uid and running
 * RemoveDeviceFromGroupAsyncTask, or reopen the device chooser. The search screen is pushed onto
 * the fragment back stack, and onBackPressed pops it before closing the activity.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.RemoteControlsWorker
import tv.caldalin.android.lime.mobile.content.RemoteControlsWorkerImpl
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask
import tv.caldalin.android.lime.mobile.services.RemoteControlsNotificationService
import tv.caldalin.android.lime.mobile.tasks.RemoveDeviceFromGroupAsyncTask
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.ui.base.popups.DevicesPopupBuilder
import tv.caldalin.android.lime.mobile.ui.base.popups.RemoteControlsSettingsPopupBuilder
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remote_controls.SearchFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.Device

class MainRemoteControlsActivity : ABaseMessageActivity() {
    /**
     * Set in onCreate and used as the anchor for every popup; reading it before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mainContent: View
    /**
     * These lazy lookups resolve on the first touch, after setContentView has run; the !! fails
     * fast if the layout lacks the ID.
     */
    private val joystick by lazy { findViewById<ImageView>(R.id.joystick)!! }
    private val remoteVolume by lazy { findViewById<ImageView>(R.id.remoteVolume)!! }
    private val remoteChannel by lazy { findViewById<ImageView>(R.id.remoteChannel)!! }

    /**
     * One worker per activity instance; it is internal so other code in the module can reach it.
     */
    internal val remoteControlsWorker : RemoteControlsWorker = RemoteControlsWorkerImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_remote_controls)

        // The listener fields are property initializers, so they already exist when the
        // constructor finishes and are not null at this point.
        initBtnTouchListeners()
        initBtnClickListeners()
        initNumBtnClickListeners()

        // The worker needs this callback before any button press can be turned into a key sent to
        // the box.
        remoteControlsWorker.init(this::sendNotificationToSTB)

        mainContent = findViewById<View>(R.id.mainContent)!!

        // Posting defers the popup until mainContent is attached to a window. showAtLocation needs
        // the anchor's window token, so calling it directly in onCreate can fail.
        mainContent.post {
            showPopupWindow(mainContent)
        }
    }

    /**
     * Every plain action button shares one listener, which dispatches on the view ID.
     */
    private fun initBtnClickListeners() {
        findViewById<View>(R.id.remoteOk)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePower)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteMuteVolume)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteTv)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteHome)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteMenu)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remoteVod)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePlayRew)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePlayPause)!!.setOnClickListener(btnClickListener)
        findViewById<View>(R.id.remotePlayFf)!!.setOnClickListener(btnClickListener)
    }

    /**
     * Besides the digits, this listener also handles the last-channel, settings and search
     * buttons.
     */
    private fun initNumBtnClickListeners() {
        findViewById<View>(R.id.remoteBtn0)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn1)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn2)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn3)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn4)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn5)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn6)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn7)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn8)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteBtn9)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteLastChannel)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteSettings)!!.setOnClickListener(btnNumClickListener)
        findViewById<View>(R.id.remoteSearch)!!.setOnClickListener(btnNumClickListener)
    }

    /**
     * A touch listener is used instead of a click listener so that press and release can be
     * handled apart. The command is sent on press, and the image is restored on release.
     */
    private fun initBtnTouchListeners() {
        findViewById<View>(R.id.remoteUpBtn)!!.setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteLeftBtn)!!.setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteRightBtn)!!.setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteDownBtn)!!.setOnTouchListener(joystickBtnTouchListener)
        findViewById<View>(R.id.remoteVolumeUp)!!.setOnTouchListener(volumeBtnTouchListener)
        findViewById<View>(R.id.remoteVolumeDown)!!.setOnTouchListener(volumeBtnTouchListener)
        findViewById<View>(R.id.remoteChannelUp)!!.setOnTouchListener(channelBtnTouchListener)
        findViewById<View>(R.id.remoteChannelDown)!!.setOnTouchListener(channelBtnTouchListener)
    }

    private val joystickBtnTouchListener = object : View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // This is the neutral image. If a view ID is not matched below, a press shows it and
            // sends nothing.
            var res = R.drawable.ic_joystick
            // Only ACTION_DOWN and ACTION_UP are handled; moves and a null event fall through and
            // change nothing.
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    when (v?.id) {
                        R.id.remoteUpBtn -> {
                            remoteControlsWorker.onJoystickUpClick()
                            res = R.drawable.ic_joystick_up
                        }
                        R.id.remoteLeftBtn -> {
                            remoteControlsWorker.onJoystickLeftClick()
                            res = R.drawable.ic_joystick_left
                        }
                        R.id.remoteRightBtn -> {
                            remoteControlsWorker.onJoystickRightClick()
                            res = R.drawable.ic_joystick_right
                        }
                        R.id.remoteDownBtn -> {
                            remoteControlsWorker.onJoystickDownClick()
                            res = R.drawable.ic_joystick_down
                        }
                    }
                    joystick.setImageDrawable(null)
                    joystick.setImageResource(res)
                }
                MotionEvent.ACTION_UP -> {
                    joystick.setImageDrawable(null)
                    joystick.setImageResource(R.drawable.ic_joystick)
                }
            }
            // Returning true consumes the gesture. This is what lets ACTION_UP reach this
            // listener, because returning false on ACTION_DOWN stops the rest of the events. It
            // also means these views never fire a click.
            return true
        }
    }

    /**
     * Same press and release pattern as the joystick, driving the volume rocker image.
     */
    private val volumeBtnTouchListener = object : View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            var res = R.drawable.ic_volume
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    when (v?.id) {
                        R.id.remoteVolumeUp -> {
                            remoteControlsWorker.onVolumeUpClick()
                            res = R.drawable.ic_volume_up
                        }
                        R.id.remoteVolumeDown -> {
                            remoteControlsWorker.onVolumeDownClick()
                            res = R.drawable.ic_volume_down
                        }
                    }
                    remoteVolume.setImageDrawable(null)
                    remoteVolume.setImageResource(res)
                }
                MotionEvent.ACTION_UP -> {
                    remoteVolume.setImageDrawable(null)
                    remoteVolume.setImageResource(R.drawable.ic_volume)
                }
            }
            return true
        }
    }

    /**
     * Same pattern again, for the channel rocker image.
     */
    private val channelBtnTouchListener = object : View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            var res = R.drawable.ic_channel
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    when (v?.id) {
                        R.id.remoteChannelUp -> {
                            remoteControlsWorker.onChannelUpClick()
                            res = R.drawable.ic_channel_up
                        }
                        R.id.remoteChannelDown -> {
                            remoteControlsWorker.onChannelDownClick()
                            res = R.drawable.ic_channel_down
                        }
                    }
                    remoteChannel.setImageDrawable(null)
                    remoteChannel.setImageResource(res)
                }
                MotionEvent.ACTION_UP -> {
                    remoteChannel.setImageDrawable(null)
                    remoteChannel.setImageResource(R.drawable.ic_channel)
                }
            }
            return true
        }
    }

    private val btnClickListener = object : View.OnClickListener {

        // An ID that is not listed falls through the when and does nothing.
        override fun onClick(v: View) {
            when (v.id) {
                R.id.remoteOk -> remoteControlsWorker.onOkClick()
                R.id.remotePower -> remoteControlsWorker.onPowerClick()
                R.id.remoteMuteVolume -> remoteControlsWorker.onMuteVolumeClick()
                R.id.remoteTv -> remoteControlsWorker.onTvClick()
                R.id.remoteHome -> remoteControlsWorker.onHomeClick()
                R.id.remoteMenu -> remoteControlsWorker.onMenuClick()
                R.id.remoteVod -> remoteControlsWorker.onVodClick()
                R.id.remotePlayRew -> remoteControlsWorker.onPlayRewClick()
                R.id.remotePlayPause -> remoteControlsWorker.onPlayPauseClick()
                R.id.remotePlayFf -> remoteControlsWorker.onPlayFfClick()
            }
        }
    }

    private val btnNumClickListener = object : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.remoteBtn0 -> remoteControlsWorker.onBtn0Click()
                R.id.remoteBtn1 -> remoteControlsWorker.onBtn1Click()
                R.id.remoteBtn2 -> remoteControlsWorker.onBtn2Click()
                R.id.remoteBtn3 -> remoteControlsWorker.onBtn3Click()
                R.id.remoteBtn4 -> remoteControlsWorker.onBtn4Click()
                R.id.remoteBtn5 -> remoteControlsWorker.onBtn5Click()
                R.id.remoteBtn6 -> remoteControlsWorker.onBtn6Click()
                R.id.remoteBtn7 -> remoteControlsWorker.onBtn7Click()
                R.id.remoteBtn8 -> remoteControlsWorker.onBtn8Click()
                R.id.remoteBtn9 -> remoteControlsWorker.onBtn9Click()
                R.id.remoteLastChannel -> remoteControlsWorker.onLastChannelClick()

                // A new settings popup is built on every tap of the settings button.
                R.id.remoteSettings -> {
                    val builder = RemoteControlsSettingsPopupBuilder(baseContext, object : RemoteControlsSettingsPopupBuilder.IRemoteControlsItemClickListener {
                        override fun onUnlinkItemClick() {
                            // The uid is cleared and the remove task started only after the logout
                            // message is closed.
                            showMessage(EMessageType.MESSAGE_LOGOUT, object : ABaseMessageActivity.MessageCallback {
                                override fun onMessageClose() {
                                    // An empty uid makes the next showPopupWindow call treat the
                                    // box as unlinked and ask for a device again.
                                    PreferenceUtils.putString("key_link_stb_uid", "")
                                    val task = RemoveDeviceFromGroupAsyncTask(applicationContext)
                                    task.execute()
                                }
                            })
                        }

                        override fun onChooseBoxItemClick() {
                            // Passing true forces the device chooser to open even though a uid is
                            // already stored.
                            showPopupWindow(mainContent, true)
                        }
                    })
                    // generatePopup may return null; the safe calls then skip styling and showing.
                    val popupWindow = builder.generatePopup()
                    popupWindow?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(baseContext, R.color.transparent)))
                    // Touches outside do not dismiss it, and focusable lets it take key events
                    // such as back.
                    popupWindow?.isOutsideTouchable = false
                    popupWindow?.isFocusable = true
                    popupWindow?.showAtLocation(mainContent, Gravity.CENTER, 0, 0)
                }

                R.id.remoteSearch -> {
                    // This uses the platform fragmentManager, not a support one. SearchFragment is
                    // laid over the whole content view, and its back-stack entry lets
                    // onBackPressed remove it.
                    fragmentManager
                            .beginTransaction()
                            .add(android.R.id.content, SearchFragment())
                            .addToBackStack(null)
                            .commit()
                }
            }
        }
    }

    /**
     * Makes sure a target device is chosen. Outside multiroom it only shows the login dialog. With
     * a stored uid and fromSettings false it does nothing. Otherwise it picks by device count:
     * with 3 devices it shows a chooser popup, with exactly 1 it stores that device's uid
     * silently, and with 0 it shows the devices-not-found message.
     */
    internal fun showPopupWindow(view: View, fromSettings : Boolean = false) {
        if (!MetaDataManager.isMultiroom) {
            showLoginDialog()
            return
        }
        val uid = PreferenceUtils.getString("key_link_stb_uid", "")
        // isNullOrEmpty also covers a null result from getString.
        if (uid.isNullOrEmpty() || fromSettings) {
            val devices = DeviceWorker.getStbAndSmartTvDeviceList()

            if (devices.size > 1) {
                val builder = DevicesPopupBuilder(baseContext, object : DevicesPopupBuilder.IDeviceItemClickListener {
                    override fun onDeviceItemClick(view: View, device: Device) {
                        // Choosing a device only stores its uid; this callback does not dismiss
                        // the popup.
                        PreferenceUtils.putString("key_link_stb_uid", device.uid)
                    }
                }, false)
                // The false argument is passed to the builder as given.
                val popupWindow = builder.generateDevicesPopup(devices)
                popupWindow?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(baseContext, R.color.transparent)))
                popupWindow?.isOutsideTouchable = false
                popupWindow?.isFocusable = true
                popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
            } else if (devices.size == 1) {
                val device = devices[0]
                PreferenceUtils.putString("key_link_stb_uid", device.uid)
            } else {
                showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.message_devices_not_found))
            }
        }
    }

    /**
     * Shown when the account is not multiroom; each login outcome is routed to a message or to a
     * restart.
     */
    private fun showLoginDialog() {
        showDialog(LoginDialogFragment.newInstance(object : LoginTask.IResponseListener {
            override fun onLoginIncorrect(message: String) {
                // A non-empty server message is shown as is; otherwise a generic incorrect-login
                // message is shown.
                if (!TextUtils.isEmpty(message)) {
                    showMessage(EMessageType.MESSAGE_WITH_TEXT, message)
                } else {
                    showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD)
                }
            }

            override fun onLoginCorrect() {
                // The "key_first_update" flag is reset, then the app restarts through
                // SplashActivity and this activity finishes so it is not left behind on the stack.
                PreferenceUtils.putBoolean("key_first_update", false)
                startActivity(SplashActivity.buildIntent(baseContext))
                finish()
            }

            override fun onError(message: String) {
                // As with a failed login, server text is preferred over the generic
                // connection-failed message.
                if (!TextUtils.isEmpty(message)) {
                    showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER, message)
                } else {
                    showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED)
                }
            }
        }))
    }

    /**
     * Called by the worker for each key; every call starts the notification service with that key
     * code.
     */
    private fun sendNotificationToSTB(key: Int) {
        RemoteControlsNotificationService.startService(this, key)
    }

    /**
     * Intentionally empty, so this screen shows no main progress indicator.
     */
    override fun setVisibilityMainProgress(visibility: Int) {

    }

    override fun onBackPressed() {
        // With no search fragment on the back stack, back closes the activity as usual; otherwise
        // it only pops the top fragment.
        if (fragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            fragmentManager.popBackStack()
        }
    }

    /**
     * Empty override; this screen starts no notification-deletion service.
     */
    override fun startDeleteNotificationService(notificationId: Long) {

    }
}
