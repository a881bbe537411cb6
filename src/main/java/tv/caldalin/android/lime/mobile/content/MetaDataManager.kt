/*
 * A singleton that supplies the SDK, through IMetadataProvider, with server, device and locale
 * settings read from PreferenceUtils, and that drives device authorization. Its constructor copies
 * the server URL and timing settings into companion fields and, when isMD5 is set, builds the
 * DAOFactory with itself as provider, so an instance must exist before any authorize call can
 * reach a DAO. The authorize paths take the UID from getUID, call the factory's authorizationDAO
 * and keep the returned ServiceAccount in serviceAccount. initServerDateTime then copies that
 * account's time into DateInApp. Most state lives in companion fields shared by every caller.
 */
package tv.caldalin.android.lime.mobile.content

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.util.Date

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.app.Constants
import tv.caldalin.android.lime.mobile.utils.DateInApp
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.IMetadataProvider
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO
import tv.caldalin.android.sdk.sdp.dao.DAOFactory
import tv.caldalin.android.sdk.sdp.objects.BasicResponse
import tv.caldalin.android.sdk.sdp.objects.Language
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount

/**
 * MetaData Manager class provide access to your application properties
 */

class MetaDataManager private constructor() : IMetadataProvider {

    private lateinit var mContext: Context
    /**
     * Both dates are set together in initServerDateTime, so together they record the server time
     * and the device time at the same moment of authorization.
     */
    var serverAuthorizationDate: Date = Date()
    var deviceAuthorizationDate: Date = Date()

    init {
        // The init block runs before the secondary constructor body, so mInstance already points
        // at this object while its settings are still being read.
        mInstance = this
    }

    private constructor(context: Context) : this() {
        mContext = context
        backendURL = PreferenceUtils.getString("key_server_url", BaseBuildConfigConstants.DEFAULT_SERVER_URL)
        val serverUrlMD5 = PreferenceUtils.getString("key_server_url", BaseBuildConfigConstants.DEFAULT_SERVER_URL.replace("https", "http"))
        if (isMD5)
            // Without isMD5 the factory is not rebuilt, and factoryDAO keeps whatever value it
            // already had.
            factoryDAO = DAOFactory(this, context)
        imageURL = serverUrlMD5 + "/api/v1/"
        minutesToUpdate = PreferenceUtils.getInt("key_minutes_to_update", Constants.MINUTES_TO_UPDATE)
        maxSecondsDesync = PreferenceUtils.getLong("key_desync_time_value", Constants.MAX_SECONDS_DESYNC)
    }

    val serverUrl: String
        get() = backendURL

    val supportSingleCatalog: Boolean
        get() {
            return PreferenceUtils.getBoolean("key_server_support_single_catalog", true)
        }

    val visiblePlayerControls: Boolean
        get() = PreferenceUtils.getBoolean("key_server_visible_player_controls", true)

    override fun getUID(): String {
        // getDeviceId runs on every call because it is the default argument, even when a stored
        // UID is returned.
        val deviceUId = PreferenceUtils.getString("key_server_device_uid", getDeviceId(mContext))
        return deviceUId
    }

    override fun getDeviceType(): String {
        val remote_user = PreferenceUtils.getBoolean("key_remote_user", false)
        // A remote user reports the factory's REMOTE type only if a factory exists; otherwise the
        // stored type is used, which is "ANDROID" when unset.
        if (remote_user)
            if (factoryDAO != null)
                return factoryDAO!!.REMOTE
        return PreferenceUtils.getString("key_server_device_type", "ANDROID")
    }

    override fun getAppVersion(): String {
        var string = BaseBuildConfigConstants.VERSION_NAME
        val versionCode = BaseBuildConfigConstants.VERSION_CODE

        // The name is cut to 30 characters before the code is appended, e.g. name "1.2.3" and code
        // 45 give "1.2.3(45)".
        if (string.length > 30) {
            string = string.substring(0, 30)
        }

        return string + "(" + versionCode + ")"
    }

    override fun getFormat(): String {
        // Any stored value other than "json", compared ignoring case, selects "ncdxml"; "JSON"
        // still gives "json".
        return if ("json".equals(PreferenceUtils.getString("key_server_protocol_json_xml", "json"), ignoreCase = true)) "json" else "ncdxml"
    }

