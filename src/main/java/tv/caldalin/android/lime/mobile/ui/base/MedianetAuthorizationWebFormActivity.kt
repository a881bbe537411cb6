/*
 * Hosts a WebView that shows the portal home, a subscription page or a services page, chosen in
 * onCreate from boolean extras set by the companion launchers. Subscription and services pages are
 * opened by POSTing a form-encoded body that carries the service account number and, optionally,
 * plan ids. When a loaded page's URL starts with the redirect or order-processing prefix,
 * MyWebViewClient schedules finishActivity after a delay, which clears cookies, resets
 * MetaDataManager and returns RESULT_OK. Back navigation walks the WebView history or cancels with
 * an exit flag, and callers hand results to the companion onActivityResult.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import java.net.URLEncoder

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.ui.SplashActivity

class MedianetAuthorizationWebFormActivity : ABaseMessageActivity() {

    companion object {
        /**
         * Request code shared by every launcher below and matched in the companion
         * onActivityResult, so results from other screens are ignored.
         */
        const val RESULT_AUTH_WEB_FORM = 8053
        const val URL = "https://portal.example"
        const val URL_SUBSCRIBE_CHANNEL = "https://portal.example/subscribe/plans"
        const val URL_SUBSCRIBE_SVOD = "https://portal.example/subscribe/plans"
        const val URL_SUBSCRIBE_TVOD = "https://portal.example/view/vod"
        const val URL_SHOW_SERVICES = "https://portal.example/subscribe/plans"
        const val URL_PROCESS_ORDER = "https://pay.example/quick-pay/process-order"
        const val URL_REDIRECT = "https://portal.example/redirect"
        /**
         * Evaluates to 10 000, so the activity closes ten seconds after a closing page finishes
         * loading.
         */
        const val TIMEOUT_SEC_BEFORE_CLOSE_ACTIVITY = 10L * 1000 // milliseconds
        private val TAG = MedianetAuthorizationWebFormActivity::class.java.name

        const val EXTRA_SUBSCRIBE_CHANNELS = "extra_subscribe_channels"
        const val EXTRA_SUBSCRIBE_TVOD = "extra_subscribe_tvod"
        const val EXTRA_SUBSCRIBE_SVOD = "extra_subscribe_svod"
        const val EXTRA_SHOW_SERVICES = "extra_show_services"
        const val EXTRA_EXTERNAL_IDS = "extra_external_ids"
        const val EXTRA_EXIT_ACTIVITY = "exit_activity"

        /**
         * Matched as prefixes, so a redirect URL with a query string or extra path still triggers
         * the delayed close.
         */
        private val URL_LIST_TO_CLOSE_WEB_VIEW = arrayOf(URL_REDIRECT, URL_PROCESS_ORDER)

        fun showServices(context: ABaseActivity) {
            val intent = Intent(context, MedianetAuthorizationWebFormActivity::class.java).apply {
                putExtra(EXTRA_SHOW_SERVICES, true)
            }
            context.startActivityForResult(intent, RESULT_AUTH_WEB_FORM)
        }

        fun showRegisterForm(context: ABaseActivity) {
            val intent = Intent(context, MedianetAuthorizationWebFormActivity::class.java)
            context.startActivityForResult(intent, RESULT_AUTH_WEB_FORM)
        }

        fun showRegisterForm(fragment: Fragment) {
            val intent = Intent(fragment.context, MedianetAuthorizationWebFormActivity::class.java)
            fragment.startActivityForResult(intent, RESULT_AUTH_WEB_FORM)
        }

        /**
         * The subscription type string is used as the extra key with value true, which onCreate
         * reads back; plan ids travel as a String array only when a list is given.
         */
        private fun showSubscriptionForm(
            context: ABaseActivity,
            subscriptionType: String,
            externalIds: List<String>? = null
        ) {
            val intent = Intent(context, MedianetAuthorizationWebFormActivity::class.java)
            intent.putExtra(subscriptionType, true)
            externalIds?.let {
                intent.putExtra(EXTRA_EXTERNAL_IDS, it.toTypedArray())
            }
            context.startActivityForResult(intent, RESULT_AUTH_WEB_FORM)
        }

        fun showSubscriptionFormChannels(
            context: ABaseActivity,
            externalIds: List<String>? = null
        ) {
            showSubscriptionForm(
                context,
                EXTRA_SUBSCRIBE_CHANNELS,
                externalIds
            )
        }

        fun showSubscriptionFormTVOD(context: ABaseActivity, externalIds: List<String>? = null) {
            showSubscriptionForm(
                context,
                EXTRA_SUBSCRIBE_TVOD,
                externalIds
            )
        }

        fun showSubscriptionFormSVOD(context: ABaseActivity, externalIds: List<String>? = null) {
            showSubscriptionForm(
                context,
                EXTRA_SUBSCRIBE_SVOD,
                externalIds
            )
        }

        /**
         * Callers forward their own onActivityResult here; RESULT_OK needs no action, while a
         * cancel without EXTRA_EXIT_ACTIVITY set to true, such as one from the system, calls
         * SplashActivity.exitApp.
         */
        fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
            context: ABaseActivity
        ) {
            if (requestCode == RESULT_AUTH_WEB_FORM) {
                when (resultCode) {
                    RESULT_OK -> {
                    }
                    RESULT_CANCELED -> {
                        // A missing data intent or missing extra counts as false.
                        val isNeedToExit: Boolean =
                            data?.extras?.getBoolean(EXTRA_EXIT_ACTIVITY) ?: false

                        if (!isNeedToExit) {
                            SplashActivity.exitApp(context)
                        }
                    }
                }
            }
        }
    }

    private lateinit var webView: WebView

    /**
     * Kept as a field so onDestroy can drop a pending delayed close and finishActivity never runs
     * on a destroyed activity.
     */
    private val closeHandler = Handler()

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            Log.i(TAG, "onPageFinished: $url")
            url!!.let { nonNullUrl ->
                URL_LIST_TO_CLOSE_WEB_VIEW.forEach {
                    // return@let leaves the let block at the first matching prefix, so one page
                    // load schedules at most one close.
                    if (nonNullUrl.startsWith(it)) {
                        closeHandler.postDelayed({
                            finishActivity()
                        }, TIMEOUT_SEC_BEFORE_CLOSE_ACTIVITY)
                        return@let
                    }
                }
            }
        }
    }

    /**
     * Base-class hooks are left empty, so progress changes and notification deletion do nothing on
     * this screen.
     */
    override fun setVisibilityMainProgress(visibility: Int) {
    }

    override fun startDeleteNotificationService(notificationId: Long) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_auth_web_form)
        webView = findViewById<WebView>(R.id.webView)!!
        webView.webViewClient = MyWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // pick the subscription page, if one was requested
        val needToSubscribeChannels = intent.getBooleanExtra(EXTRA_SUBSCRIBE_CHANNELS, false)
        // Checked in the order channels, TVOD, SVOD; the empty string means no subscription page
        // was requested.
        var url: String = if (needToSubscribeChannels) {
            URL_SUBSCRIBE_CHANNEL
        } else if (intent.getBooleanExtra(EXTRA_SUBSCRIBE_TVOD, false)) {
            URL_SUBSCRIBE_TVOD
        } else if (intent.getBooleanExtra(EXTRA_SUBSCRIBE_SVOD, false)) {
            URL_SUBSCRIBE_SVOD
        } else {
            ""
        }
        val isNeedToShowServices: Boolean = intent.getBooleanExtra(EXTRA_SHOW_SERVICES, false)
        var externalIds: Array<String>? = intent.getStringArrayExtra(EXTRA_EXTERNAL_IDS)
        // Without a service account the body still carries the key, as "serviceacc=".
        val serviceAccount = MetaDataManager.serviceAccount?.serviceAccountNumber ?: ""

        // A subscription page wins over the services flag, which wins over the plain portal; with
        // both the SVOD and show-services extras set, the SVOD page is posted.
        if (url.isNotEmpty()) {
            showSubscribeForm(url, serviceAccount, externalIds)
        } else if (isNeedToShowServices) {
            showServicesForm(serviceAccount)
        } else {
            showWebForm()
        }
    }

    override fun onDestroy() {
        // Removes every pending callback, including any scheduled finishActivity.
        closeHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showWebForm() {
        Log.i(TAG, URL)
        webView.loadUrl(URL)
    }

    /**
     * Both branches POST to the given URL; for account 123 and ids a and b the body is
     * serviceacc=123&plans=a%2Cb, because the comma is URL-encoded, while a null or empty id array
     * sends only serviceacc=123.
     */
    private fun showSubscribeForm(url: String, serviceAccount: String, externalIds: Array<String>?) {
        val urlParams = arrayListOf<String>()
        urlParams.add("serviceacc=" + URLEncoder.encode(serviceAccount, "UTF-8"))

        if (externalIds != null && externalIds.isNotEmpty()) {
            urlParams.add("plans=" + URLEncoder.encode(externalIds.joinToString(","), "UTF-8"))
            val postData = TextUtils.join("&", urlParams)

            Log.i(TAG, "url: $url, postData: $postData")
            webView.postUrl(
                url,
                postData.toByteArray()
            )
        } else {
            val postData = TextUtils.join("&", urlParams)

            Log.i(TAG, "url: $url, postData: $postData")
            webView.postUrl(
                url,
                postData.toByteArray()
            )
        }
    }

    /**
     * Same POST form as a subscription, always to URL_SHOW_SERVICES and without plan ids.
     */
    private fun showServicesForm(serviceAccount: String) {
        val urlParams = arrayListOf<String>()
        urlParams.add("serviceacc=" + URLEncoder.encode(serviceAccount, "UTF-8"))
        val postData = TextUtils.join("&", urlParams)

        Log.i(TAG, "url: $URL_SHOW_SERVICES, postData: $postData")
        webView.postUrl(
            URL_SHOW_SERVICES,
            postData.toByteArray()
        )
    }

    /**
     * The only shown call uses the default, so a finished closing page always takes the RESULT_OK
     * path after cookies are cleared and MetaDataManager is reset.
     */
    private fun finishActivity(resultOk: Boolean = true) {
        clearCache()
        if (resultOk) {
            MetaDataManager.resetDataManager()
            setResult(RESULT_OK, Intent())
        } else {
            setResult(RESULT_CANCELED, Intent())
        }
        finish()
    }

    private fun clearCache() {
        CookieManager.getInstance().removeAllCookie()
    }

    override fun onBackPressed() {
        // At the portal home or with no history left, back cancels with EXTRA_EXIT_ACTIVITY set to
        // true, so the companion onActivityResult does not exit the app; otherwise it steps back
        // one page inside the WebView.
        if (webView.url == URL || !webView.canGoBack()) {
            val intent = Intent().apply {
                putExtra(EXTRA_EXIT_ACTIVITY, true)
            }
            setResult(RESULT_CANCELED, intent)
            finish()
        } else {
            webView.goBack()
        }
    }
}
