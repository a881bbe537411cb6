/*
 * Forwards directional and center key presses to the remote device named by remoteUid. Each
 * IBaseRemotePlayingFragment callback builds a command string carrying a key code and hands it to
 * a new OnKeyPress task, which calls notifyByUID on a background thread. The companion builders
 * put the same command prefix on every string, and they can be called without an instance to build
 * other actions.
 */
package tv.caldalin.android.lime.mobile.model

import android.content.Context
import android.os.AsyncTask
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.ui.overall.fragments.IBaseRemotePlayingFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.NotificationsDAO

class RemoteControlManager(private val remoteUid: String, context: Context) : IBaseRemotePlayingFragment {
    /**
     * These codes are sent unchanged as the keyCode query value.
     */
    private val KEY_CENTER = 16777220
    private val KEY_UP = 16777235
    private val KEY_DOWN = 16777237
    private val KEY_LEFT = 16777234
    private val KEY_RIGHT = 16777236

    /**
     * The cast throws during construction if factoryDAO or its notificationsDAO is null.
     */
    private val notificationDAO: NotificationsDAO = MetaDataManager.factoryDAO?.notificationsDAO as NotificationsDAO
    private var myUid: String? = PreferenceUtils.getString("key_server_device_uid", "")


    /**
     * Only an empty stored value triggers the device-id fallback; a null returned by getString is
     * kept as is.
     */
    init {
        if (myUid == "")
            myUid = MetaDataManager.getDeviceId(context)
    }

    inner class OnKeyPress : AsyncTask<String, Void, Void?>() {
        /**
         * Only keyPress[0] is sent. An SdkException is printed and swallowed, so the caller never
         * learns that a send failed.
         */
        override fun doInBackground(vararg keyPress: String?): Void? {
            try {
                notificationDAO.notifyByUID(remoteUid, keyPress[0])
            } catch (e: SdkException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
        }
    }

    override fun OnKeyPressUp() {
        onKeyPress(generateRemoteKeyPressControlNotification(KEY_UP))
    }

    override fun OnKeyPressDown() {
        onKeyPress(generateRemoteKeyPressControlNotification(KEY_DOWN))
    }

    override fun OnKeyPressCenter() {
        onKeyPress(generateRemoteKeyPressControlNotification(KEY_CENTER))
    }

    override fun OnKeyPressLeft() {
        onKeyPress(generateRemoteKeyPressControlNotification(KEY_LEFT))
    }

    override fun OnKeyPressRight() {
        onKeyPress(generateRemoteKeyPressControlNotification(KEY_RIGHT))
    }

    private fun onKeyPress(keyPress: String) {
        // A new task is created for each press because an AsyncTask instance can execute only
        // once.
        OnKeyPress().execute(keyPress)
    }

    companion object {
        /**
         * For example, KEY_UP (16777235) yields
         * "command?commandType=Control&commandName=appCommand&action=keyPress&keyCode=16777235".
         */
        fun generateRemoteKeyPressControlNotification(keyCode: Int): String {
            val commandNameNotification = "command?commandType=Control&commandName=appCommand"
            val actionNotification = "&action=keyPress"
            val keyCodeNotification = "&keyCode=$keyCode"

            return "$commandNameNotification$actionNotification$keyCodeNotification"
        }

        /**
         * params becomes the query key and text its value, both inserted without encoding;
         * ("input", "text", "abc") ends in "&action=input&text=abc".
         */
        fun generateRemoteKeyPressControlNotification(action: String, params: String, text: String): String {
            val commandNameNotification = "command?commandType=Control&commandName=appCommand"
            val actionNotification = "&action=$action"
            val keyCodeNotification = "&$params=${text}"
            return "$commandNameNotification$actionNotification$keyCodeNotification"
        }
    }

}
