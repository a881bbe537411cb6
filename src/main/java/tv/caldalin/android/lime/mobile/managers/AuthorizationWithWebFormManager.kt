package tv.caldalin.android.lime.mobile.managers

import android.app.Activity
import android.content.Intent
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity

/**
 * The web-form log-in of the variants that use one (EAppVariant.isUseWebFormForLogin): the form
 * is the screen ui.base.BaseAuthorizationWebFormActivity, opened for its result.
 */
class AuthorizationWithWebFormManager {

    companion object {
        const val REQUEST_CODE_WEB_FORM = 7301
        private const val WEB_FORM_ACTIVITY = "tv.caldalin.android.lime.mobile.ui.base.BaseAuthorizationWebFormActivity"

        @JvmStatic
        fun showWebForm(activity: Activity) {
            activity.startActivityForResult(Intent().setClassName(activity, WEB_FORM_ACTIVITY), REQUEST_CODE_WEB_FORM)
        }

        /**
         * The form's answer: a log-in done in it restarts the program on the account.
         */
        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: ABaseActivity?) {
            if (requestCode == REQUEST_CODE_WEB_FORM && resultCode == Activity.RESULT_OK && activity != null) {
                SplashActivity.restartAppReload(activity)
            }
        }
    }
}
