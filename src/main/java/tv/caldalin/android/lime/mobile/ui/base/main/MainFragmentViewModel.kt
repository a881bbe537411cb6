/*
 * Feeds the main screen's content rows. Each row category is an Int code sent to a single
 * coroutine actor, which loads that row's data on the Default dispatcher and posts it to the
 * matching LiveData field for the fragment to observe. update() clears the continue-watching row
 * and queues all nine categories, and the actor handles them one after another in the order they
 * were sent. Several rows can be wrapped by getContentObjectsWithProgress, which pairs each item
 * with its saved playback position from the local history. The actor runs under parentJob, so
 * onCleared stops it along with any categories still queued.
 */
package tv.caldalin.android.lime.mobile.ui.base.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.actor
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.enums.EFavoriteItem
import tv.caldalin.android.lime.mobile.loaders.async.MainPageChannelsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageMoviesLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageProgramsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageProviderSerialsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageSerialsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MainPageTopProgramsLoader
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.loaders.async.RecommendationsLoader
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.smartplayer.enums.EAppVariant

/**
 * Being its own CoroutineScope lets the actor builder below launch in this ViewModel's context
 * rather than in a global one.
 */
class MainFragmentViewModel: ViewModel(), CoroutineScope {
    /**
     * Parent of the coroutines started in this scope; cancelling it in onCleared ends the actor
     * and drops queued categories.
     */
    private val parentJob = Job()

    /**
     * Loads run on Default, off the main thread, which is why every result is delivered with
     * postValue.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    /**
     * Application singleton that supplies the loaders and the content resolver used for history
     * and EPG lookups.
     */
    private val context: BaseApp = BaseApp.getInstance()

    /**
     * Each LiveData below is written by one category branch of the actor. Lists typed Any hold raw
     * domain objects or ContentWithProgress wrappers, depending on the app variant.
     */
    val channels = MutableLiveData<List<ChannelDomain>>()
    /**
     * Holds ContentWithProgress items, preceded by a map with "header" set to true when at least
     * one item exists.
     */
    val continueWatchingList = MutableLiveData<List<Any>>()
    val movie = MutableLiveData<List<Any>>()
    val series = MutableLiveData<List<MetaSerialContentDomain>>()
    val provider = MutableLiveData<List<MetaSerialContentDomain>>()
    val program = MutableLiveData<List<Any>>()
    val topProgramm = MutableLiveData<List<Any>>()
    val recordedProgramList = MutableLiveData<List<Any>>()
    val recomendation = MutableLiveData<List<Any>>()
    //init loaders
    private val recomendationLoader = RecommendationsLoader(context, false)
    private val movieLoader: MainPageMoviesLoader = MainPageMoviesLoader(context, longArrayOf(Int.MAX_VALUE.toLong()))
    private val mainPageSerialLoader: MainPageSerialsLoader = MainPageSerialsLoader(context)
    private val mainPageProviderSerialsLoader: MainPageProviderSerialsLoader = MainPageProviderSerialsLoader(context)
    private val mainPageProgramLoader: MainPageProgramsLoader = MainPageProgramsLoader(context)
    private val mainPageTopProgramLoader: MainPageTopProgramsLoader = MainPageTopProgramsLoader(context)
    /**
     * Chosen per app variant and passed to the channels loader.
     */
    private val favoriteFirstMainScreen: Boolean = EFavoriteItem.isShowFavouriteChannelsByVariant(BaseBuildConfigConstants.APP_VARIANT)
    private val mainPageChannelsLoader: MainPageChannelsLoader = MainPageChannelsLoader(context, favoriteFirstMainScreen)
    private val mediaPositionsLoader = MediaPositionsLoader(context)
    /**
     * Caps how many of the newest history entries the continue-watching row considers. Entries
     * later skipped for being nearly finished are not replaced, so the row can show fewer than 12.
     */
    val kContinueWatchingMaxCount: Int = 12

