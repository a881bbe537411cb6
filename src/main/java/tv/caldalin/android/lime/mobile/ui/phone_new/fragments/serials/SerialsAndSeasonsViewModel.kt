/*
 * Loads a serial's seasons and the episodes of the chosen season off the main thread and publishes
 * them through LiveData. Every load runs as a coroutine under one parent job, so clearing the view
 * model cancels all work still running. selectSeason records the latest requested season and drops
 * any result for a season that was replaced meanwhile.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.loaders.async.SerialSeasonsLoader
import tv.caldalin.android.lime.mobile.loaders.async.SeriesBySeasonSaveLoader

class SerialsAndSeasonsViewModel : ViewModel(), CoroutineScope {

    /**
     * The getter reads parentJob on each access, so the property's later declaration is not a
     * problem. Launches run on the Default pool.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Default + parentJob

    /**
     * Uses the application instance, so the view model holds no Activity context.
     */
    val mContext: Context = BaseApp.getInstance()
    private val parentJob = Job()

    val serial = MutableLiveData<MetaContentDomain>()
    val seasons = MutableLiveData<List<SerialSeasonDomain>>()
    val seriesForSelectedSeason = MutableLiveData<List<MetaContentDomain>>()

    /**
     * Volatile because it is written by the caller's thread and read inside coroutines on Default
     * workers.
     */
    @Volatile
    var lastSelectedSeasonId: Long? = null

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    fun getSerialData(mSerialId: Long) = launch {

        val list = SerialSeasonsLoader(mContext, mSerialId).loadInBackgroundCustom()
        // postValue is used because this runs off the main thread.
        seasons.postValue(list)

    }

    fun selectSeason(seasonId: Long): Job {

        lastSelectedSeasonId = seasonId

        return launch {
            val list = SeriesBySeasonSaveLoader(mContext, seasonId).loadInBackgroundCustom()
            // If selectSeason(1) is followed by selectSeason(2) and season 1's load finishes last,
            // the id is now 2, so season 1's list is discarded.
            if (lastSelectedSeasonId == seasonId) {
                seriesForSelectedSeason.postValue(list)
            }
        }

    }

}
