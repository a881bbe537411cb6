/*
 * Loads one movie's details and two lists of genre-matched movies off the main thread, then
 * publishes each result to its own LiveData for observers. Every load runs in viewModelScope, so
 * it is cancelled when the view model is cleared. The list loads need a MetaContentDomain, such as
 * the one movieLiveData carries.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.loaders.async.tasks.SearchMoviesByGenresLoader
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils

class NewMovieItemViewModel : ViewModel() {

    /**
     * The application context outlives any screen, so holding it here cannot keep an activity
     * alive.
     */
    val context = BaseApp.getInstance().applicationContext

    val movieLiveData = MutableLiveData<MetaContentDomain?>()
    val recomendsLiveData = MutableLiveData<List<MetaContentDomain>?>()
    val bookmarksLiveData = MutableLiveData<List<MetaContentDomain>?>()

    fun loadMovieById(movieId: Long) {
        viewModelScope.launch {
            val contentDomain = withContext(Dispatchers.Default) {
                ContentWorker.loadDetailsFromUC(movieId, context)
            }
            // Setting value needs the main thread; withContext has returned to viewModelScope's
            // main dispatcher here, and a null result is published as is.
            movieLiveData.value = contentDomain
        }
    }

    fun loadRecomends(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            val recomends = withContext(Dispatchers.Default) {
                // genresIds is a comma-separated string, so "12,35" becomes two genre entries for
                // the search.
                val genres = ArrayUtils.listFromStringSeparatedByComma(contentDomain.genresIds)
                val searchMoviesByGenresLoader =
                    SearchMoviesByGenresLoader(context, genres, false)
                searchMoviesByGenresLoader.loadInBackgroundCustom()
            }
            recomendsLiveData.value = recomends
        }
    }

    fun loadBookmarks(contentDomain: MetaContentDomain) {
        viewModelScope.launch {
            val list = withContext(Dispatchers.Default) {
                val genres = ArrayUtils.listFromStringSeparatedByComma(contentDomain.genresIds)
                val searchMoviesByGenresLoader =
                    SearchMoviesByGenresLoader(context, genres, false)

                searchMoviesByGenresLoader.loadInBackgroundCustom()
            }
            // This runs the same genre search as loadRecomends; only the receiving LiveData
            // differs.
            bookmarksLiveData.value = list
        }
    }
}
