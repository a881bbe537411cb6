/*
 * Runs the authorization step on a loader background thread and reduces the outcome to an EResp
 * code. loadInBackgroundCustom decides whether a reload is needed. loading then checks
 * connectivity and the backend URL, runs MetaDataManager.authorizeLogic, and reports success or
 * failure to Firebase Analytics and to the care statistics manager. Failures from authorizeLogic
 * go through errorAuthorization, which maps known server codes to distinct EResp codes. On
 * success, when the key_remote_user preference is set, the device list is cached before the result
 * is returned.
 */
package tv.caldalin.android.lime.mobile.loaders.async

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler

import com.google.firebase.analytics.FirebaseAnalytics

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.app.MobileApp
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.EResp
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader
import tv.caldalin.android.lime.mobile.managers.SendCareStatisticManager
import tv.caldalin.android.lime.mobile.utils.Logger
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException
import tv.caldalin.android.sdk.sdp.objects.Device
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus
import tv.caldalin.android.smartplayer.utils.ConnectUtils

class AuthorizationLoader(context: Context, handler: Handler) : BaseAsyncTaskLoader<EResp>(context, handler) {
    private val SUCCESS_AUTHORIZATION = "Success"
    private val ERROR_AUTHORIZATION = "Error"

    private val TAG = AuthorizationLoader::class.java.simpleName
    val ERROR = -1
    private val mTracker: FirebaseAnalytics

    init {
        // The context must be an Activity whose application is MobileApp; any other context makes
        // this cast throw when the loader is constructed.
        mTracker = ((context as Activity).application as MobileApp).defaultTracker
    }

    override fun loadInBackgroundCustom(): EResp {
        var resp: EResp
        try {
            val changeNetworkConnection = BaseApp.getInstance().connectNetworkManager.changeInternetConnection(context)
            // Reload is requested when key_first_update is not yet true or the network connection
            // changed; e.g. on first launch reload is true, so authorizeLogic receives false.
            resp = loading(!PreferenceUtils.getBoolean("key_first_update", false) || changeNetworkConnection)
        } catch (e: SdkException) {
            e.message
            // Any SdkException escaping the connection check or loading becomes code -1 with the
            // exception's message.
            resp = EResp(ERROR, e.message)
        }

        return resp
    }

    @Throws(SdkException::class)
    fun loading(reload: Boolean): EResp {
        val baseApp = BaseApp.getInstance()
        val statisticManager = baseApp.statisticManager

        // Being offline returns -2 with an empty message, and it counts as a failed authorization
        // in both analytics and statistics.
        if (!ConnectUtils().isOnline()) {
            sendAnalytics(ERROR_AUTHORIZATION)
            statisticManager.sendAuthorization(ECareStatisticStatus.ERROR)
            return EResp(-2, "")
        } else {

            // An empty backend URL stops before any server call and yields code 10.
            if (MetaDataManager.backendURL.isEmpty()) {
                sendAnalytics(ERROR_AUTHORIZATION)
                statisticManager.sendAuthorization(ECareStatisticStatus.ERROR)
                return EResp(10)
            }
            publishMessage(0, R.string.splash_screen_connect_to_server)

            // The flag is only ever set to true in this file, so a value stored earlier still
            // leads to the device-list branch below.
            if (EAppVariant.isRemoteUser(BaseBuildConfigConstants.APP_VARIANT)) {
                PreferenceUtils.putBoolean("key_remote_user", true)
            }

            try {
                // authorizeLogic receives the inverse of reload; an SdkException from it skips the
                // success reporting and is mapped by errorAuthorization.
                MetaDataManager.authorizeLogic(!reload)
            } catch (e: SdkException) {
                e.printStackTrace()
                return errorAuthorization(statisticManager, e)
            }

            //Send successful Authorization
            sendAnalytics(SUCCESS_AUTHORIZATION)
            statisticManager.sendAuthorization(ECareStatisticStatus.SUCCESS)

            // Remote users get their device list cached and code 17; all others get 18.
            if (PreferenceUtils.getBoolean("key_remote_user", false)) {
                readDevices()
                return EResp(17)
            }
            return EResp(18)
        }
    }

    /**
     * Unauthorized code 77101 maps to 16 when additional is null or demoAvailable is "false", and
     * to 11 otherwise; code 208 maps to 21. These cases return without analytics or statistics.
     * Every other exception is reported as an error and becomes -1 with its message.
     */
    private fun errorAuthorization(statisticManager: SendCareStatisticManager, e: SdkException): EResp {
        if (e is SdpHttpUnauthorizedException) {
            if (e.code != null && e.code == 77101) {

//  если в адишинал приходит demoAvailable=false, тогда  надо корректно обработать что демо недоступен
                val additional = e.additional
                if (additional == null || additional["demoAvailable"] == "false") {
                    return EResp(16, e.message)
                }
                return EResp(11, e.message)
            }
            if (e.code != null && e.code == 208) {
                return EResp(21)
            }
        }
        // //Last point when we pass another Error code in Authorization
        sendAnalytics(ERROR_AUTHORIZATION)
        statisticManager.sendAuthorization(ECareStatisticStatus.ERROR)
        return EResp(-1, e.message)
    }

    /**
     * factoryDAO must be set, or the non-null assertion throws. If the request throws
     * SdkException, the empty starting list is passed to DeviceWorker. A null result passes
     * nothing.
     */
    private fun readDevices() {
        var devices: List<Device>? = ArrayList()
        try {
            devices = MetaDataManager.factoryDAO!!.multiRoomDAO.deviceList
        } catch (e: SdkException) {
            e.printStackTrace()
        }

        if (devices != null) {
            DeviceWorker.putDeviceList(ArrayList(devices))
        }
    }

    /**
     * Logs one Authorize event. The Action and ea entries both carry the given result string,
     * content, el and cid come from MetaDataManager, and all other entries are fixed strings.
     */
    private fun sendAnalytics(responseAuthorize: String) {
        val setAnalyticsBundle = Bundle()
        setAnalyticsBundle.putString("method", "Authorize")
        setAnalyticsBundle.putString("Action", responseAuthorize)
        setAnalyticsBundle.putString("content", MetaDataManager.getInst().serverUrl)
        setAnalyticsBundle.putString("content_type", "image")
        setAnalyticsBundle.putString("an", "MEDIANET")
        setAnalyticsBundle.putString("av", "5.7.1")
        setAnalyticsBundle.putString("cid", MetaDataManager.getInst().uid)
        setAnalyticsBundle.putString("tid", "UA-XXXXXXXX-X")
        setAnalyticsBundle.putString("v", "1")
        setAnalyticsBundle.putString("t", "event")
        setAnalyticsBundle.putString("cd", "/mobile/ui/SplashActivity")
        setAnalyticsBundle.putString("ec", "Authorize")
        setAnalyticsBundle.putString("ea", responseAuthorize)
        setAnalyticsBundle.putString("el", MetaDataManager.getInst().serverUrl)
        setAnalyticsBundle.putString("cd5", "ANDROID")
        mTracker.logEvent("Authorize", setAnalyticsBundle)
        Logger.i(TAG, "sendAnalytics: Authorization $setAnalyticsBundle")
    }
}
