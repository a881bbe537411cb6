/*
 * Loads favorites of the given type on the app thread pool, then reports completion through the
 * scheduler's handleResult; there is no error callback.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.Context
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker

class FavoritesManager {

    interface ICallback {
        fun onSuccess()
    }

    fun loadFavorites(type: String, context: Context?, callback: ICallback) {
        BaseApp.getThreadPoolScheduler().execute {
            ContentWorker.loadFavorites(type, context)
            returnResult(callback)
        }
    }

    private fun returnResult(callback: ICallback) {
        BaseApp.getThreadPoolScheduler().handleResult({
            callback.onSuccess()
        })
    }


    companion object {
        /**
         * Single shared instance; the class keeps no fields of its own.
         */
        val instance = FavoritesManager()
    }
}
