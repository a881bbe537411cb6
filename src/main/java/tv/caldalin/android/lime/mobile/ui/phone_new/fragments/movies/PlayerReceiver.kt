/*
 * Receiver bound to one MovieItemPlayFragment that answers two actions by reloading the film
 * through fragment.restartMovieLoader(); any other action is ignored. It reads and writes the
 * fragment's mMovieId and checks the shared LimeMoviePlayer instance.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService

/**
 * The film screen's broadcasts: the connection back (the film is loaded again unless it plays),
 * or an episode chosen to play.
 */
internal class PlayerReceiver(private val fragment: MovieItemPlayFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER -> {
                // A reconnect during playback is ignored, so a running film is not interrupted.
                if (!LimeMoviePlayer.getInstance(fragment.mContext).isPlaying) {
                    fragment.restartMovieLoader()
                }
            }
            BaseSerialSeasonsAndSeriesFragment.EVENT_PLAY_NEW_CONTENT_RECEIVER -> {
                // The id is replaced before the restart; when the extra is missing, the current id
                // is kept and the same film is loaded again.
                fragment.mMovieId = intent.getLongExtra(BaseSerialSeasonsAndSeriesFragment.EXTRA_CONTENT_ID, fragment.mMovieId)
                fragment.restartMovieLoader()
            }
        }
    }
}
