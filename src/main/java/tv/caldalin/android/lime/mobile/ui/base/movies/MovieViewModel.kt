/*
 * Loads content page by page for a filter and publishes it through filmsLiveData.
 * loadFilmsByFilter queues each request behind the previous one, then stores the filter,
 * new-filter flag and start position that _loadByFilter reads. _loadByFilter can ask the backend
 * for a page of ids, which it adds to an id list that grows across pages. It then reads the
 * matching rows from the database and posts them in backend order.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class MovieViewModel : ViewModel(), CoroutineScope {
    /**
     * Parent of every coroutine launched here; cancelling it in onCleared stops any load still
     * running.
     */
    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    val baseApp: BaseApp = BaseApp.getInstance()
    lateinit var filterValue: FilterValue
    var isNewFilter: Boolean = false
    var metaContentType: String = MetaContentType.video.toString()
    private var lastViewdPosition = 0

    val filmsLiveData = MutableLiveData<List<MetaContentDomain>>()
    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    private var loadJob: Job? = null

    fun loadFilmsByFilter(fromPosition: Int, filterValue: FilterValue, isNewFilter: Boolean) {
        val previousJob = loadJob
        loadJob = launch {
            // Waiting for the earlier load keeps loads in call order, so shared fields and the id
            // list are never written by two loads at once.
            previousJob?.join()
            this@MovieViewModel.filterValue = filterValue
            this@MovieViewModel.isNewFilter = isNewFilter
            // Position after the last one shown: fromPosition 0 starts at 0, and fromPosition 39
            // starts at 40, asking for items 40 to 80.
            lastViewdPosition = if (fromPosition == 0) 0 else fromPosition + 1
            _loadByFilter()
        }

    }

    var shouldLoadNewData: Boolean = true
        get() = field

    private val pageSize = 40

    var listMetaContentsIdsFromBackend: ArrayList<Long> = arrayListOf<Long>(0)
    suspend fun _loadByFilter() {
        if (isNewFilter) {
            // A new filter discards the ids collected for earlier pages.
            listMetaContentsIdsFromBackend = arrayListOf<Long>(0)
        }
        var movies: List<MetaContentDomain>? = null
        try {
            if (PreferenceUtils.getBoolean("key_app_is_load_vod", false)) {
                val list = ContentWorker.loadMetaContentByFilter(
                    baseApp,
                    metaContentType,
                    lastViewdPosition,
                    lastViewdPosition + pageSize,
                    filterValue
                )
                if (list != null) {
                    listMetaContentsIdsFromBackend.addAll(list.map { it.id })
                    // distinct keeps first occurrences in order: [0, 5, 7] plus [7, 9] gives [0,
                    // 5, 7, 9].
                    listMetaContentsIdsFromBackend =
                        ArrayList(listMetaContentsIdsFromBackend.distinct())
                }
            }
            // Runs even when the backend is skipped, reading rows for the ids already collected.
            movies = getMoviesFromDatabase(listMetaContentsIdsFromBackend)
        } catch (t: Throwable) {
            t.printStackTrace()
            shouldLoadNewData = true
            // The list stays as it was; posting it again lets the screen hide its loading block.
            filmsLiveData.postValue(filmsLiveData.value ?: emptyList())
            return
        }
        // Only the first page records whether any movie was found.
        if (lastViewdPosition == 0) PreferenceUtils.putBoolean(
            "key_server_have_movie",
            movies?.isNotEmpty() == true
        )

        val hashMapFromDB = hashMapOf<Long, MetaContentDomain>()
        movies?.forEach {
            val id = it.metaContent.id
            hashMapFromDB[id] = it
        }

        // Keep the order in which the backend returned the ids
        val movieListSorted = mutableListOf<MetaContentDomain>()
        if (hashMapFromDB.isNotEmpty())
            // Walks the backend ids so the posted list follows backend order; ids with no database
            // row are dropped.
            listMetaContentsIdsFromBackend.forEach {
                val metContent = hashMapFromDB[it]
                if (metContent != null)
                    movieListSorted.add(metContent)
            }

        filmsLiveData.postValue(movieListSorted)
        shouldLoadNewData = true
    }


    private fun getMoviesFromDatabase(contentIds: List<Long>): List<MetaContentDomain> {
        return ContentWorker.getMetContentListByIds(baseApp, contentIds)
    }

}
