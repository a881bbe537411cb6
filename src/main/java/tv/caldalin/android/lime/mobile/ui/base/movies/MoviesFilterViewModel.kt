/*
 * Backs a movie filter screen with five selection fields: genre, country, provider, rubric and
 * year. Each list loader fills its dictionary map once, asks metaDictionaryDAO.filter which ids
 * remain given the other selections, turns those ids into items, marks the selected ones, and
 * posts the list from an IO coroutine. The genre, country and provider setters reload the other
 * three dictionary lists. Every change also emits on filtersChangedLiveData. The maps and
 * selection fields are shared by all loader coroutines.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryDomain
import tv.caldalin.android.lime.mobile.model.GenreItem
import tv.caldalin.android.sdk.sdp.dao.MetaDictionaryDAO
import tv.caldalin.android.sdk.sdp.objects.Dictionary
import tv.caldalin.android.sdk.sdp.objects.MetaContentType
import tv.caldalin.android.sdk.sdp.objects.YearRange

class MoviesFilterViewModel : ViewModel() {

	val context: Context = BaseApp.getInstance().applicationContext
	var selectedGenreIds: List<Long>? = null
	var selectedCountryIds: List<Long>? = null
	var selectedProviderIds: List<Long>? = null
	var selectedRubricIds: List<Long>? = null
	/**
	 * Every assignment, including null, emits on filtersChangedLiveData through setValue, so this
	 * property must be assigned on the main thread.
	 */
	var selectedYears: List<String>? = null
		set(value) {
			field = value
			filtersChangedLiveData.value = true
		}

	/**
	 * The non-null assertion throws during construction if MetaDataManager has no DAO factory yet.
	 */
	var metaDictionaryDAO = MetaDataManager.factoryDAO!!.metaDictionaryDAO as MetaDictionaryDAO
	/**
	 * These maps are filled only while empty. An empty source result therefore leaves a map empty,
	 * and the next load fetches again.
	 */
	val dictionariesGenresMap: HashMap<Long, GenreItem> = HashMap()
	val dictionaryCountryMap: HashMap<Long, Dictionary> = HashMap()
	val dictionaryRubricMap: HashMap<Long, Dictionary> = HashMap()
	val dictionaryContentProviderMap: HashMap<Long, Dictionary> = HashMap()

	var metaContentType: String = MetaContentType.video.toString()
	/**
	 * This is read once at construction and falls back to 0 when the current profile has no access
	 * level.
	 */
	var accessLevelId: Long = DataCache.getInst().curProfile.currentAccessLevelId ?: 0L

	val genreListLiveData: MutableLiveData<List<GenreItem>> = MutableLiveData()
	val countryListLiveData: MutableLiveData<List<DictionarySelectableItem>> = MutableLiveData()
	val rubricListLiveData: MutableLiveData<List<DictionarySelectableItem>> = MutableLiveData()
	val providerListLiveData: MutableLiveData<List<DictionarySelectableItem>> = MutableLiveData()
	val yearRangeListLiveData: MutableLiveData<List<YearRange>> = MutableLiveData()

	/**
	 * Only true is ever emitted here. Observers react to each emission, not to the value.
	 */
	val filtersChangedLiveData: MutableLiveData<Boolean> = MutableLiveData()


	/**
	 * The coroutine runs on the main dispatcher. It assigns the selection before starting the
	 * reloads, so the IO loaders read the new ids. The changed flag is set before the reloaded
	 * lists are posted.
	 */
	fun setSelectedGenreIds(value: List<Long>?, reloadFilters: Boolean) {
		viewModelScope.launch {
			selectedGenreIds = value
			if (reloadFilters) {
				loadCountries()
				loadProviders()
				loadRubrics()
			}
			filtersChangedLiveData.value = true
		}
	}


	fun setSelectedProviderIds(value: List<Long>?, reloadFilters: Boolean) {
		viewModelScope.launch {
			selectedProviderIds = value
			if (reloadFilters) {
				loadGenres()
				loadCountries()
				loadRubrics()
			}
			filtersChangedLiveData.value = true
		}
	}


	fun setSelectedCountryIds(value: List<Long>?, reloadFilters: Boolean) {
		viewModelScope.launch {
			selectedCountryIds = value
			if (reloadFilters) {
				loadGenres()
				loadProviders()
				loadRubrics()
			}
			filtersChangedLiveData.value = true
		}
	}


	/**
	 * selectedYears' setter already emits, so a reset emits on filtersChangedLiveData twice. It
	 * reloads all five lists, including years.
	 */
	fun resetFilters() {
		selectedGenreIds = null
		selectedCountryIds = null
		selectedProviderIds = null
		selectedRubricIds = null
		selectedYears = null

		loadGenres()
		loadCountries()
		loadRubrics()
		loadProviders()
		loadYears()
		filtersChangedLiveData.value = true
	}

	/**
	 * Example: the DAO returns [1, 3, 5], all present in the map, and selectedGenreIds is [3, 7].
	 * The result is [all, 1, 3, 5] with only 3 marked, and the all-genres item unselected. If the
	 * selection were [9], nothing matches and the all-genres item is selected.
	 */
	suspend fun _loadGenres(): List<GenreItem> {
		if (dictionariesGenresMap.isEmpty()) {
			ContentWorker.getGenres(context).forEach {
				dictionariesGenresMap[it.genre.id] = GenreItem(it.genre.id, it.genre.name, it.genre.externalId, false)
			}
		}
		// The arguments are the dimension name, then genre, rubric, country and provider ids as
		// comma-joined strings. The list's own dimension gets null, so its current selection does
		// not narrow its own choices.
		val genreIdsFiltered = metaDictionaryDAO.filter(
			"genre",
			null,
			selectedRubricIds?.joinToString(","),
			selectedCountryIds?.joinToString(","),
			selectedProviderIds?.joinToString(","),
			accessLevelId,
			metaContentType
		)
		// The result keeps the DAO order, and ids missing from the map are dropped.
		val genres: MutableList<GenreItem> = ArrayList();
		genreIdsFiltered.forEach { it ->
			if (dictionariesGenresMap.containsKey(it)) {
				// A new GenreItem is built so that setting isSelected below never changes the
				// cached entry in dictionariesGenresMap.
				genres.add(dictionariesGenresMap[it]!!.let {
					GenreItem(it.id, it.name, it.externalId, it.isSelected)
				})
			}
		}

		val checkedGenreIds: MutableList<Long> = mutableListOf()
		var isGenresSelected = false
		selectedGenreIds?.let { selectedGenreIds ->
			if (selectedGenreIds.isNotEmpty()) {
				genres.forEach { genre ->
					for (id in selectedGenreIds) {
						if (id == genre.id) {
							genre.isSelected = true
							checkedGenreIds.add(id)
							isGenresSelected = true
							break
						}
					}
				}
			}
		}
		// The "all genres" entry is selected only when no concrete genre is selected
		val genreAll = ContentWorkerMoviesUtils.getAllGenresItem(context)
		genreAll.isSelected = !isGenresSelected
		// The all-genres item is inserted at index 0 after marking, so it always heads the list.
		genres.add(0, genreAll)
		return genres
	}

	/**
	 * postValue is used because this runs off the main thread. Overlapping loads can finish in any
	 * order, and the last post wins.
	 */
	fun loadGenres() {
		viewModelScope.launch(Dispatchers.IO) {
			genreListLiveData.postValue(_loadGenres())
		}
	}

	/**
	 * This follows the same steps as _loadGenres but has no all-countries item. Countries whose
	 * dictionary id is null are listed but can never be marked selected.
	 */
	suspend fun _loadCountries(): List<DictionarySelectableItem> {
		if (dictionaryCountryMap.isEmpty()) {
			ContentWorker.getMetaCountries(context).forEach {
				dictionaryCountryMap[it.metaCountries.id] = it.metaCountries
			}
		}

		// Null is passed in the country position so that the selected countries do not narrow the
		// country list itself.
		val countriesIdsFiltered = metaDictionaryDAO.filter(
			"country",
			selectedGenreIds?.joinToString(","),
			selectedRubricIds?.joinToString(","),
			null,
			selectedProviderIds?.joinToString(","),
			accessLevelId,
			metaContentType
		)
		val countries: MutableList<DictionarySelectableItem> = mutableListOf();
		countriesIdsFiltered.forEach {
			if (dictionaryCountryMap.containsKey(it)) {
				countries.add(DictionarySelectableItem(dictionaryCountryMap[it]!!))
			}
		}
		val checkedCountryIds: MutableList<Long> = mutableListOf()
		selectedCountryIds?.let { selectedCountryIds ->
			if (selectedCountryIds.isNotEmpty()) {
				countries.forEach { country ->
					country.dictionary.id?.let {
						for (id in selectedCountryIds) {
							if (id == it) {
								country.isSelected = true
								checkedCountryIds.add(id)
								break
							}
						}
					}
				}
			}
		}
		return countries
	}


	fun loadCountries() {
		viewModelScope.launch(Dispatchers.IO) {
			countryListLiveData.postValue(_loadCountries())
		}
	}

	suspend fun _loadRubrics(): List<DictionarySelectableItem> {
		if (dictionaryRubricMap.isEmpty()) {
			// Rubrics come from the content resolver rather than ContentWorker. A null result
			// leaves the map empty for a retry on the next load.
			val rubricsDomainList = MetaRubricsDictionaryDomain.loadByRubricsDictionary(context.contentResolver)
			rubricsDomainList?.let { list ->
				list.forEach { metaRubricsDictionaryDomain ->
					dictionaryRubricMap[metaRubricsDictionaryDomain.metaDictionary.id] =
						metaRubricsDictionaryDomain.metaDictionary
				}
			}
		}
		// The rubric position, the second id argument, is null here. Genre, country and provider
		// selections narrow the list.
		val rubricIdsFiltered = metaDictionaryDAO.filter(
			"rubric",
			selectedGenreIds?.joinToString(","),
			null,
			selectedCountryIds?.joinToString(","),
			selectedProviderIds?.joinToString(","),
			accessLevelId,
			metaContentType
		)
		val rubrics: MutableList<DictionarySelectableItem> = mutableListOf();
		rubricIdsFiltered.forEach {
			if (dictionaryRubricMap.containsKey(it)) {
				rubrics.add(DictionarySelectableItem(dictionaryRubricMap[it]!!))
			}
		}
		val selectedRubricsIds: MutableList<Long> = mutableListOf()
		selectedRubricIds?.let { selectedRubricIds ->
			if (selectedRubricIds.isNotEmpty()) {
				rubrics.forEach { rubric ->
					rubric.dictionary.id?.let {
						for (id in selectedRubricIds) {
							if (id == it) {
								rubric.isSelected = true
								selectedRubricsIds.add(id)
								break
							}
						}
					}
				}
			}
		}
		return rubrics
	}

	fun loadRubrics() {
		viewModelScope.launch(Dispatchers.IO) {
			rubricListLiveData.postValue(_loadRubrics())
		}
	}

	/**
	 * This follows the same steps as the country list. Providers are keyed by their dictionary id,
	 * and ones with a null id are never marked.
	 */
	suspend fun _loadProviders(): List<DictionarySelectableItem> {
		if (dictionaryContentProviderMap.isEmpty()) {
			ContentWorker.loadContentProvidersFromUC(context).forEach {
				dictionaryContentProviderMap[it.id] = it
			}
		}
		// The provider position, the last id argument, is null, so only genre, rubric and country
		// selections narrow this list.
		val providerIdsFiltered = metaDictionaryDAO.filter(
			"provider",
			selectedGenreIds?.joinToString(","),
			selectedRubricIds?.joinToString(","),
			selectedCountryIds?.joinToString(","),
			null,
			accessLevelId,
			metaContentType
		)
		val providers: MutableList<DictionarySelectableItem> = mutableListOf();
		providerIdsFiltered.forEach {
			if (dictionaryContentProviderMap.containsKey(it)) {
				providers.add(DictionarySelectableItem(dictionaryContentProviderMap[it]!!))
			}
		}
		val checkedProviderIds: MutableList<Long> = mutableListOf()
		selectedProviderIds?.let { selectedProviderIds ->
			if (selectedProviderIds.isNotEmpty()) {
				providers.forEach { provider ->
					provider.dictionary.id?.let {
						for (id in selectedProviderIds) {
							if (id == it) {
								provider.isSelected = true
								checkedProviderIds.add(id)
								break
							}
						}
					}
				}
			}
		}
		return providers
	}

	fun loadProviders() {
		viewModelScope.launch(Dispatchers.IO) {
			providerListLiveData.postValue(_loadProviders())
		}
	}

	/**
	 * Year ranges are fetched on every call and are not narrowed by any selection, so no cache or
	 * DAO filter applies.
	 */
	fun loadYears() {
		viewModelScope.launch(Dispatchers.IO) {
			yearRangeListLiveData.postValue(_loadYears())
		}
	}

	suspend fun _loadYears(): List<YearRange> {
		return ContentWorker.loadYearRangeList(context)
	}
}
