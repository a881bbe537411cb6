/*
 * Activity that runs a web login form in a WebView and turns the result into a stored
 * authorization. MyWebViewClient intercepts every navigation. A URL containing the manager's
 * result marker has its code extracted and exchanged for tokens through a Retrofit callback. Any
 * other URL is reloaded with a Device-Id header. After the token exchange, OSS users are sent to
 * the subscription form in the same WebView, while other users are bound on the app's thread pool.
 * finishActivity clears cookies and returns RESULT_OK or RESULT_CANCELED to the caller.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.model.MagticomToken
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class BaseAuthorizationWebFormActivity : ABaseMessageActivity() {

    val TAG = "AuthWebFormActivity"

    /**
     * A single manager instance supplies the start URL, the result marker, code parsing, the token
     * call and the device id.
     */
    private val authorizationManager = AuthorizationWithWebFormManager()

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_auth_web_form)

        webView = findViewById<WebView>(R.id.webView)!!
        webView.webViewClient = MyWebViewClient()

        // JavaScript and automatic window opening are enabled before the first load so the form
        // page runs with both.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        authorizationManager.loadUrl(webView)
    }

    /**
     * Cookies are cleared on both outcomes so the next attempt starts without a web session. Only
     * on success is MetaDataManager reset before RESULT_OK is set.
     */
    private fun finishActivity(resultIsSuccess : Boolean = true){
        clearCache()

        if (resultIsSuccess) {
            MetaDataManager.resetDataManager()
            setResult(Activity.RESULT_OK, Intent())
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
        }
        finish()
    }

    private fun clearCache() {
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
    }

    // сконвертировать данные с формы в токен
    inner class MyWebViewClient : WebViewClient() {

        /**
         * Returning true cancels the WebView's own load, because authWebForm decides whether to
         * load the URL itself or treat it as the result.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val url = request.url.toString()
                authWebForm(view, url)
            }
            return true
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            authWebForm(view, url)
            return true
        }

        /**
         * The marker match is case-sensitive. If no code can be parsed, the method returns, the
         * navigation is dropped and the current page stays.
         */
        private fun authWebForm(view: WebView, url: String) {

            Log.i(TAG, url)

            if (url.contains(authorizationManager.resultAuthorization, false)) {
                val code = authorizationManager.getAuthCode(url) ?: return

                authorizationManager.getToken(code, object : Callback<MagticomToken?> {
                    override fun onResponse(call: Call<MagticomToken?>?, response: Response<MagticomToken?>?) {
                        // A missing body yields null tokens, which are still passed on rather than
                        // treated as a failure.
                        val accessToken = response?.body()?.access_token
                        val refreshToken = response?.body()?.refresh_token
                        Log.i(TAG, "accessToken received=${accessToken != null}\nrefreshToken received=${refreshToken != null}")
                        // OSS users skip binding; the refresh token goes to the subscription form
                        // instead.
                        if (MetaDataManager.isOssUser) {
                            authorizationManager.openSubscribesWebForm(webView, refreshToken)
                        } else tryBindUser(accessToken, refreshToken)
                    }

                    override fun onFailure(call: Call<MagticomToken?>?, t: Throwable?) {
                        Log.i(TAG, "getToken failure")
                        // On failure the error text is shown, and closing the message navigates
                        // back.
                        showMessage(EMessageType.MESSAGE_WITH_TEXT, t?.message, object : ABaseMessageActivity.MessageCallback {
                            override fun onMessageClose() {
                                onBackPressed()
                            }
                        })
                    }
                })
            }
            else {
                // Every non-result URL is loaded manually so it carries the Device-Id header,
                // which is why both overrides always return true.
                val headers = HashMap<String, String>()
                headers["Device-Id"] = authorizationManager.deviceId
                view.loadUrl(url, headers)
            }
        }

        /**
         * The binding call runs on the thread pool. Finishing and error messages are passed back
         * through handleResult. If the flag is null or not OSS, nothing further happens and the
         * activity stays open.
         */
        fun tryBindUser(accessToken : String?, refreshToken : String?) {
            val tryLoginThread = Runnable{
                try {
                    // A null access token is sent as an empty string.
                    val successfulUserTypeFlag = MetaDataManager.authorizeLogicWithToken(accessToken.orEmpty())
                    if (successfulUserTypeFlag != null && successfulUserTypeFlag.isOss){
                        // The refresh token and the subscribe-form flag are kept in preferences
                        // before the activity closes with success.
                        PreferenceUtils.putString("key_refresh_token", refreshToken)
                        PreferenceUtils.putBoolean("key_open_subscribe_web_from", true)

                       BaseApp.getThreadPoolScheduler().handleResult(Runnable { finishActivity() })
                    }
                } catch (t: Throwable) {
                    val errorMessage = t.message
                    Log.i(TAG, "BindUser error: $errorMessage")
                    BaseApp.getThreadPoolScheduler().handleResult(Runnable { showMessage(EMessageType.MESSAGE_WITH_TEXT, errorMessage, object : ABaseMessageActivity.MessageCallback {
                        override fun onMessageClose() {
                            finishActivity(false)
                        }
                    }) })
                }
            }
            BaseApp.getThreadPoolScheduler().execute(tryLoginThread)
        }
    }

    companion object{
        /**
         * Request/result code exposed for callers that start this activity; it is not read within
         * this class.
         */
        val RESULT_AUTH_WEB_FORM = 7053
    }

    /**
     * Left empty, so no main progress indicator or notification service is used here.
     */
    override fun setVisibilityMainProgress(visibility: Int) {}

    override fun startDeleteNotificationService(notificationId : Long) {}
}
