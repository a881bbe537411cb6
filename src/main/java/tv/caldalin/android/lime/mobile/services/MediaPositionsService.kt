/*
 * Queues and runs WorkManager jobs that send, reload or store media playback positions. The
 * companion's start overloads write an action code and optional position fields into the work
 * input data, require a connected network, tag the request with the class name so stopUpdates can
 * cancel it, and return the request id as a string. doWork reads the action back and loads the
 * stored position when an id was given. It then dispatches to add, updateAll or save. After
 * updateAll or save it broadcasts ACTION_MEDIA_POSITIONS_LOADING_COMPLETE, and an unknown action
 * code ends the job as failed.
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.Date
import java.util.concurrent.TimeUnit

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.objects.MediaPosition

class MediaPositionsService(
    private val context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    companion object {
        private var TAG = MediaPositionsService::class.java.simpleName

        /**
         * Sent only after the UPDATE_ALL and SAVE actions, never after ADD.
         */
        const val ACTION_MEDIA_POSITIONS_LOADING_COMPLETE = "action_media_positions_loading_complete"
        /**
         * Action codes are stored under EXTRA_ACTION; ADD is also the value doWork falls back to
         * when the key is missing.
         */
        const val MEDIA_POSITION_SERVICE_ACTION_ADD = 0
        const val MEDIA_POSITION_SERVICE_ACTION_UPDATE_ALL = 1
        const val MEDIA_POSITION_SERVICE_ACTION_SAVE = 2

        /**
         * startService writes each optional key only when its argument is non-null, so the getters
         * in doWork and save return their defaults for anything left out.
         */
        private const val EXTRA_ACTION = "extra_action"

        private const val EXTRA_MEDIA_POSITION_ID = "extra_media_position_id"
        private const val EXTRA_MEDIA_POSITION_TYPE = "extra_media_position_type"
        private const val EXTRA_MEDIA_POSITION_VALUE = "extra_media_position_value"
        private const val EXTRA_MEDIA_POSITION_ACTION = "extra_media_position_action"
        private const val EXTRA_MEDIA_POSITION_PROFILE = "extra_media_position_profile"


        /**
         * Enqueues a job carrying an action and a stored position id, for example ADD with the row
         * id to send, and returns the work request UUID as a string.
         */
        fun start(action: Int, id: Long): String {
            val data = Data.Builder()
            data.putInt(EXTRA_ACTION, action)
            data.putLong(EXTRA_MEDIA_POSITION_ID, id)

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val intent = OneTimeWorkRequest.Builder(MediaPositionsService::class.java)
                .setInitialDelay(0, TimeUnit.MILLISECONDS).setInputData(data.build()).setConstraints(constraints)
                .addTag(MediaPositionsService::class.java.simpleName).build()

            WorkManager.getInstance().enqueue(intent)

            return intent.id.toString()
        }

        /**
         * Carries no id, so doWork reads -1 and skips loading a stored position; this suits
         * UPDATE_ALL, which needs none.
         */
        fun start(action: Int): String {
            val data = Data.Builder()
            data.putInt(EXTRA_ACTION, action)

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val intent = OneTimeWorkRequest.Builder(MediaPositionsService::class.java)
                .setInitialDelay(0, TimeUnit.MILLISECONDS).setInputData(data.build()).setConstraints(constraints)
                .addTag(MediaPositionsService::class.java.simpleName).build()

            WorkManager.getInstance().enqueue(intent)

            return intent.id.toString()
        }

        /**
         * Differs from startService only in making actionMediaPosition and uid non-null and value
         * required, then delegates to it unchanged.
         */
        fun start(
            action: Int,
            id: Long? = null,
            type: String? = null,
            value: Long?,
            actionMediaPosition: String,
            uid: String
        ): String {
            return startService(action, id, type, value, actionMediaPosition, uid)
        }

        fun startService(
            action: Int,
            id: Long? = null,
            type: String? = null,
            value: Long? = null,
            actionMediaPosition: String? = null,
            uid: String? = null
        ): String {
            val data = Data.Builder()
            data.putInt(EXTRA_ACTION, action)

            // Null arguments are skipped rather than stored; a missing value, for instance, later
            // reads back as 0 in save.
            id?.let { data.putLong(EXTRA_MEDIA_POSITION_ID, it) }
            type?.let { data.putString(EXTRA_MEDIA_POSITION_TYPE, it) }
            value?.let { data.putLong(EXTRA_MEDIA_POSITION_VALUE, it) }
            actionMediaPosition?.let { data.putString(EXTRA_MEDIA_POSITION_ACTION, it) }
            uid?.let { data.putString(EXTRA_MEDIA_POSITION_PROFILE, it) }

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val intent = OneTimeWorkRequest.Builder(MediaPositionsService::class.java)
                .setInitialDelay(0, TimeUnit.MILLISECONDS).setInputData(data.build()).setConstraints(constraints)
                .addTag(MediaPositionsService::class.java.simpleName).build()

            WorkManager.getInstance().enqueue(intent)

            return intent.id.toString()
        }

        /**
         * Cancels pending and running work from all the start overloads, since they all share the
         * same class-name tag.
         */
        fun stopUpdates() {
            WorkManager.getInstance().cancelAllWorkByTag(MediaPositionsService::class.java.simpleName)
        }
    }

    override suspend fun doWork(): Result {
        val resolver = context.contentResolver
        val action = inputData.getInt(EXTRA_ACTION, MEDIA_POSITION_SERVICE_ACTION_ADD)
        // -1 marks that no id was passed; in that case no database lookup is made and pos stays
        // null.
        val id: Long = inputData.getLong(EXTRA_MEDIA_POSITION_ID, -1)
        val pos = if (id == -1L) null else MediaPositionDomain.load(resolver, id)

        // ADD needs a stored position, so a missing id or a row that is not found fails the job
        // without a retry.
        if (pos == null && action == MEDIA_POSITION_SERVICE_ACTION_ADD) {
            return Result.failure()
        }

        when (action) {
            MEDIA_POSITION_SERVICE_ACTION_ADD -> {
                add(pos)
            }

            MEDIA_POSITION_SERVICE_ACTION_UPDATE_ALL -> {
                updateAll()

                sendBroadcast()
            }

            MEDIA_POSITION_SERVICE_ACTION_SAVE -> {
                // The id becomes the content id string, so a SAVE without an id stores content id
                // "-1".
                save(id.toString(), inputData)

                sendBroadcast()
            }

            else -> {
                return Result.failure()
            }

        }


        // Success is returned even when add caught and only printed an SdkException.
        return Result.success()
    }

    /**
     * Turns the stored domain position into an SDK MediaPosition and hands it to
     * mediaPositionsDAO.setMediaPosition together with the current profile id. The null branch
     * builds a placeholder with content id "0" and value 0, although doWork only reaches add with
     * a non-null position.
     */
    private fun add(mediaPosition: MediaPositionDomain?) {
        val start = System.currentTimeMillis()

        try {
            val daoMediaPositions = MetaDataManager.factoryDAO!!.mediaPositionsDAO
            val mediaPositionSdk: MediaPosition = if (mediaPosition != null) {
                val mediaPositionTypeValue =
                    if (mediaPosition.contentType != null) mediaPosition.contentType.name else ""

                MediaPosition(
                    mediaPosition.id.toString(),
                    mediaPositionTypeValue,
                    mediaPosition.value,
                    mediaPosition.action,
                    mediaPosition.profileName
                ).apply {
                    this.resourceId = mediaPosition.resourceId
                    this.date = Date(mediaPosition.date.millis)
                }
            } else {
                MediaPosition("0", "", 0L, "", "").apply {
                    this.resourceId = ""
                    this.date = Date()
                }
            }

            // Falls back to profile id 0 when no current profile is cached.
            val profileId = DataCache.getInst().curProfile?.id?.toLong() ?: 0
            val position: Long = mediaPositionSdk.value!!
            Log.d(TAG, "sentMediaPosition: $position")
            // contentId was made from the domain id's toString, so toLong parses it back to the
            // same number.
            daoMediaPositions.setMediaPosition(
                profileId, mediaPositionSdk.contentId.toLong(), mediaPositionSdk.type, mediaPositionSdk.action, position
            )
        } catch (e: SdkException) {
            // Only SdkException is caught here; any other exception propagates out of doWork.
            e.printStackTrace()
        }
        Log.d(TAG, "add time = ${(System.currentTimeMillis() - start)} ms")
    }

    /**
     * Rebuilds a MediaPosition from the input data and stores it through MediaPositionDomain.save.
     * A missing value reads as 0, and a missing type, action or profile reads as null.
     */
    private fun save(contentId: String, inputData: Data) {
        val start = System.currentTimeMillis()
        val type = inputData.getString(EXTRA_MEDIA_POSITION_TYPE)
        val value = inputData.getLong(EXTRA_MEDIA_POSITION_VALUE, 0)
        val actionMediaPosition = inputData.getString(EXTRA_MEDIA_POSITION_ACTION)
        val profile = inputData.getString(EXTRA_MEDIA_POSITION_PROFILE)

        val context = BaseApp.getInstance().applicationContext
        val resolver = context.contentResolver
        val media = MediaPosition(contentId, type, value, actionMediaPosition, profile).apply {
            // Uses the passed profile when it is non-empty; otherwise it takes the uid from
            // MetaDataManager.
            this.resourceId =
                if (TextUtils.isEmpty(profile)) MetaDataManager.getInst().uid else profile
            // Stamped with the time save started, not the time of playback.
            this.date = Date(start)
        }

        media.let {
            MediaPositionDomain.save(it, "", resolver)
        }

        Log.d(TAG, "save time = ${(System.currentTimeMillis() - start)} ms")
    }

    private fun updateAll() {
        val start = System.currentTimeMillis()
        // The reload is done by ContentWorker; this method only measures and logs how long it
        // took.
        ContentWorker.loadMediaPositions(context)
        Log.d(TAG, "updateAll time = ${(System.currentTimeMillis() - start)} ms")
    }

    private fun sendBroadcast() {
        context.sendBroadcast(Intent(ACTION_MEDIA_POSITIONS_LOADING_COMPLETE))
        Log.d(TAG, "sendBroadcast: ACTION_MEDIA_POSITIONS_LOADING_COMPLETE")
    }
}
