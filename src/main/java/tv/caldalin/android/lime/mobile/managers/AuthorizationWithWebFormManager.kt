package tv.caldalin.android.lime.mobile.managers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

import com.fenronix.testauthorize.MagticomService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.model.MagticomToken
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.BaseAuthorizationWebFormActivity

/**
 * The operator's web log-in: its form in a WebView, whose redirect to resultAuthorization carries
 * a code that is exchanged for tokens (OAuth authorization code). The form and the exchange are on
 * the host of the server setting.
 */
class AuthorizationWithWebFormManager {

    val resultAuthorization = REDIRECT_URI

    /**
     * Sent with every page of the form, so the operator knows the device being signed in.
     */
    val deviceId: String = MetaDataManager.getInst().getUID() ?: ""

    private val service: MagticomService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        // the answers touch the form's views, so they come on the main thread
        .callbackExecutor { BaseApp.getThreadPoolScheduler().handleResult(it) }
        .build()
        .create(MagticomService::class.java)

    fun loadUrl(webView: WebView) {
        webView.loadUrl(baseUrl() + "auth/oauth/authorize?response_type=code&redirect_uri=" + Uri.encode(REDIRECT_URI), headers())
    }

    fun getAuthCode(url: String): String? = Uri.parse(url).getQueryParameter("code")

    @Suppress("UNCHECKED_CAST")
    fun getToken(code: String, callback: Callback<MagticomToken?>) {
        (service.checkUser(code) as Call<MagticomToken?>).enqueue(callback)
    }

    /**
     * Opens the operator's subscription form for the account of the refresh token.
     */
    fun openSubscribesWebForm(webView: WebView, refreshToken: String?) {
        webView.loadUrl(baseUrl() + "auth/subscribe?refresh_token=" + Uri.encode(refreshToken.orEmpty()), headers())
    }

    private fun headers(): Map<String, String> = mapOf("Device-Id" to deviceId)

    companion object {
        const val REDIRECT_URI = "magtenticator://auth"

        private fun baseUrl(): String = MetaDataManager.backendURL.trimEnd('/') + "/"

        @JvmStatic
        fun showWebForm(context: ABaseActivity) {
            context.startActivityForResult(Intent(context, BaseAuthorizationWebFormActivity::class.java),
                BaseAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM)
        }

        /**
         * A device signed in through the form starts again on its account.
         */
        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, context: ABaseActivity) {
            if (requestCode == BaseAuthorizationWebFormActivity.RESULT_AUTH_WEB_FORM && resultCode == Activity.RESULT_OK) {
                SplashActivity.restartAppReload(context)
            }
        }
    }
}