    override fun getServiceEndpoint(): String {
        // With isMD5 the endpoint is the server URL plus the same "/api/v1/" suffix that
        // getServicePath returns; otherwise it is the bare URL.
        return if (isMD5) backendURL + "/api/v1/" else "$backendURL"
    }

    override fun getServerAddress(): String {
        return backendURL
    }

    override fun getSkipNetworkConfigOnError(): Boolean {
        return PreferenceUtils.getBoolean("key_server_need_auth", true)
    }

    override fun getLanguage(): Language {
        // Built from the shared strLocale, so a value set through setLanguage is used from the
        // next call on.
        return Language(strLocale)
    }

    override fun initLocale(): String {
        return strLocale
    }

    /**
     * Acts only when isMD5 is set, a factory and its authorizationDAO exist, and that DAO reports
     * an authorized session.
     */
    fun initServerDateTime() {
        if (isMD5) {
            if (null != factoryDAO && null != factoryDAO?.authorizationDAO) {
                if ((factoryDAO?.authorizationDAO as AuthorizationDAO).isAuthorized) {
                    // Date(long) reads the value as milliseconds since the epoch; with no account,
                    // the device's current time is used instead.
                    DateInApp.getInst().setServerDataTime(Date(serviceAccount?.unixtime ?: System.currentTimeMillis()))
                    // The pair of authorization dates is updated only when an account is present.
                    if (null != serviceAccount) {
                        getInst().serverAuthorizationDate = Date(serviceAccount?.unixtime ?: System.currentTimeMillis())
                        getInst().deviceAuthorizationDate = Date()
                    }
                }
            }
        }
    }

    override fun getServicePath(): String? {
        return "/api/v1/"
    }


    companion object {

        var factoryDAO: DAOFactory? = null
        var isPassEntered: Boolean = false
        var maxSecondsDesync: Long = 0
        var minutesToUpdate: Int = 0
        private var mInstance: MetaDataManager? = null
        var serviceAccount: ServiceAccount? = null
        var basicResponse: BasicResponse? = null
        var strLocale: String = BaseBuildConfigConstants.DEFAULT_LANG
        var imageURL = ""
        var isMD5 = true
        var backendURL = ""

        /**
         * True only with isMD5 and an account whose multiroom value is non-null and true; every
         * other case gives false.
         */
        val isMultiroom: Boolean
            get() = if (isMD5 && null != serviceAccount && null != (serviceAccount as ServiceAccount).multiroom) {
                (serviceAccount as ServiceAccount).multiroom
            } else false

        val isOssUser: Boolean
            get() = (factoryDAO?.authorizationDAO as AuthorizationDAO).isDemoUser

        /**
         * The context is used only on the first call; later calls return the existing instance and
         * ignore it.
         */
        fun initInst(context: Context): MetaDataManager {
            if (mInstance == null) {
                mInstance = MetaDataManager(context)
            }
            return mInstance!!
        }

        fun getInst(): MetaDataManager {
            if (mInstance == null) {
                // Without a prior initInst, the application object from BaseApp serves as the
                // context.
                mInstance = MetaDataManager(BaseApp.getInstance())
            }
            return mInstance!!
        }

        fun resetDataManager() {
            // Clearing and rebuilding makes the constructor read preferences again;
            // serviceAccount, basicResponse and the other companion values not set by the
            // constructor keep their values.
            mInstance = null
            getInst()
        }

        fun setLanguage(lang: String) {
            strLocale = lang
        }

        fun getDeviceId(context: Context): String {
            var deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            // When ANDROID_ID equals "android", ignoring case, the TelephonyManager device ID is
            // used instead.
            if ("android".equals(deviceId, ignoreCase = true)) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                deviceId = telephonyManager.deviceId
            }
            return deviceId
        }

        @Throws(SdkException::class)
        fun authorizeLogicWithToken(token: String): ServiceAccount? {
            return tryAuthorizeWithToken(token)
        }

        @Throws(SdkException::class)
        private fun tryAuthorizeWithToken(token: String): ServiceAccount? {
            // Needs a non-empty UID and an authorizationDAO, else null. Unlike the authorize
            // paths, the result is not stored in serviceAccount.
            return if (!TextUtils.isEmpty(getInst().uid)) {
                if (factoryDAO?.authorizationDAO != null) {
                    factoryDAO!!.authorizationDAO.authorizeWithToken(token)
                } else {
                    null
                }
            } else {
                null
            }
        }

