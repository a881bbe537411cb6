/*
 * Builds three "continue watching" lists (movies, programs and recorded programs) from the locally
 * stored playback history and publishes them through LiveData. loadData starts one background
 * coroutine per category. Each reads the history, sorts it newest first and resolves it to
 * content, from meta content for movies or EPG entries for programs. Each then drops items watched
 * past 85% and returns either progress-wrapped items or bare domain items, depending on the app
 * variant. The recorded list keeps only those programs that also appear among the NPVR records in
 * RECORDED status; every coroutine is a child of parentJob, which onCleared cancels.
 */
package tv.caldalin.android.lime.mobile.ui.base

import android.text.format.DateUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.exeptions.EmptyResultException
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.smartplayer.enums.EAppVariant

class ContinueWatchingViewModel : ViewModel(), CoroutineScope {
    private val parentJob = Job()
    /**
     * Every launch runs on Dispatchers.Default under parentJob, so results are published with
     * postValue, not setValue.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob
    private val context = BaseApp.getInstance()

    /**
     * Elements are either ContentWithProgress or bare domain objects depending on the app variant,
     * hence List<Any>.
     */
    val movieList = MutableLiveData<List<Any>>()
    val programList = MutableLiveData<List<Any>>()
    val recordedProgramList = MutableLiveData<List<Any>>()
    /**
     * Only getRecords uses this manager; being a var, it can be replaced before loadData runs.
     */
    var npvrManager: NpvrManager = NpvrManager()

    private fun loadCategoryData(categoryId: Int) {
        // Each call launches an independent coroutine, so the three categories load concurrently
        // and each re-reads the history itself.
        launch {
            when (categoryId) {
                MainPageCategoryView.MOVIE -> {
                    movieList.postValue(getMovieListFromMediaPositions())
                }
                MainPageCategoryView.PROGRAM -> {
                    programList.postValue(getProgramListFromMediaPositions())
                }
                MainPageCategoryView.RECORDED_PROGRAMS -> {
                    // Reusing the program list means the 85% and timeshift filters also apply
                    // before the intersection with recordings.
                    val programList = getProgramListFromMediaPositions()
                    val recordedProgramMap = try {
                        getRecordedProgramMap()
                    } catch (e: Exception) {
                        // If fetching records fails, nothing is posted, so observers keep whatever
                        // recordedProgramList held before.
                        return@launch
                    }
                    val recordedContentList = arrayListOf<Any>()
                    // The list is homogeneous because it comes from one of two lists, so the first
                    // element decides the unwrapping for all; an empty list gives false but the
                    // loop then never runs.
                    val isWithContentWrapper =
                        programList.isNotEmpty() && programList[0] is ContentWithProgress
                    programList.forEach { content ->
                        val epg = (if (isWithContentWrapper) (content as ContentWithProgress).content else content) as EPGDomain
                        // Keys come from getRecordedProgramMap, which stores each recording under
                        // its EPGDomain id, so only watched programs that have a finished
                        // recording survive.
                        if (recordedProgramMap.containsKey(epg.id)) {
                            recordedContentList.add(content)
                        }
                    }
                    recordedProgramList.postValue(recordedContentList)
                }
            }
        }
    }

