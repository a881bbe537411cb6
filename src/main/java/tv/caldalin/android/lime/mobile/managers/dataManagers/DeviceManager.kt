/*
 * Runs device lookups and an app version check as tasks on BaseApp's thread pool scheduler, then
 * hands each outcome to an ICallback through handleResult. Device lists come from DeviceWorker,
 * and an empty list is reported as an EmptyResultException error rather than as a success. The
 * version check reads the UID from MetaDataManager and asks the device DAO for the minimal
 * version, reporting any exception through onError.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.objects.CheckVersion
import tv.caldalin.android.sdk.sdp.objects.Device

class DeviceManager {

    companion object {
        /**
         * Single shared instance; the class keeps no state of its own.
         */
        val instance = DeviceManager()
    }

    interface ICallback<T> {
        fun onSuccess(`object`: T)

        fun onError(errorloadDevices: Throwable)
    }

    fun loadDevices(callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().execute {
            val devices: List<Device> = DeviceWorker.loadDevices()

            // An empty list goes to onError, so onSuccess only ever receives a non-empty list.
            if (devices.isNotEmpty()) {
                returnResult(devices, callback)
            } else {
                returnEmptyResultError(callback)
            }

        }
    }


    fun getSTBDevices(callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().execute {
            val stbDevices: List<Device> = DeviceWorker.getStbAndSmartTvDeviceList()
            if (stbDevices.isNotEmpty()) {
                returnResult(stbDevices, callback)
            } else {
                returnEmptyResultError(callback)
            }

        }
    }

    fun checkAppVersion(board: String?, product: String?, callback: ICallback<CheckVersion>) {
        BaseApp.getThreadPoolScheduler().execute {
            try {
                val uid: String? = MetaDataManager.getInst().getUID()
                var appVersion = BaseBuildConfigConstants.VERSION_NAME
                // Only the part before the first "-" is sent as the version
                val versionParts = appVersion.split("-").toTypedArray()
                // For example "2.3.1-beta" becomes "2.3.1"; a name without "-" splits into one
                // part and is kept as is.
                if (versionParts.size > 1) {
                    appVersion = versionParts[0]
                }
                // factoryDAO is asserted non-null; if it is null, the exception thrown here is
                // caught below and passed to onError.
                val checkVersion: CheckVersion = MetaDataManager.factoryDAO!!.deviceDAO
                        .checkMinimalVersion(board, product, uid, appVersion)
                BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(checkVersion) }
            } catch (e: Exception) {
                BaseApp.getThreadPoolScheduler().handleResult { callback.onError(e) }
            }
        }
    }

    /**
     * Shared by both list lookups so the result is delivered through handleResult rather than
     * called directly on the worker task.
     */
    private fun returnResult(devices: List<Device>, callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().handleResult { callback.onSuccess(devices) }
    }

    private fun returnError(e: SdkException, callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().handleResult { callback.onError(e) }
    }

    private fun returnEmptyResultError(callback: ICallback<List<Device>>) {
        BaseApp.getThreadPoolScheduler().handleResult { callback.onError(EmptyResultException()) }
    }

}
