/*
 * Fetches single program-guide entries, their descriptions and matching DRM tokens away from the
 * calling thread. Each public fetch submits its work to the app's thread-pool scheduler with
 * execute. It first reads the local store through the content resolver. On a miss it loads from
 * another source and reads again. Success or an EmptyResultException is then handed to the
 * callback through the scheduler's handleResult. The DRM variants resolve a token inside the same
 * worker task before reporting, so the entry and the token arrive together in one onSuccess call.
 */
package tv.caldalin.android.lime.mobile.managers.dataManagers

import android.content.Context
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.NpvrWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import java.util.Date

class EpgManager {
    /**
     * Result callback, contravariant in T so that a callback accepting a supertype of the result
     * can be passed.
     */
    interface ICallback<in T> {
        fun onSuccess(value: T)
        fun onError(e: Throwable)
    }

    /**
     * Like ICallback, but onSuccess also carries the DRM token, which is null when no token
     * matches or when no widevine tokens were loaded.
     */
    interface IEpgWithDrmCallback<in T, in K> {
        fun onSuccess(value: T, token: K?)
        fun onError(e: Throwable)
    }

    /**
     * Looks the entry up by id in the local store and falls back to ChannelWorker.loadEPGById; it
     * reports EmptyResultException when both give null.
     */
    fun getEpgById(epgId: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val instance = BaseApp.getInstance()
            val epgFromCache = ChannelWorker.getEpgById(instance.contentResolver, epgId)

            if (epgFromCache != null) {
                returnEpg(epgFromCache, callback)
            } else {
                val epgFromDb = ChannelWorker.loadEPGById(instance, epgId)
                if (epgFromDb != null) {
                    returnEpg(epgFromDb, callback)
                } else {
                    returnEmptyResult(callback)
                }
            }
        }
    }

    /**
     * Same cache-first lookup as getEpgById, but the fallback asks NpvrWorker for a recorded
     * program by the entry id.
     */
    fun loadNpvrByEpgId(epgId: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val instance = BaseApp.getInstance()
            val epgFromCache = ChannelWorker.getEpgById(instance.contentResolver, epgId)

            if (epgFromCache != null) {
                returnEpg(epgFromCache, callback)
            } else {
                val epgFromDb = NpvrWorker.loadByEpgId(epgId)
                if (epgFromDb != null) {
                    returnEpg(epgFromDb, callback)
                } else {
                    returnEmptyResult(callback)
                }
            }
        }
    }

    /**
     * Finds the channel's entry that starts exactly at startTime, in milliseconds. On a cache miss
     * it loads that channel's guide for a one-millisecond window, e.g. startTime 1000 loads
     * Date(1000) to Date(1001), then queries the store again, so the reload must finish before the
     * second query. Both found paths attach any recorded program for the entry id before returning
     * the entry.
     */
    fun getEpgByStartTime(channelId: Long, startTime: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val instance = BaseApp.getInstance()
            val epgFromCache = ChannelWorker.getEpgByStartDate(instance.contentResolver, channelId, startTime)
            if (epgFromCache != null) {
                epgFromCache.recordedProgram = NpvrWorker.getByEpgId(instance, epgFromCache.epg.id)
                returnEpg(epgFromCache, callback)
            } else {
                ChannelWorker.loadChannelsEpgByChannel(instance, channelId, Date(startTime), Date(startTime + 1))
                val epgFromDb = ChannelWorker.getEpgByStartDate(instance.contentResolver, channelId, startTime)
                if (epgFromDb != null) {
                    epgFromDb.recordedProgram = NpvrWorker.getByEpgId(instance, epgFromDb.epg.id)
                    returnEpg(epgFromDb, callback)
                } else {
                    returnEmptyResult(callback)
                }
            }
        }
    }

    /**
     * Mirror of getEpgByStartTime matched on the end time, with a reload window that ends at
     * endTime, e.g. endTime 5000 loads Date(4999) to Date(5000). No recorded program is attached
     * on this path.
     */
    fun getEpgByEndTime(channelId: Long, endTime: Long, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().execute {
            val instance = BaseApp.getInstance()
            val epgFromCache = ChannelWorker.getEpgByEndDate(instance.contentResolver, channelId, endTime)
            if (epgFromCache != null) {
                returnEpg(epgFromCache, callback)
            } else {
                ChannelWorker.loadChannelsEpgByChannel(instance, channelId, Date(endTime - 1), Date(endTime))
                val epgFromDb = ChannelWorker.getEpgByEndDate(instance.contentResolver, channelId, endTime)
                if (epgFromDb != null) {
                    returnEpg(epgFromDb, callback)
                } else {
                    returnEmptyResult(callback)
                }
            }
        }
    }

    /**
     * Resolves the entry by start time as getEpgByStartTime does, then computes the DRM token
     * synchronously on the same worker thread so onSuccess receives both values at once; context
     * is used only for the token lookup.
     */
    fun getEpgByStartTimeWithDrm(context: Context, channelId: Long, startTime: Long, callback: IEpgWithDrmCallback<EPGDomain, DRMToken?>) {
        BaseApp.getThreadPoolScheduler().execute {
            val instance = BaseApp.getInstance()
            var epg: EPGDomain? = ChannelWorker.getEpgByStartDate(instance.contentResolver, channelId, startTime)

            if (epg == null) {
                ChannelWorker.loadChannelsEpgByChannel(instance, channelId, Date(startTime), Date(startTime + 1))
                epg = ChannelWorker.getEpgByStartDate(instance.contentResolver, channelId, startTime)
            }

            if (epg != null) {
                returnEpgWithDrm(epg, getDrmTokenByEpg(context, channelId, epg), callback)
            } else {
                returnEmptyResult(callback)
            }
        }
    }

    /**
     * End-time counterpart of getEpgByStartTimeWithDrm, with the same one-millisecond reload
     * window ending at endTime.
     */
    fun getEpgByEndTimeWithDrm(context: Context, channelId: Long, endTime: Long, callback: IEpgWithDrmCallback<EPGDomain, DRMToken?>) {
        BaseApp.getThreadPoolScheduler().execute {
            val instance = BaseApp.getInstance()
            var epg: EPGDomain? = ChannelWorker.getEpgByEndDate(instance.contentResolver, channelId, endTime)

            if (epg == null) {
                ChannelWorker.loadChannelsEpgByChannel(instance, channelId, Date(endTime - 1), Date(endTime))
                epg = ChannelWorker.getEpgByEndDate(instance.contentResolver, channelId, endTime)
            }

            if (epg != null) {
                returnEpgWithDrm(epg, getDrmTokenByEpg(context, channelId, epg), callback)
            } else {
                returnEmptyResult(callback)
            }
        }
    }

    /**
     * The return helpers never invoke the callback directly; they pass a Runnable to handleResult
     * so delivery follows the scheduler's routing. Kotlin picks the overload by the callback's
     * type.
     */
    private fun returnEmptyResult(callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable {
            callback.onError(EmptyResultException())
        })
    }

    private fun returnEpg(epg: EPGDomain, callback: ICallback<EPGDomain>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable {
            callback.onSuccess(epg)
        })
    }

    /**
     * drmToken may be null and is passed through unchanged.
     */
    private fun returnEpgWithDrm(epg: EPGDomain, drmToken: DRMToken?, callback: IEpgWithDrmCallback<EPGDomain, DRMToken>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable {
            callback.onSuccess(epg, drmToken)
        })
    }

    private fun returnEmptyResult(callback: IEpgWithDrmCallback<EPGDomain, DRMToken>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable {
            callback.onError(EmptyResultException())
        })
    }

    private fun returnEmptyDesc(callback: ICallback<String>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable {
            callback.onError(EmptyResultException())
        })
    }

    private fun returnDesc(description: String, callback: ICallback<String>) {
        BaseApp.getThreadPoolScheduler().handleResult(Runnable {
            callback.onSuccess(description)
        })
    }

    /**
     * load epg description by epg id
     */
    fun getEpgDescById(epgId: Long, callback: ICallback<String>) {
        BaseApp.getThreadPoolScheduler().execute {
            try {
                // The description comes from the SDK channel DAO as a map keyed by entry id, and
                // the value for epgId is forwarded. Only SdkException is turned into an
                // EmptyResultException error.
                val descriptionMap = (MetaDataManager.factoryDAO?.channelDAO as ChannelDAO).getDescription(epgId)
                returnDesc(descriptionMap.get(epgId), callback)
            } catch (e: SdkException) {
                e.printStackTrace()
                returnEmptyDesc(callback)
            }
        }
    }

    /**
     * get drm token by epg
     * @return drm token
     */
    fun getDrmTokenByEpg(context: Context, channelId: Long, epg: EPGDomain?): DRMToken? {

        // Runs synchronously on the caller's thread, which is why the fetch methods call it inside
        // their worker task.
        val channel = ChannelWorker.getChannelById(context, channelId)

        val drmTokens = ArrayList<DRMToken>()
        // Tokens are loaded only when the channel's drmType or dvrDrmType equals "widevine".
        // Otherwise, or when the channel is not found, the list stays empty and the result is
        // null.
        if (channel?.channel?.drmType == "widevine" || channel?.channel?.dvrDrmType != null && channel.channel?.dvrDrmType == "widevine") {

            // A null result from loadDrmTokens leaves the list empty.
            DRMManager().loadDrmTokens(context, null, channel.channel!!.id, "widevine", "channel")?.let { drmTokens.addAll(it) }
        }

        return getDrmTokenForEpg(epg, drmTokens)
    }

    private fun getDrmTokenForEpg(epg: EPGDomain?, drmTokens: List<DRMToken>): DRMToken? {

        // The entry counts as live when none is given or when getStatusEpg returns 0.
        val isLive = epg == null || ContentWorkerEpgUtils.getStatusEpg(epg) == 0
        var drmToken: DRMToken? = null

        // Each matching token overwrites the previous one, so the last match wins. A token matches
        // if it has no actions, if its first action is "live" and the entry is live, or if its
        // first action is anything else and the entry is not live. Example: tokens A ["live"] and
        // B ["dvr"] give A for a live entry and B otherwise; an empty list gives null.
        for (tmpToken in drmTokens) {
            if (tmpToken.actions == null || tmpToken.actions.size == 0
                    || !isLive && tmpToken.actions[0] != "live"
                    || isLive && tmpToken.actions[0] == "live") {
                drmToken = tmpToken
            }
        }

        return drmToken
    }


}
