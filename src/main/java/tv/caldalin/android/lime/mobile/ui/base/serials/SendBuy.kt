/*
 * Loads the selected episode's movie on the default dispatcher, trying the database first and
 * falling back to MovieByIdLoader, then hands it to buyContent.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader

internal suspend fun BaseNewSerialFragment.loadAndBuy() {
    val movie = withContext(Dispatchers.Default) {
        // With no selected episode this throws and buyContent is never reached.
        val movieId = episodesAdapter.selectedEpisodeId() ?: throw NullPointerException()
        MovieDomain.load(mContext.contentResolver, movieId) ?: MovieByIdLoader(mContext, movieId).loadInBackground()
    }
    buyContent(movie)
}
