/*
 * Loads one page of the movie catalogue in a WorkManager job, then refreshes purchased movies and
 * broadcasts EVENT_MOVIE_LOADER_RECEIVER. startService stores an optional starting offset and an
 * authorisation flag, requires a connected network, and tags the request so stopUpdates can cancel
 * it. doWork copies the offset into startOffset, and getMovies reads it to request the range from
 * startOffset to startOffset + CONTENT_PAGE_SIZE. When the flag is set, the page load is skipped,
 * and any thrown error ends the job as failed.
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.content.Intent

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.managers.PurchasedMoviesManager
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class MovieLoaderService(
    private val context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    companion object {
        /**
         * Broadcast after every successful run, once purchased movies have been updated.
         */
        val EVENT_MOVIE_LOADER_RECEIVER = "event_movie_loader_receiver"
        /**
         * Sent only when the page at offset 0 loads without failure.
         */
        val ACTION_MOVIES_LOADING_COMPLETE = "action_movies_loading_complete"
        private val MOVIES_COUNT = "movies_count"
        private val MOVIES_AUTHORIZATION = "movies_authorization"

        private val TAG = MovieLoaderService::class.java.simpleName
        /**
         * Width of one requested range; offset 40 asks for 40 to 80.
         */
        val CONTENT_PAGE_SIZE = 40

        fun startService(fromPosition: Int? = null, isAuthorisation: Boolean? = null): String {
            val data = Data.Builder()
            fromPosition?.let { data.putInt(MOVIES_COUNT, it) }
            isAuthorisation?.let { data.putBoolean(MOVIES_AUTHORIZATION, it) }

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val intent = OneTimeWorkRequest.Builder(MovieLoaderService::class.java)
                .setInitialDelay(0, TimeUnit.MILLISECONDS).setInputData(data.build()).setConstraints(constraints)
                .addTag(MovieLoaderService::class.java.simpleName).build()

            WorkManager.getInstance().enqueue(intent)

            return intent.id.toString()
        }

        fun stopUpdates() {
            WorkManager.getInstance().cancelAllWorkByTag(MovieLoaderService::class.java.simpleName)
        }
    }

    /**
     * Set in doWork before load runs, because getMovies reads it rather than taking the offset as
     * a parameter.
     */
    private var startOffset = 0

    override suspend fun doWork(): Result {
        return try {
            startOffset = inputData.getInt(MOVIES_COUNT, 0)
            val isAuthorisation = inputData.getBoolean(MOVIES_AUTHORIZATION, false)

            if (!isAuthorisation) {
                val isSuccess = load()

                // retry until the page has been loaded
                if (!isSuccess) {
                    // WorkManager reruns the job with the same input data, so the same offset is
                    // tried again.
                    return Result.retry()
                }
            }

            val purchasedMovieManager = PurchasedMoviesManager.getInstance(applicationContext)
            purchasedMovieManager.update()

            context.sendBroadcast(Intent(EVENT_MOVIE_LOADER_RECEIVER))

            Result.success()
        } catch (e: Throwable) {
            // Any exception, including one from PurchasedMoviesManager.update, fails the job
            // without a retry.
            Result.failure()
        }
    }

    private fun load(): Boolean {
        return updateMovie(context)
    }

    /**
     * Returns false only when the "key_app_is_load_vod" preference is true and loadMoviesFromUC
     * fails. With the preference false, nothing is loaded and the method returns true.
     */
    fun getMovies(mContext: Context): Boolean {
        if (PreferenceUtils.getBoolean("key_app_is_load_vod", false) && !ContentWorker.loadMoviesFromUC(
                mContext, startOffset, startOffset + CONTENT_PAGE_SIZE, false
            )
        ) {
            return false
        }

        // Offset 0 is the first page, so only that page triggers the loading-complete broadcast.
        if (startOffset == 0) {
            this.context.sendBroadcast(Intent(ACTION_MOVIES_LOADING_COMPLETE))
        }

        return true
    }

    /**
     * Passes the result of getMovies straight through.
     */
    fun updateMovie(context: Context): Boolean {
        if (!getMovies(context)) {
            return false
        }

        return true
    }
}