    /**
     * Buffered for up to 70 categories. The for loop takes them one at a time, and each branch
     * runs before the next message is read. The try sits inside the loop, so an exception in one
     * category is printed and the next category is still processed.
     */
    private val actor = actor<Int>(capacity = 70) {
        for (category in channel) {
            try {

                if (category == MainPageCategoryView.CHANNEL) {
                    val data = mainPageChannelsLoader.loadInBackgroundCustom()
                    channels.postValue(data)
                } else if (category == MainPageCategoryView.SERIES) {
                    val data = mainPageSerialLoader.loadInBackgroundCustom()
                    series.postValue(data)
                } else if (category == MainPageCategoryView.PROVIDER) {
                    val data = mainPageProviderSerialsLoader.loadInBackgroundCustom()
                    provider.postValue(data)
                } else if (category == MainPageCategoryView.MOVIE) {
                    val data = movieLoader.loadInBackgroundCustom()
                    // Progress wrapping applies only to variants that show progress on posters;
                    // otherwise the loader's list is posted unchanged.
                    val list: List<Any> = if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT))
                        getContentObjectsWithProgress(data)
                    else data
                    movie.postValue(list)
                } else if (category == MainPageCategoryView.RECOMMENDATION) {
                    val data = recomendationLoader.loadInBackgroundCustom()
                    val list: List<Any> = if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT))
                        // The recommendation contents are turned into a list before wrapping or
                        // posting.
                        getContentObjectsWithProgress(data.getRecomContents().toList())
                    else data.getRecomContents().toList()
                    recomendation.postValue(list)
                } else if (category == MainPageCategoryView.PROGRAM) {
                    val data = mainPageProgramLoader.loadInBackgroundCustom()
                    val list: List<Any> = if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT))
                        getContentObjectsWithProgress(data)
                    else data
                    program.postValue(list)
                } else if (category == MainPageCategoryView.TOP_PROGRAMS) {
                    val data = mainPageTopProgramLoader.loadInBackgroundCustom()
                    val list: List<Any> = if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT))
                        getContentObjectsWithProgress(data)
                    else data
                    topProgramm.postValue(list)
                } else if (category == MainPageCategoryView.RECORDED_PROGRAMS) {
                    // Records arrive through the callback, so this branch posts nothing itself.
                    // Each callback outcome posts once, with an empty list on error.
                    NpvrManager().getRecords(object : NpvrManager.ICallback<List<RecordedProgramDomain>> {
                        override fun onSuccess(data: List<RecordedProgramDomain>) {
                            var recordsList = ArrayList<RecordedProgramDomain>()
                            if (data != null) {
                                for (i in 0 until data.size) {
                                    // status is used as an ordinal index into NPVRStatus, and only
                                    // records whose status maps to RECORDED are kept.
                                    when (RecordedProgramDomain.NPVRStatus.values()[data[i].npvrRecord.status]) {
                                        RecordedProgramDomain.NPVRStatus.RECORDED -> recordsList.add(data[i])
                                        else -> {
                                        }
                                    }
                                }
                            }

                            // Only the first 10 recorded items are shown. With progress enabled,
                            // they become ContentWithProgress items that wrap EPGDomain copies of
                            // their programs.
                            var list: List<Any> = recordsList.take(10)
                            list = if (EAppVariant.isShowProgressOnPostersMainPage(BaseBuildConfigConstants.APP_VARIANT))
                                getContentObjectsWithProgress(recordsList.take(10))
                            else list
                            recordedProgramList.postValue(list)
                        }

                        override fun onError(e: Throwable) {
                            recordedProgramList.postValue(listOf())
                        }
                    })

                } else if (category == MainPageCategoryView.CONTINUE_WATCHING){
                    // Every history entry is read from the content resolver; only the newest 12
                    // after sorting are used.
                    val allDataMediaPosition = MediaPositionDomain.loadHistoryMediaPositions(context.contentResolver)
                    // Sorts newest first: the comparator returns -1 when a is newer than b. Equal
                    // timestamps compare as 0 and keep their relative order, since sortWith is
                    // stable.
                    allDataMediaPosition.sortWith(kotlin.Comparator { a, b -> if (a.date.millis == b.date.millis) 0 else if (b.date.millis < a.date.millis) -1 else 1 })

                    val displayingData = allDataMediaPosition.take(kContinueWatchingMaxCount)
                    val metaContentIds = ArrayList<Long>()
                    val epgIds = ArrayList<Long>()
                    for (mediaPositionData in displayingData) {
                        // Entries without a content type are dropped here, and in the build loop
                        // below they match neither branch.
                        val contentType = mediaPositionData.contentType ?: continue

                        when (contentType) {
                            MediaPositionDomain.ContentType.VIDEOMOVIE -> {
                                metaContentIds.add(mediaPositionData.id)
                            }
                            MediaPositionDomain.ContentType.PROGRAM -> {
                                epgIds.add(mediaPositionData.id)
                            }
                            else -> {
                            }
                        }
                    }
                    // load the contents behind the collected ids
                    val metaContentId2MetaContentMap = HashMap<Long, MetaContent>()
                    val epgIdEPGDomainMap = HashMap<Long, EPGDomain>()
                    val data = ArrayList<Any>()
                    // The movie batch load runs only when there is at least one movie id.
                    if (metaContentIds.isNotEmpty()) {
                        for (metaContent in ContentWorker.loadMetaContentByIds(context, metaContentIds)) {
                            metaContentId2MetaContentMap[metaContent.id] = metaContent
                        }
                    }

                    // Programs are first looked up in the local store one by one; only ids not
                    // found there are fetched together in a second call.
                    if (epgIds.isNotEmpty()) {
                        val epgsToDownload = ArrayList<Long>()
                        for (epgId in epgIds) {
                            val domain = ChannelWorker.getEpgById(context.contentResolver, epgId)
                            if (domain != null) {
                                epgIdEPGDomainMap[epgId] = domain
                            } else {
                                epgsToDownload.add(epgId)
                            }
                        }
                        if (epgsToDownload.isNotEmpty()) {
                            // The !! makes a null batch result throw; the surrounding catch prints
                            // it and nothing is posted for this run.
                            val domains = ChannelWorker.loadEPGByIds(context, epgsToDownload)!!
                            for (item in domains)
                                epgIdEPGDomainMap[item.epg.id] = item
                        }
                    }
                    // build the items, skipping ones watched beyond 85%
                    for(mediaPositionDomain in displayingData){

                        //data in progress
                        if (mediaPositionDomain.contentType == MediaPositionDomain.ContentType.VIDEOMOVIE) {
                            // Movies whose metadata could not be loaded are skipped, and only
                            // episodes and videos become items.
                            val metaContent = metaContentId2MetaContentMap[mediaPositionDomain.id] ?: continue

                            if (metaContent.type == MetaContentType.episode || metaContent.type == MetaContentType.video) {
                                var progress = 0f
                                if (metaContent.duration != null && metaContent.duration > 0) {
                                    // value and duration are divided directly, so they share a
                                    // unit. A value of 5400 over a duration of 6000 gives 0.9,
                                    // which is above 0.85, so the entry is skipped; a value of
                                    // 3000 gives 0.5 and stays. Without a positive duration, the
                                    // item is kept with progress 0.
                                    progress = mediaPositionDomain.value.toFloat() / metaContent.duration
                                    if (progress > 0.85) continue
                                }

                                val item = ContentWithProgress(progress, mediaPositionDomain.value, MetaContentDomain(metaContent))
                                data.add(item)
                            }
                        } else if (mediaPositionDomain.contentType == MediaPositionDomain.ContentType.PROGRAM) {
                            val epgDomain = epgIdEPGDomainMap[mediaPositionDomain.id] ?: continue
                            val epg = epgDomain.epg

                            var progress = 0f
                            if (epg.startDate != null && epg.endDate != null) {
                                // For programs, value is compared with startDate in seconds. For a
                                // program lasting 3600 s, a value 1800 s after its start gives
                                // 0.5; a value 3240 s after gives 0.9 and is skipped.
                                val duration = (epg.endDate.time - epg.startDate.time) / 1000
                                val playPosition = mediaPositionDomain.value - epg.startDate.time / 1000
                                progress = playPosition.toFloat() / duration.toFloat()
                                if (progress > 0.85)
                                    continue
                            }

                            // A recordable program is dropped when its channel is found and TSTV
                            // is not available for it; if the channel cannot be loaded, the item
                            // is kept.
                            if (epg.recordable) {
                                val channelDomain = ChannelWorker.getChannelById(context, epg.channelId)
                                if (channelDomain != null) {
                                    if (!ContentWorkerEpgUtils.isTstvAvailable(epgDomain, channelDomain)) {
                                        continue
                                    }
                                }
                            }

                            val item = ContentWithProgress(progress, mediaPositionDomain.value, epgDomain)
                            data.add(item)
                        }
                    }


                    // The header marker is added only when there is at least one item, so an empty
                    // row receives an empty list.
                    if (data.size > 0) {
                        val header = HashMap<String, Boolean>()
                        header["header"] = true
                        data.add(0, header)
                    }
                    continueWatchingList.postValue(data)
                }
            }catch (e: Throwable){
                e.printStackTrace()
            }
        }
    }

    /**
     * The row is cleared first so stale continue-watching items disappear until the actor reloads
     * them. trySend never suspends; if the 70-slot buffer is full or the actor is closed, that
     * category is not queued. Categories are processed in the order sent here.
     */
    fun update(){
        continueWatchingList.postValue(emptyList())
        actor.trySend(MainPageCategoryView.CHANNEL)
        actor.trySend(MainPageCategoryView.PROGRAM)
        actor.trySend(MainPageCategoryView.SERIES)
        actor.trySend(MainPageCategoryView.MOVIE)
        actor.trySend(MainPageCategoryView.TOP_PROGRAMS)
        actor.trySend(MainPageCategoryView.RECOMMENDATION)
        actor.trySend(MainPageCategoryView.PROVIDER)
        actor.trySend(MainPageCategoryView.RECORDED_PROGRAMS)
        actor.trySend(MainPageCategoryView.CONTINUE_WATCHING)
    }

    /**
     * Cancelling parentJob ends the actor coroutine and discards categories still waiting in its
     * buffer.
     */
    override fun onCleared() {
        parentJob.cancel()
        super.onCleared()
    }

    /**
     * Pairs each item with its saved playback position and a progress fraction; a null list yields
     * an empty list. The whole history is read once into a map keyed by id, and EPG,
     * recorded-program and meta-content items all look themselves up in that same map. Unlike the
     * continue-watching row, no item is filtered out by progress here.
     */
    fun getContentObjectsWithProgress(contents: List<Any>?): List<ContentWithProgress> {
        val objectsWithProgress = ArrayList<ContentWithProgress>()

        if (contents == null) {
            return objectsWithProgress
        }

        val mediaPositionsMap = HashMap<Long, MediaPositionDomain>()
        for (time in MediaPositionDomain.loadHistoryMediaPositions(context.contentResolver)) {
            mediaPositionsMap.put(time.id, time)
        }

        var mediaPosition: MediaPositionDomain?
        var progress: Float
        var contentToDisplay: Any? = null

        for (content in contents) {
            mediaPosition = null
            if (content is EPGDomain) {
                mediaPosition = mediaPositionsMap.get(content.epg.id)
            } else if (content is RecordedProgramDomain) {
                mediaPosition = mediaPositionsMap.get(content.npvrRecord.epg.id)
            } else if (content is MetaContentDomain) {
                mediaPosition = mediaPositionsMap.get(content.metaContent.id)
            }

            progress = 0f
            // Uses the same seconds-based formula as the actor; progress stays 0 without a saved
            // position or without both dates.
            if (content is EPGDomain) {
                if (mediaPosition != null) {
                    val epg = content.epg
                    if (epg.startDate != null && epg.endDate != null) {
                        val duration = (epg.endDate.time - epg.startDate.time) / 1000
                        val playPosition = mediaPosition.value - epg.startDate.time / 1000
                        progress = playPosition.toFloat() / duration.toFloat()
                    }
                }
                contentToDisplay = content
            } else if (content is RecordedProgramDomain) {
                // A recording is displayed as its program, with the window widened by decMin
                // minutes before the start and incMin minutes after the end. For a 60-minute
                // program with decMin 5 and incMin 10, the duration becomes 75 minutes, or 4500 s.
                // A position 2250 s after the widened start then gives 0.5.
                contentToDisplay = EPGDomain(content.npvrRecord.epg)
                val epg = content.npvrRecord.epg
                val decMin = content.npvrRecord.decMin

                val incMin = content.npvrRecord.incMin

                if (mediaPosition != null) {
                    if (epg.startDate != null && epg.endDate != null) {
                        val startMillis = epg.startDate.time - 60 * 1000 * decMin
                        val duration = (epg.endDate.time + 60 * 1000 * incMin) - startMillis
                        val playPosition = mediaPosition.value - startMillis / 1000
                        progress = playPosition.toFloat() / (duration / 1000).toFloat()
                    }
                }
            } else if (content is MetaContentDomain) {
                // Movies need a positive duration; otherwise progress stays 0.
                if (mediaPosition != null) {
                    if (content.metaContent.duration != null && content.metaContent.duration > 0) {
                        progress = mediaPosition.value.toFloat() / content.metaContent.duration
                    }
                }

                contentToDisplay = content
            } else {
                // Other content (a series) is shown as it is, without progress.
                contentToDisplay = content
            }

            // Items without a saved position get 0. contentToDisplay is assigned in every branch
            // above, so the !! holds.
            val value = mediaPosition?.value ?: 0L
            objectsWithProgress.add(ContentWithProgress(progress, value, contentToDisplay!!))
        }

        return objectsWithProgress
    }
}