        /**
         * @param dontLoginIfAuthorized If true - skip login, if user already authorized
         * @return If true - user authorized
         */
        @Throws(SdkException::class)
        fun authorizeLogic(dontLoginIfAuthorized: Boolean): Boolean {
            // The build flag IS_OTT_AUTH picks the OTT path, which upper-cases the UID, or the
            // plain path.
            return if (BaseBuildConfigConstants.IS_OTT_AUTH) authorizeOtt(dontLoginIfAuthorized) else authorize(dontLoginIfAuthorized)
        }

        /**
         * @param dontLoginIfAuthorized If true - skip login, if user already authorized
         * @return If true - user authorized
         */
        @Throws(SdkException::class)
        private fun authorize(dontLoginIfAuthorized: Boolean): Boolean {
            val authorizationDAO = factoryDAO?.authorizationDAO as AuthorizationDAO
            // With dontLoginIfAuthorized, an authorized DAO short-circuits the login, so
            // serviceAccount keeps its earlier value.
            return if (dontLoginIfAuthorized) authorizationDAO.isAuthorized || authorize() else authorize()
        }

        @Throws(SdkException::class)
        private fun authorize(): Boolean {
            // serviceAccount is overwritten on every attempt, with null when authorization yields
            // no account.
            serviceAccount = tryAuthorize()
            return serviceAccount != null
        }

        @Throws(SdkException::class)
        private fun tryAuthorize(): ServiceAccount? {
            val deviceUid = MetaDataManager.getInst().uid
            return if (!TextUtils.isEmpty(deviceUid)) {
                // The demo flag from preferences decides whether the DAO authorizes as a demo
                // user.
                val isDemo = PreferenceUtils.getBoolean("key_demo_user", false)
                if (factoryDAO?.authorizationDAO != null) {
                    factoryDAO!!.authorizationDAO.authorize(deviceUid, isDemo)
                } else {
                    null
                }
            } else {
                null
            }
        }

        /**
         * @param dontLoginIfAuthorized If true - skip login, if user already authorized
         * @return If true - user authorized
         */
        @Throws(SdkException::class)
        private fun authorizeOtt(dontLoginIfAuthorized: Boolean): Boolean {
            val authorizationDAO = factoryDAO?.authorizationDAO as AuthorizationDAO
            return if (dontLoginIfAuthorized) authorizationDAO.isAuthorized || authorizeOtt() else authorizeOtt()
        }

        @Throws(SdkException::class)
        private fun authorizeOtt(): Boolean {
            serviceAccount = tryAuthorizeOttMD5()
            return serviceAccount != null
        }

        @Throws(SdkException::class)
        private fun tryAuthorizeOttMD5(): ServiceAccount? {
            val deviceUid = MetaDataManager.getInst().uid
            val isDemo = PreferenceUtils.getBoolean("key_demo_user", false)
            return if (!TextUtils.isEmpty(deviceUid)) {
                // The UID is upper-cased, e.g. "a1b2" becomes "A1B2"; the safe calls give null
                // when the factory or its DAO is missing.
                factoryDAO?.authorizationDAO?.authorize(deviceUid.uppercase(), isDemo)
            } else {
                null
            }
        }

        @Throws(SdkException::class)
        fun linkToGroup(uid: String, mLogin: String, mPassword: String, bind: Boolean) {
            // Linking is tried only with isMD5, and basicResponse is null without a multiRoomDAO;
            // "key_mutiroom" is set to true in every case, whatever the result.
            if (isMD5)
                basicResponse = if (null != factoryDAO?.multiRoomDAO) {
                    factoryDAO!!.multiRoomDAO.linkToAccount(mLogin, mPassword)
                } else null
            PreferenceUtils.putBoolean("key_mutiroom", true)
        }

        @Throws(SdkException::class)
        fun linkToGroupByEmail(uid: String, mLogin: String, mPassword: String) {
            // Takes the same path as linkToGroup, with login and password passed to linkToAccount.
            if (isMD5)
                basicResponse = if (null != factoryDAO?.multiRoomDAO) {
                    factoryDAO!!.multiRoomDAO.linkToAccount(mLogin, mPassword)
                } else null
            PreferenceUtils.putBoolean("key_mutiroom", true)
        }

        fun isAccessToChangeOrientation(context: Context): Boolean {
            // True only when the system auto-rotate setting is 1; a missing setting counts as 0.
            return Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        }
    }

}