    private fun getMovieListFromMediaPositions(): List<Any> {
        // The cast to ArrayList is needed because the sort below reorders the list in place.
        val mediaPositionList = MediaPositionDomain.loadHistoryMediaPositions(context.contentResolver) as ArrayList<MediaPositionDomain>
        sortMediapositionsByDescDate(mediaPositionList)

        // collect ids of watched movies
        val movieIds = arrayListOf<Long>()
        // Positions with a null contentType are skipped, so they never reach the id list.
        mediaPositionList.forEach { mediaPosition ->
            mediaPosition.contentType?.let {
                when (it) {
                    MediaPositionDomain.ContentType.VIDEOMOVIE -> movieIds.add(mediaPosition.id)
                    else -> Unit
                }
            }
        }

        val movieList = arrayListOf<Any>()
        val movieListWithProgress = arrayListOf<Any>()

        if (movieIds.isNotEmpty()) {
            // load meta content
            val metaContentList = ContentWorker.loadMetaContentByIds(context, movieIds)
            // Indexing by id lets each history entry find its meta content in one lookup; a
            // repeated id keeps the last entry.
            val metaContentMap = hashMapOf<Long, MetaContent>()
            metaContentList.forEach { metaContent ->
                metaContentMap[metaContent.id] = metaContent
            }

            // build filtered and full list of movies
            mediaPositionList.forEach { mediaPosition ->
                if (mediaPosition.contentType != MediaPositionDomain.ContentType.VIDEOMOVIE) return@forEach
                val metaContent = metaContentMap[mediaPosition.id]
                // A movie position without loaded meta content, or whose type is neither episode
                // nor video, is dropped.
                if (metaContent != null && (metaContent.type == MetaContentType.episode || metaContent.type == MetaContentType.video)) {
                    // skip if more than 85% has been watched
                    var percent = 0f
                    val duration = metaContent.duration
                    if (duration != null && duration.toInt() > 0) {
                        // For example, value 5400 with duration 6000 gives 0.9 and is skipped,
                        // while value 3000 gives 0.5 and is kept; a missing or zero duration
                        // leaves percent at 0 and keeps the item.
                        percent = (mediaPosition.value.toFloat() / duration.toInt())
                        if (percent > .85) return@forEach
                    }

                    val currentTime = mediaPosition.value
                    // Both lists grow together in the sorted history order, so either one can be
                    // returned.
                    movieListWithProgress.add(ContentWithProgress(percent, currentTime, MetaContentDomain(metaContent)))
                    movieList.add(MetaContentDomain(metaContent))
                }
            }
        }

        // The build variant decides whether posters show progress, choosing between the two lists.
        return if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            movieListWithProgress
        } else {
            movieList
        }
    }

    private fun getProgramListFromMediaPositions(): List<Any> {
        val mediaPositionList = MediaPositionDomain.loadHistoryMediaPositions(context.contentResolver) as ArrayList<MediaPositionDomain>
        sortMediapositionsByDescDate(mediaPositionList)

        // collect ids of watched programs
        val programIds = arrayListOf<Long>()
        mediaPositionList.forEach { mediaPosition ->
            mediaPosition.contentType?.let {
                when (it) {
                    MediaPositionDomain.ContentType.PROGRAM -> programIds.add(mediaPosition.id)
                    else -> Unit
                }
            }
        }

        val programList = arrayListOf<Any>()
        val progressProgramList = arrayListOf<Any>()

        if (programIds.isNotEmpty()) {
            // load programs, from the local store first and the rest from the backend
            val epgMap = hashMapOf<Long, EPGDomain>()
            val channelIds = arrayListOf<Long>()
            // Programs found in the local store go straight into epgMap, and the ids that are not
            // found are collected in channelIds for one remote load.
            programIds.forEach { epgId ->
                val epgDomain = ChannelWorker.getEpgById(context.contentResolver, epgId)
                if (epgDomain != null) {
                    epgMap[epgId] = epgDomain
                } else {
                    channelIds.add(epgId)
                }
            }

            if (channelIds.isNotEmpty()) {
                // Remotely loaded entries are keyed by their inner epg id so they match the
                // position ids.
                val epgList = ChannelWorker.loadEPGByIds(context, channelIds)!!
                epgList.forEach { content ->
                    epgMap[content.epg.id] = content
                }
            }

            // build filtered and full list of programs
            mediaPositionList.forEach { mediaPosition ->
                if (mediaPosition.contentType != MediaPositionDomain.ContentType.PROGRAM) return@forEach
                // A program position whose EPG could be found neither locally nor remotely is
                // dropped.
                val epgDomain = epgMap[mediaPosition.id]

                // skip if more than 85% has been watched
                var percent = 0f
                if (epgDomain != null) {
                    val epg = epgDomain.epg
                    if (epg.startDate != null && epg.endDate != null) {
                        val duration =
                            (epg.endDate.time - epg.startDate.time) / DateUtils.SECOND_IN_MILLIS
                        // The position value is compared with the start time in seconds; for
                        // example, start 1000 s and end 4600 s give a duration of 3600, value 4300
                        // gives about 0.92 and is skipped, while 2800 gives 0.5 and is kept.
                        percent = (mediaPosition.value - epg.startDate.time / DateUtils.SECOND_IN_MILLIS)
                            .toFloat() / duration
                        if (percent > .85) return@forEach
                    }

                    // check tstv
                    val program = epgDomain.epg
                    // For recordable programs, an item is dropped when its channel is found but
                    // timeshift is unavailable; an unknown channel keeps the item.
                    if (program.recordable) {
                        ChannelWorker.getChannelById(context, program.channelId)?.let {
                            // check if tstv is available
                            if (!ContentWorkerEpgUtils.isTstvAvailable(epgDomain, it)) {
                                return@forEach
                            }
                        }
                    }

                    progressProgramList.add(ContentWithProgress(percent, mediaPosition.value, epgDomain))
                    programList.add(epgDomain)
                }
            }
        }

        return if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            progressProgramList
        } else {
            programList
        }
    }


    /**
     * Maps each recording in RECORDED status to a new EPGDomain that carries the recording, keyed
     * by that domain's id; a null record list yields an empty map.
     */
    suspend fun getRecordedProgramMap(): HashMap<Long, EPGDomain> {
        val recordedProgramList = getRecords()
        val recordedPrograms = hashMapOf<Long, EPGDomain>()
        recordedProgramList?.forEach { recordedProgram ->
            val recordStatus = RecordedProgramDomain.NPVRStatus.values()[recordedProgram.npvrRecord.status]
            val recordedEpg = recordedProgram.npvrRecord.epg
            if (recordStatus == RecordedProgramDomain.NPVRStatus.RECORDED) {
                val programDomain = EPGDomain(recordedEpg).apply {
                    this.recordedProgram = recordedProgram
                }
                recordedPrograms[programDomain.id] = programDomain
            }
        }

        return recordedPrograms
    }

    /**
     * Bridges the callback API into a suspend call; an EmptyResultException becomes an empty list,
     * and any other error is rethrown to the caller.
     */
    private suspend fun getRecords(): List<RecordedProgramDomain>? = suspendCoroutine { cont ->
        npvrManager.getRecords(object : NpvrManager.ICallback<List<RecordedProgramDomain>> {
            override fun onSuccess(data: List<RecordedProgramDomain>) {
                cont.resume(data)
            }

            override fun onError(e: Throwable) {
                if (e !is EmptyResultException) {
                    cont.resumeWithException(e)
                } else {
                    cont.resume(emptyList())
                }
            }
        })
    }

    fun sortMediapositionsByDescDate(mediaPositionList: ArrayList<MediaPositionDomain>) {
        mediaPositionList.sortWith(Comparator { lhs, rhs ->
            return@Comparator when {
                lhs.date.millis == rhs.date.millis -> 0
                rhs.date.millis < lhs.date.millis -> -1
                else -> 1
            }
        })
    }

    /**
     * The three loads are not ordered among themselves, so the LiveData values may arrive in any
     * order.
     */
    fun loadData() {
        loadCategoryData(MainPageCategoryView.MOVIE)
        loadCategoryData(MainPageCategoryView.PROGRAM)
        loadCategoryData(MainPageCategoryView.RECORDED_PROGRAMS)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job cancels every coroutine launched here, and any later launch in
        // this scope starts already cancelled.
        parentJob.cancel()
    }
}
