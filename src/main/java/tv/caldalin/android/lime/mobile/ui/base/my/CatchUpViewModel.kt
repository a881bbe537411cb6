package tv.caldalin.android.lime.mobile.ui.base.my

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.CatchUpProgramDomain

class CatchUpViewModel : ViewModel(), CoroutineScope {

    private val parentJob = Job()

    val epgLiveData = MutableLiveData<List<CatchUpProgramDomain>>()


    var shouldLoadNewData: Boolean = true

    private val pageSize = 40

    private val context: Context = BaseApp.getInstance().applicationContext

    private val loadedProgramsMap = LinkedHashMap<Long, CatchUpProgramDomain>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + parentJob

    override fun onCleared() {
        super.onCleared()
        // Cancels any load still running once the view model is gone.
        parentJob.cancel()
    }

    private var lastViewdPosition = 0

    //predavan kao argument last visible position jer taj item u recycler view-u servisu smatramo prvim prikazancim
    //u slucaju da je fromPosition = 0 (chunk za load je od pozicije fromPosition = 0 do fromPosition + pageSize-1
    // ako je to negdje u response-u sa fromPosition + 1 do fromPosition + pageSize uzimamo samo pageSize itema
    fun loadCatchUpEpgs(fromPosition: Int) {

        if (shouldLoadNewData) {

            // This acts as a gate: further calls are ignored until load() sets the flag back at
            // its end.
            shouldLoadNewData = false
            // Example: fromPosition 10 gives lastViewdPosition 11, so the page asked for spans 11
            // to 51.
            lastViewdPosition = if (fromPosition == 0) fromPosition else fromPosition + 1

            launch {
                load()
            }
        }
    }

    suspend fun load() {
        var programs = loadedProgramsMap.values.toList()
        // Fetch only when the cache cannot cover the wanted page, e.g. 40 cached and position 11
        // gives 40 < 51, so it fetches.
        if (programs.size < lastViewdPosition + pageSize) {
            try {
                loadCatchUpEpgs(context)
                programs = loadedProgramsMap.values.toList()

            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        val now = Date().time
        //filterujemo da ne prikazujemo programe u buducnosti
        val programsTill = programs.filter { now >= it.startTime() }
        // postValue, because this runs on Dispatchers.Default and not on the main thread.
        epgLiveData.postValue(programsTill)
        shouldLoadNewData = true
    }

    private fun loadCatchUpEpgs(context: Context) {
        val epgDAO = MetaDataManager.factoryDAO!!.catchUpDAO

        try {

            val epgs =
                epgDAO.list(lastViewdPosition, lastViewdPosition + pageSize, Date().time / 1000 + 86400)
            for (epg in epgs) {
                val programDomain = CatchUpProgramDomain(epg)
                // Keyed by id, so overlapping pages overwrite entries instead of adding
                // duplicates.
                loadedProgramsMap[epg.id] = programDomain
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
