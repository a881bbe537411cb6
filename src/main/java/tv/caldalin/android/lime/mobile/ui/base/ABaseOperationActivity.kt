/*
 * Base activity that supplies keyboard hiding, orientation control, locale wrapping of the
 * context, guarded dialog display and selection of the phone or tablet app mode. The entry point
 * for mode handling is changeOrientationAndUpdateAppMode. It uses the mode stored under
 * "key_app_mode" when present. Otherwise it classifies the screen with checkAppMode, persists the
 * result through setAppMode and then requests the matching orientation. Phone mode maps to sensor
 * portrait and tablet mode to sensor landscape. Each orientation helper returns true only when it
 * actually issued a new orientation request.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IEnumUtils
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.smartplayer.activity.ContentSizeActionBarActivity

abstract class ABaseOperationActivity : ABaseUseLibraryActivity(), IBaseOperationActivity {

    /**
     * Holds the runtime subclass's simple name once onCreate has run and stays empty before that.
     */
    protected var mTag : String = ""
    val TABLET_MIN_DP_WEIGHT = 530

    /**
     * Read from the BaseApp singleton on every access, so it reflects the latest value written by
     * setAppMode.
     */
    val appMode : EAppMode
        get() {
            Log.d(ContentSizeActionBarActivity.TAG, "getAppMode: ${BaseApp.getInstance().appMode.name}")
            return BaseApp.getInstance().appMode
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTag = this::class.java.simpleName
    }

    override fun hideKeyboard() {
        getRunnableHideKeyboard().run()
    }

    /**
     * Returned as a Runnable so callers can post it later; the window token comes from the focused
     * view, so with no focus nothing is hidden.
     */
    override fun getRunnableHideKeyboard() = Runnable {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).also { imm ->
            if (null != currentFocus) {
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }
        }
    }

    /**
     * Pins the current orientation; any value other than portrait, including undefined, is locked
     * as landscape until unlockOrientation hands control back to the sensor.
     */
    override fun lockOrientation() {
        requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun unlockOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Example: with nowOrientation LANDSCAPE it requests sensor portrait and returns true; with
     * PORTRAIT it leaves the request untouched and returns false.
     */
    override fun setOrientationPortrait(nowOrientation: Int): Boolean {
        if (Configuration.ORIENTATION_LANDSCAPE == nowOrientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            return true
        }
        return false
    }

    /**
     * Unconditional variant that ignores the current orientation and always reports a change.
     */
    fun setOrientationPortrait(): Boolean {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        return true

    }

    override fun setOrientationLandscape(nowOrientation: Int): Boolean {
        if (Configuration.ORIENTATION_PORTRAIT == nowOrientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            return true
        }
        return false
    }

    /**
     * The locale manager wraps the base context before super receives it, so resources resolve in
     * the chosen locale; initLocale runs only after the wrapped context is attached.
     */
    override fun attachBaseContext(base: Context) {
        val localeManager = BaseApp.getInstance().localeManager
        super.attachBaseContext(localeManager.setLocale(base))
        localeManager.initLocale()
        Log.d(ContentSizeActionBarActivity.TAG, "attachBaseContext")
    }

    /**
     * A null locale is ignored, and only the language code is passed on, so any country part is
     * dropped.
     */
    override fun setLocale(newLocale: Locale?) {
        newLocale?.let {
            BaseApp.getInstance().localeManager.setNewLocale(this, it.language)
        }
    }

    /**
     * A null dialog returns silently. If show throws, one retry is posted to the calling thread's
     * looper, and a second failure is only logged.
     */
    override fun showDialog(dialogFragment: ADialog?) {
        if (dialogFragment == null || applicationContext == null) {
            return
        }
        try {
            dialogFragment.isCancelable = true
            dialogFragment.show(supportFragmentManager, "dialog_tag")
        } catch (t: Throwable) {
            Log.e(ContentSizeActionBarActivity.TAG, "showDialog: ", t)
            Handler().post {
                try {
                    dialogFragment.isCancelable = true
                    dialogFragment.show(supportFragmentManager, "dialog_tag")
                } catch (e: Throwable) {
                    Log.e(ContentSizeActionBarActivity.TAG, "showDialog retry: ", e)
                }
            }
        }
    }

    override fun changeOrientationAndUpdateAppMode(): Boolean {

        if (BaseBuildConfigConstants.ONE_APP_MODE) { //если приложение только тв или телефон, то предустановим сразу
            PreferenceUtils.putString("key_app_mode", BaseBuildConfigConstants.APP_MODE)
        }

        // When ONE_APP_MODE is set, the key was just written, so the display-based branch is never
        // reached.
        if (PreferenceUtils.contains("key_app_mode")) {
            // The stored string is matched to an EAppMode constant ignoring case, with APP_MODE as
            // the default.
            PreferenceUtils.getString("key_app_mode", BaseBuildConfigConstants.APP_MODE).let {
                IEnumUtils.valueOfIgnoreCase(EAppMode::class.java, it)
            }.also {
                return changeOrientationByAppMode(it)
            }
        } else return changeOrientationByDisplay()
    }

    override fun findRootElement(): View {
        return findViewById<View>(android.R.id.content)!!
    }

    /**
     * Modes other than phone and tablet return false without touching the orientation.
     */
    protected fun changeOrientationByAppMode(appMode: EAppMode): Boolean {
        (resources.configuration.orientation).let {
            return when {
                EAppMode.PHONE_MODE == appMode -> {
                    setOrientationPortrait(it)
                }
                EAppMode.TABLET_MODE == appMode -> {
                    setOrientationLandscape(it)
                }
                else -> {
                    false
                }
            }
        }
    }

    /**
     * Persists the detected mode so that later calls take the stored-preference branch instead of
     * measuring again.
     */
    protected fun changeOrientationByDisplay(): Boolean {
        (resources.configuration.orientation).let {
            return if (checkAppMode()) {
                setAppMode(EAppMode.PHONE_MODE)
                setOrientationPortrait(it)
            } else {
                setAppMode(EAppMode.TABLET_MODE)
                setOrientationLandscape(it)
            }
        }
    }

    /**
     * Сохранить в преференцес текущий тип устройства проекта
     * @param mode
     */
    private fun setAppMode(mode: EAppMode) {
        // The mode is written to the build constants, the preferences and the app singleton, so
        // all three readers stay in agreement.
        BaseBuildConfigConstants.setAppMode(mode.name)
        PreferenceUtils.putString("key_app_mode", mode.name)
        BaseApp.getInstance().appMode = mode
}


    /**
     * Проверка - планшет или телефон
     * @return true - телефон, false - планшет
     */
    @Suppress("DEPRECATION")
    internal fun checkAppMode(): Boolean {
        val configuration = resources.configuration
        // The mask keeps only the screen-size bits; small and normal count as phone, while large,
        // xlarge or undefined fall through to tablet.
        val screenLayout = configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

        return screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL || screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL
    }
}
