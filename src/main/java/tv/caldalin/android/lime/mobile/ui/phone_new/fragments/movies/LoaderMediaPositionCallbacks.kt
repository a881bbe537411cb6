/*
 * Builds the loader that reads the saved positions of the film in fragment.mMovieId, then turns
 * its result into a single fragment.restartMovieLoader() call. That call comes either at once or
 * after the user answers a two-button dialog, and it is skipped only when the fragment is no
 * longer added. Only the first entry's value is used. The "yes" answer also writes the position
 * into fragment.mMovieProgress before the reload, so the film starts from there.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.sdk.internal.utils.DateUtils

/**
 * Where the film was stopped: from more than 10 seconds in, the user is asked whether to go on
 * from there; then the film is loaded to play from the chosen place.
 */
internal class LoaderMediaPositionCallbacks(private val fragment: MovieItemPlayFragment) :
    LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<MediaPositionDomain>> {
        // The loader is built from the fragment's current mMovieId, so the id must be set before
        // this loader is started.
        return MediaPositionsLoader(fragment.mContext, fragment.mMovieId)
    }

    override fun onLoadFinished(loader: Loader<List<MediaPositionDomain>>, data: List<MediaPositionDomain>) {
        // The loader is destroyed before any other step, even for a detached fragment, so a later
        // start under the same id runs a fresh query rather than delivering this result again.
        fragment.mContext.supportLoaderManager.destroyLoader(fragment.ID_LOADER_MEDIA_POSITION)
        // getString and the dialog below need an attached fragment.
        if (!fragment.isAdded) {
            return
        }
        // An empty list counts as position 0, which plays from the beginning without asking.
        val position = data.firstOrNull()?.value ?: 0L
        // The value is treated as seconds: 10 loads the film at once, while 11 shows the dialog.
        if (position <= 10) {
            fragment.restartMovieLoader()
            return
        }
        fragment.mContext.showMessageDialog(AlertDialogFragment.newInstanceTwoButtons(
            fragment.getString(R.string.dialog_title_alert),
            fragment.getString(R.string.dialog_text_play_from_saved_pos, DateUtils.formatHoursMinutesSecondsRelative(position)),
            object : ADialog.ABtnListener() {
                override fun doOkClick() {
                    // Seconds to milliseconds, e.g. 95 becomes 95000.
                    fragment.mMovieProgress = (position * 1000).toInt()
                    fragment.restartMovieLoader()
                }

                override fun doCancelClick() {
                    // "No, from the beginning" leaves mMovieProgress as it was and reloads.
                    fragment.restartMovieLoader()
                }

                override fun doCloseClick() {
                    // Closing the dialog without a button acts like "no".
                    fragment.restartMovieLoader()
                }
            }, fragment.getString(R.string.btn_yes), fragment.getString(R.string.btn_no_from_beginning)))
    }

    /**
     * No data from the loader is kept, so there is nothing to clear.
     */
    override fun onLoaderReset(loader: Loader<List<MediaPositionDomain>>) {}
}
