/*
 * Backs a serial detail screen: it loads the serial, its seasons, episodes, genre-based lists and
 * playback positions, and publishes each result through its own LiveData. Each loader launches in
 * viewModelScope, does the blocking work on Dispatchers.Default, and writes the LiveData back on
 * the main thread. loadSerialById fills purchaseOffers, contentPurchases and serviceMap, and the
 * purchase logic reads those later, so it has to complete before loadEpisodes or loadEpisode run.
 * purchaseOffersMap and isPurchasedMap cache results per episode, and nothing in this class clears
 * them.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.loaders.async.SerialSeasonsLoader
import tv.caldalin.android.lime.mobile.loaders.async.SeriesBySeasonSaveLoader
import tv.caldalin.android.lime.mobile.loaders.async.tasks.SearchMoviesByGenresLoader
import tv.caldalin.android.lime.mobile.model.CostAndDescription
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer
import tv.caldalin.android.sdk.sdp.objects.Service

class NewSerialViewModel  : ViewModel() {

    val context = BaseApp.getInstance().applicationContext


    /**
     * Set by loadSerialById. getPurchaseOffers uses it as the fallback content id, and it stays 0
     * until then.
     */
    var serialId: Long = 0

    val serialLiveData = MutableLiveData<MetaContentDomain>()

    val seasonsLiveData = MutableLiveData<List<SerialSeasonDomain>>()

    val episodesLiveData = MutableLiveData<List<MetaContentDomain>>()

    val bookmarksLiveData = MutableLiveData<List<MetaContentDomain>>()

    val recomendsLiveData = MutableLiveData<List<MetaContentDomain>>()

    val costAndDescriptionListLiveData = MutableLiveData<List<CostAndDescription>>()

    val mediaPositionListLiveData = MutableLiveData<List<MediaPositionDomain>>()

    var episodeLoadedLiveData = MutableLiveData<MetaContentDomain>()

    var episodeDescriptionLiveData = MutableLiveData<String>()

    /**
     * -1 until loadEpisodes records a season; a finished load compares against it so stale results
     * are dropped.
     */
    var selectedSeasonId: Long = -1

    var progressBarLiveData = MutableLiveData<Boolean>()

    var errorLiveData = MutableLiveData<String>()

    var purchaseOffers: List<PurchaseOffer> = emptyList()
    /**
     * Null until the background block of loadSerialById assigns it. getContentPurchase
     * dereferences it with !!, so it throws before then.
     */
    var contentPurchases: List<PurchaseAvailable>? = null

    /**
     * Keyed by service id. Offers whose serviceId is missing here produce no CostAndDescription
     * entry.
     */
    var serviceMap: Map<Long, Service> = emptyMap()

    /**
     * Per-episode cache of the offers chosen by getPurchaseOffers: the episode's own offers, or
     * the serial-level ones.
     */
    var purchaseOffersMap = HashMap<Long, List<PurchaseOffer>>()
    /**
     * Per-episode purchase state filled by setIsPurchasedMap. An absent key means the state has
     * not been computed yet.
     */
    var isPurchasedMap = HashMap<Long, Boolean>()


    fun loadSerialById(serialId: Long) {
        this.serialId = serialId

        viewModelScope.launch {
            progressBarLiveData.value = true
            // The four loads run one after another in a single background block, and there is no
            // try/catch. The serial details only reach serialLiveData after the offers, purchases
            // and services have also been fetched.
            val result = withContext(Dispatchers.Default) {
                val data = ContentWorker.loadDetailsFromUC(serialId, context)
                purchaseOffers = ContentWorker.loadPurchaseOffers(serialId, true)
                contentPurchases = ContentWorker.loadPurchasedAvailable()
                serviceMap = ContentWorker.loadServices(context)
                data
            }
            serialLiveData.value = result
            progressBarLiveData.value = false
        }
    }

    fun loadSeasons(serialId: Long) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.Default) {
                try {
                    SerialSeasonsLoader(context, serialId).loadInBackgroundCustom()
                } catch (e: Exception) {
                    // postValue is used because this runs off the main thread. The empty list is
                    // still published, so observers receive a value even on failure.
                    errorLiveData.postValue(e.message)
                    emptyList<SerialSeasonDomain>()
                }
            }
            seasonsLiveData.value = result
        }
    }

    fun loadEpisodes(seasonId: Long) {
        selectedSeasonId = seasonId
        viewModelScope.launch {
            val result = withContext(Dispatchers.Default) {
                try {
                    SeriesBySeasonSaveLoader(context, seasonId).loadInBackgroundCustom()
                } catch (e: Exception) {
                    errorLiveData.postValue(e.message)
                    emptyList<MetaContentDomain>()
                }
            }
            // A season chosen meanwhile wins: the episodes of an earlier choice are dropped.
            if (seasonId != selectedSeasonId) return@launch
            // Purchase state is computed for every episode before the list is published, so
            // isPurchased returns non-null for any episode an observer renders.
            result.forEach { metaContentDomain ->
                setIsPurchasedMap(metaContentDomain.metaContent.id, serialId)
            }
            episodesLiveData.value = result
        }

    }

    fun loadBookmarks(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.Default) {
                try {
                    val genres =
                        ArrayUtils.listFromStringSeparatedByComma(contentDomain.genresIds)
                    // The only difference from loadRecomends is the third argument: false here,
                    // and the content's isSerial flag there.
                    SearchMoviesByGenresLoader(context, genres, false).loadInBackgroundCustom()
                } catch (e: Exception) {
                    errorLiveData.postValue(e.message)
                    emptyList<MetaContentDomain>()
                }
            }
            bookmarksLiveData.value = result
        }
    }


    fun loadRecomends(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.Default) {
                try {
                    val genres =
                        ArrayUtils.listFromStringSeparatedByComma(contentDomain.genresIds)
                    SearchMoviesByGenresLoader(context, genres, contentDomain.isSerial).loadInBackgroundCustom()
                } catch (e: Exception) {
                    errorLiveData.postValue(e.message)
                    emptyList<MetaContentDomain>()
                }
            }
            recomendsLiveData.value = result
        }
    }

    fun loadEpisode(episode: MetaContentDomain) {
        viewModelScope.launch {
            // Runs on the main thread before the background load. It reads the purchase fields
            // synchronously and sets costAndDescriptionListLiveData.value directly, which needs
            // the main thread.
            getCostAndDescriptionEpisode(episode)
            val data = withContext(Dispatchers.Default) {
                val data = ContentWorker.loadDetailsFromUC(episode.metaContent.id, context)
                // Posted from the background thread, so observers may see the description before
                // or after episodeLoadedLiveData updates.
                episodeDescriptionLiveData.postValue(ContentWorker.loadDescriptionFromUC(episode.metaContent.id))
                data
            }
            episodeLoadedLiveData.value = data
        }
    }

    /**
     * Builds the price list for one episode. When offers exist, each offer whose service is known
     * gives one entry. For example, with two offers where only one serviceId is in serviceMap, the
     * result has one entry. When there are no offers at all, the list holds a single purchase-only
     * entry if the episode was bought, or is empty.
     */
    internal fun getCostAndDescriptionEpisode(episode: MetaContentDomain) {
        val costAndDescriptionList = ArrayList<CostAndDescription>()
        var search = episode.metaContent.id
        val contentPurchase = getContentPurchase(search)
        if (purchaseOffers.isNotEmpty()) {
            getPurchaseOffers(purchaseOffers, episode.metaContent.id).forEach { offer ->
                if (serviceMap.containsKey(offer!!.serviceId)) {
                    val costAndDescription = CostAndDescription()
                    // Null offer fields fall back to "" or 0, so CostAndDescription never receives
                    // nulls from these properties.
                    costAndDescription.type = offer.type ?: ""
                    costAndDescription.cost = offer.price ?: 0
                    costAndDescription.purchaseOfferId = offer.id ?: 0
                    costAndDescription.serviceId = offer.serviceId ?: 0
                    costAndDescription.subscribeOptionsId = offer.subscribeOptionsId ?: 0
                    costAndDescription.isActive = offer.isActive
                    costAndDescription.purchaseAvailable = contentPurchase
                    costAndDescription.metaContentDomain = episode
                    costAndDescriptionList.add(costAndDescription)
                }
            }
        } else {
            if(contentPurchase != null) {
                val costAndDescription = CostAndDescription()
                costAndDescription.purchaseAvailable = contentPurchase
                costAndDescription.metaContentDomain = episode
                costAndDescriptionList.add(costAndDescription)
            }
        }
        costAndDescriptionListLiveData.value = costAndDescriptionList
    }

    private fun getContentPurchase(contentId: Long): PurchaseAvailable? {
        // Linear scan that returns the first purchase whose id equals the content id.
        for (purchaseAvailable in contentPurchases!!) {
            if (purchaseAvailable.id == contentId) {
                return purchaseAvailable
            }
        }
        return null
    }

    private fun getPurchaseOffers(
        purchaseOffers: List<PurchaseOffer>?,
        mediaItemID: Long
    ): List<PurchaseOffer> {
        if (purchaseOffers == null) {
            return emptyList()
        }

        // A cached list is returned as is, even if purchaseOffers has been reloaded since it was
        // computed.
        purchaseOffersMap[mediaItemID]?.let {
            return it
        }

        val filteredOffers = purchaseOffers.filter {
            it?.content?.contentId == mediaItemID
        }

        // Fall back to offers made for the whole serial when the episode has none of its own
        return if (filteredOffers.isEmpty()) {
            val offersList = purchaseOffers.filter {
                it?.content?.contentId == serialId
            }

            purchaseOffersMap[mediaItemID] = offersList

            offersList

        } else {
            purchaseOffersMap[mediaItemID] = filteredOffers

            filteredOffers
        }

    }

    /**
     * Returns null for episodes that setIsPurchasedMap has not processed yet, as opposed to false.
     */
    fun isPurchased(episodeId: Long): Boolean? {
        val isPurchased = isPurchasedMap[episodeId]
        return isPurchased
    }

    /**
     * Computes the state only once per episode. Any active offer marks it purchased. Otherwise a
     * matching purchase counts only if it has no end time or its end time is still in the future.
     * For example, an endTime 1000 ms after now gives true, while one already passed gives false.
     * With no purchase at all, false is stored.
     */
    internal fun setIsPurchasedMap(episodeId: Long, serialId: Long) {
        val isPurchased = isPurchasedMap[episodeId]
        var isPurchase = false
        if (isPurchased == null) {
            for (po in getPurchaseOffers(purchaseOffers, episodeId)) {
                if (po!!.isActive) {
                    isPurchasedMap[episodeId] = true
                    return
                }
            }
            // Both values are epoch milliseconds, so curTime < endTime means the purchase has not
            // expired.
            val curTime = Date().time
            val purchase = getContentPurchase(episodeId)
            if(purchase != null) {
                val endTime = purchase.endTime?.time
                if (endTime == null || curTime < endTime) {
                    isPurchase = true
                }
            }
            isPurchasedMap[episodeId] = isPurchase
        }
    }

    /**
     * A null id starts no load and leaves every LiveData untouched.
     */
    fun loadMediapositions(id: Long?) {

        id?.let {
            viewModelScope.launch {
                val result = withContext(Dispatchers.Default) {
                    try {
                        MediaPositionsLoader(context, it).loadInBackgroundCustom()
                    } catch (e: Exception) {
                        errorLiveData.postValue(e.message)
                        emptyList<MediaPositionDomain>()
                    }
                }
                mediaPositionListLiveData.value = result
            }
        }
    }


}
