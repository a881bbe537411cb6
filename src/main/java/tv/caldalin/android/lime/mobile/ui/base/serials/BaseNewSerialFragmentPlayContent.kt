/*
 * Loads a movie's metadata and DRM state by id off the main thread, then hands the result to
 * setMovieParams and setDrmParams. It then starts the player with either the full film or the
 * trailer. Both setters run before startNewUrl, so the fragment's state is set before playback
 * starts.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdWithDrmLoader

internal suspend fun BaseNewSerialFragment.loadAndPlayContent(id: Long, trailer: Boolean) {
    // The blocking loader runs on Dispatchers.Default. withContext then resumes in the caller's
    // context, so the setters and the player call run there.
    val metaContentState = withContext(Dispatchers.Default) {
        MovieByIdWithDrmLoader(mContext, id).loadInBackgroundCustom()
    }

    setMovieParams(metaContentState)
    setDrmParams(metaContentState)

    if (!trailer) {
        // A null duration becomes 0 before the Long conversion, in this branch and in the trailer
        // branch.
        controlLimeMoviePlayer!!.startNewUrl(
            metaContentState.content.filmUrl,
            "",
            metaContentState.content.metaContent.id,
            metaContentState.content.logo,
            metaContentState.content.metaContent.name,
            metaContentState.content.metaContent.description,
            progress,
            isContentPurchased,
            (metaContentState.content.metaContent.duration ?: 0).toLong(),
            false,
            metaContentState.content.providerId,
            startUrlCallback
        )
    } else {
        // In the trailer path the first URL argument is empty and the trailer URL goes second.
        // False is passed where the film path passes isContentPurchased.
        controlLimeMoviePlayer!!.startNewUrl(
            "",
            metaContentState.content.trailerUrl,
            metaContentState.content.metaContent.id,
            metaContentState.content.logo,
            metaContentState.content.metaContent.name,
            metaContentState.content.metaContent.description,
            progress,
            false,
            (metaContentState.content.metaContent.duration ?: 0).toLong(),
            false,
            metaContentState.content.providerId,
            startUrlCallback
        )
    }
}
