/*
 * Runs Play in-app updates for one activity. At construction it queries update info and then does
 * one of four things: reports a flexible update that is already downloaded, resumes a
 * developer-triggered immediate update, starts an immediate flow, or starts a flexible flow at
 * most once per day. Download completion reaches popupSnackbarForCompleteUpdate only while the
 * listener is registered. The host must forward activity results to checkResult, which clears the
 * in-progress flag and, in immediate mode, retries after a cancel.
 */
package tv.caldalin.android.lime.mobile.managers

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class UpdateManager(
    private val activity: Activity,
    private val updateCompleteListener: UpdateCompleteListener,
    private var needImmediateUpdate: Boolean
) {
    companion object {
        private const val LOG_TAG = "UpdateManager"

        private const val UPDATE_REQUEST_CODE = 100
        /**
         * Evaluates to 86,400,000 ms, one day; the Int is widened when compared with the Long time
         * difference.
         */
        private const val UPDATE_MESSAGE_REPEAT_TIMEOUT = 24 * 60 * 60 * 1000
    }

    interface UpdateCompleteListener {
        fun updateComplete(updateManager: AppUpdateManager)
    }

    private val updateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
    private val installStateUpdateListener: InstallStateUpdatedListener
    /**
     * Starting at 0 makes the first flexible check pass, since current epoch millis minus 0 far
     * exceeds one day.
     */
    private var lastUpdateMessageCallTime: Long = 0
    /**
     * Set only when checkUpdateStatus launches a flow and cleared only by checkResult; forceUpdate
     * neither reads nor sets it.
     */
    private var alreadyStartingUpdate = false

    init {
        checkUpdateStatus()
        installStateUpdateListener = object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    Log.i(LOG_TAG, "installStateUpdateListener 1")
                    popupSnackbarForCompleteUpdate()
                }
            }
        }
    }

    fun checkUpdateStatus() {
        // While a flow launched here is pending, the whole check is skipped, including the
        // downloaded and resume branches.
        if (alreadyStartingUpdate) {
            Log.i(LOG_TAG, "Already show update notification")
            return
        }

        updateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            Log.i(LOG_TAG, "appUpdateInfo.installStatus " + appUpdateInfo.installStatus())
            // The downloaded case is tested first, so in flexible mode a finished download is
            // reported instead of offering the update again.
            if (!needImmediateUpdate && appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                Log.i(LOG_TAG, "New version has been downloaded")
                popupSnackbarForCompleteUpdate()
            } else if (needImmediateUpdate && appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                Log.i(LOG_TAG, "Update is already running, resume the update")
                updateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    UPDATE_REQUEST_CODE
                )
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Log.i(LOG_TAG, "New version availiable " + appUpdateInfo.availableVersionCode())

                if (needImmediateUpdate) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && !alreadyStartingUpdate) {
                        Log.i(LOG_TAG, "IMMEDIATE update is available")
                        updateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            activity,
                            UPDATE_REQUEST_CODE
                        )
                        alreadyStartingUpdate = true
                    }
                } else {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && !alreadyStartingUpdate) {
                        val currentTime = System.currentTimeMillis()
                        // Example: a flow started at t=1,000 blocks another until t exceeds
                        // 86,401,000; the time is recorded only when a flow is actually launched.
                        if (currentTime - lastUpdateMessageCallTime > UPDATE_MESSAGE_REPEAT_TIMEOUT) {
                            Log.i(LOG_TAG, "FLEXIBLE update is available")
                            updateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                activity,
                                UPDATE_REQUEST_CODE
                            )
                            lastUpdateMessageCallTime = currentTime
                            alreadyStartingUpdate = true
                        }
                    }
                }
            }
        }
    }

    fun registerUpdateListener() {
        updateManager.registerListener(installStateUpdateListener)
    }

    fun unregisterUpdateListener() {
        updateManager.unregisterListener(installStateUpdateListener)
    }

    fun forceUpdate() {
        val appUpdateInfoTask = updateManager.appUpdateInfo
        Log.i(LOG_TAG, "Start checking new version apk (IMMEDIATE) ")

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // Switches this instance to immediate mode for good, so later cancels are retried
                // and checkUpdateStatus takes the immediate branches.
                needImmediateUpdate = true
                Log.i(LOG_TAG, "IMMEDIATE update is available, version " + appUpdateInfo.availableVersionCode())
                updateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    UPDATE_REQUEST_CODE
                )
            }
        }
    }

    fun checkResult(requestCode: Int, resultCode: Int) {
        if (requestCode == UPDATE_REQUEST_CODE) {
            // Cleared for every result carrying this request code, including unhandled result
            // codes, so the next checkUpdateStatus can run again.
            alreadyStartingUpdate = false
            when (resultCode) {
                Activity.RESULT_OK -> Log.i(LOG_TAG, "Upgrade accepted")
                Activity.RESULT_CANCELED -> {
                    Log.i(LOG_TAG, "Upgrade rejected")
                    if (needImmediateUpdate) {
                        // The no-argument Handler posts to the calling thread's Looper. The retry
                        // after one second re-runs forceUpdate, so an immediate update that is
                        // still available keeps coming back after each cancel.
                        Handler().postDelayed({
                            Log.i(LOG_TAG, "Try to upgrade again")
                            forceUpdate()
                        }, 1000)
                    }
                }
                // Apart from logging, a failed update changes nothing beyond the cleared flag.
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> Log.i(LOG_TAG, "Another upgrade error")
            }
        }
    }

    private fun popupSnackbarForCompleteUpdate() {
        Log.i(LOG_TAG, "Update is downloaded, but not install")
        // The listener receives the manager, through which the downloaded update can be completed.
        updateCompleteListener.updateComplete(updateManager)
    }
}
