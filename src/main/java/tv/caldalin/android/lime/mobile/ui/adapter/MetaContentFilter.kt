/*
 * Filters a list of MetaContentDomain items against the current FilterValue inside a coroutine and
 * hands the items that pass to MoviesAdapter. setContent stores the list, and assigning filter
 * re-runs filtering over that stored list; each run cancels the previous job. A run copies filter
 * into runFilter, and isHidden and its helpers read the rating, country and year choices from that
 * copy. Year and country choices are matched as substrings of the joined filter arrays, against
 * labels read from resources.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.content.res.Resources
import android.text.TextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain

/**
 * Launches run in the supplied scope, so cancelling that scope also stops any pending filtering.
 */
class MetaContentFilter(coroutineScope: CoroutineScope, private val moviesAdapter: MoviesAdapter, private val mResources: Resources)
    : CoroutineScope by coroutineScope {


    /**
     * An item counts as new when its newDays is between 0 and 14 inclusive: 14 passes, while 15 or
     * -1 fails.
     */
    private val daysForNew = 14

    /**
     * Stays null until setContent is called, so assigning filter before then publishes nothing.
     */
    private var data: List<MetaContentDomain>? = null
    private var filteringJob: Job? = null
    /**
     * The helpers dereference this with !!, so isHidden can only be called after a run with a
     * non-null filter has set it.
     */
    private var runFilter: FilterValue? = null

    fun setContent(data: List<MetaContentDomain>) {
        this.data = data
        performFiltering(data)
    }

    private fun performFiltering(data: List<MetaContentDomain>) {
        filteringJob?.cancel()
        // With a null filter, the whole list is published unchanged and no background work is
        // done.
        filteringJob = launch {
            if (filter == null) {
                publishResults(data)
                return@launch
            }
            runFilter = filter
            // Items are tested on Dispatchers.Default and published back in the launching context.
            // If this job is cancelled by a newer run, withContext throws on resume, so the stale
            // result is never published.
            val filtereList = withContext(Dispatchers.Default) {
                val result = mutableListOf<MetaContentDomain>()
                data.forEach {
                    if (!isHidden(it)) {
                        result.add(it)
                    }
                }
                result
            }
            publishResults(filtereList)
        }
    }

    /**
     * Replaces the adapter's content wholesale with the given list.
     */
    fun publishResults(filteredResult: List<MetaContentDomain>) {
        moviesAdapter.setContent(filteredResult)
    }

    /**
     * Setting this to null republishes the full stored list.
     */
    var filter: FilterValue? = null
        set(value) {
            field = value
            data?.let {
                performFiltering(it)
            }
        }


    internal fun isHidden(filterableDomain: MetaContentDomain): Boolean {
        val kinopoiskRating = filterableDomain.kinopoiskRating
        val imdbRating = filterableDomain.imdbRating
        val rating = filterableDomain.rating
        val country = filterableDomain.country
        val year = filterableDomain.year
        // Throws if newDays is null, so every item must carry it whenever a filter is active.
        val newDays = filterableDomain.newDays!!
        return !isCorrectForFilter(kinopoiskRating, imdbRating, rating, country, year, newDays)
    }


    /**
     * An item must pass all five checks. For example, with a Kinopoisk range of [6, 8], a rating
     * of 7.5 passes, while 5 or null fails.
     */
    private fun isCorrectForFilter(kRate: Float?, idbmRate: Float?, iRate: Float?, country: String, year: String?, newDays: Int): Boolean {
        if (filter == null) return true
        // a missing or out-of-range rating still passes when the filter spans the full scale
        val kinopoiskCorrect = (kRate != null && kRate > 0 && kRate >= runFilter!!.getmKinopoiskRate()[0]
                && kRate <= runFilter!!.getmKinopoiskRate()[1])
                || (runFilter!!.getmKinopoiskRate()[0].toFloat() == 1f && runFilter!!.getmKinopoiskRate()[1].toFloat() == 10f)
        val imbdCorrect = (idbmRate != null && idbmRate > 0 && idbmRate >= runFilter!!.getmIdbmRate()[0]
                && idbmRate <= runFilter!!.getmIdbmRate()[1])
                || (runFilter!!.getmIdbmRate()[0].toFloat() == 1f && runFilter!!.getmIdbmRate()[1].toFloat() == 10f)
        val ratingCorrect = (iRate != null && iRate > 0 && iRate >= runFilter!!.getmItunesRate()[0]
                && iRate <= runFilter!!.getmItunesRate()[1])
                || (runFilter!!.getmItunesRate()[0].toFloat() == 1f && runFilter!!.getmItunesRate()[1].toFloat() == 5f)

        val countryCorrect = isCountry(country)
        val yearCorrect = isYear(year, newDays.toLong())

        return kinopoiskCorrect && imbdCorrect && ratingCorrect && countryCorrect && yearCorrect
    }


    private fun isYear(year: String?, newDays: Long): Boolean {
        // A null years choice disables the year check; otherwise an item with no year fails.
        if (runFilter!!.getmYears() == null) return true
        if (year == null) return false
        // A year that does not parse as a single number is treated as a serial range.
        return try {
            val curYear = year.toInt()
            isYearForMovie(curYear, newDays)
        } catch (e: NumberFormatException) {
            isYearForSerial(year, newDays)
        }

    }


    private fun isYearForMovie(curYear: Int, newDays: Long): Boolean {
        // filterString is the bracketed, comma-joined text of the chosen labels. A bucket is on
        // when its label, taken from the first six entries of the resource array, appears in that
        // text. With only the 90s label chosen, 1995 passes and 2001 fails. The new bucket depends
        // on newDays, not on the year.
        val filterString = runFilter!!.getmYears().contentToString()
        val yearsArray = mResources.getStringArray(R.array.filterYearsPseudonims)
        val until1980 = filterString.contains(yearsArray[0]) && curYear < 1980
        val between80s = filterString.contains(yearsArray[1]) && curYear in 1980..1989
        val between90 = filterString.contains(yearsArray[2]) && curYear in 1990..1999
        val between2000 = filterString.contains(yearsArray[3]) && curYear in 2000..2009
        val between2010 = filterString.contains(yearsArray[4]) && curYear >= 2010
        val new = filterString.contains(yearsArray[5]) && newDays in 0..daysForNew
        return until1980 || between80s || between90 || between2000 || between2010 || new

    }

    // serial years come as "start - end"
    private fun isYearForSerial(year: String, newDays: Long): Boolean {
        // A serial matches a bucket only when its start or end year falls in it; years in between
        // are not checked. With only the 90s chosen, "1985 - 2003" fails.
        val filterString = runFilter!!.getmYears().contentToString()
        val yearsArray = mResources.getStringArray(R.array.filterYearsPseudonims)

        // A start that is not a number matches no year, like a missing year; a missing or
        // non-numeric end, as in a running serial's "2015 - ", is taken as the start year.
        val yearsTokens = year.split(" - ").dropLastWhile { token -> token.isEmpty() }
                .toTypedArray()
        val startYear = yearsTokens.getOrNull(0)?.toIntOrNull() ?: return false
        val endYear: Int = yearsTokens.getOrNull(1)?.toIntOrNull() ?: startYear
        val new = filterString.contains(yearsArray[5]) && newDays in 0..daysForNew

        val between80s = filterString.contains(yearsArray[1])
                && ((startYear in 1980..1989) || (endYear in 1980..1989))
        val between90 = filterString.contains(yearsArray[2])
                && ((startYear in 1990..1999) || (endYear in 1990..1999))
        val between2000 = filterString.contains(yearsArray[3])
                && ((startYear in 2000..2009) || (endYear in 2000..2009))
        val between2010 = filterString.contains(yearsArray[4]) && (startYear >= 2010 || endYear >= 2010)
        val until1980 = filterString.contains(yearsArray[0]) && (startYear < 1980 || endYear < 1980)

        return until1980 || between80s || between90 || between2000 || between2010 || new
    }


    private fun isCountry(country: String): Boolean {
        if (runFilter!!.getmCountries() == null) return true
        // Once a countries filter is set, an item with an empty country fails.
        if (TextUtils.isEmpty(country)) return false
        val filterCountriesFullString = runFilter!!.getmCountries().contentToString()
        val filterCountry = mResources
                .getString(R.string.btn_movies_filters_ratings_country_other)
        // When the other label is chosen, a country passes only if it appears in neither synonym
        // list, and any countries chosen alongside it are ignored. Otherwise the country must
        // appear as a substring of the joined filter text.
        return if (filterCountriesFullString.contains(filterCountry)) {
            val localCountries = mResources.getStringArray(R.array.moviesFilterUsaSynonims).contentToString()
            val russianCountries = mResources.getStringArray(R.array.moviesFilterRassiaSynonims).contentToString()
            !localCountries.contains(country) && !russianCountries.contains(country)
        } else {
            filterCountriesFullString.contains(country)
        }

    }


}
