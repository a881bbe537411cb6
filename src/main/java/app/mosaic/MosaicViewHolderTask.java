/*
 * Runnable for one mosaic tile: mode 0 binds the holder, and any other mode starts playback in the
 * tile. Starting playback first cancels the pending focusRunnable on the adapter's handler. Then,
 * only if the tile has a PlayerView, it shows that view, hands it to the application as player
 * view and resumes the tile's channel from its bookmark.
 */
package app.mosaic;

import android.view.View;

import androidx.media3.ui.PlayerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mosaic.MosaicChannelsAdapter;
import com.torteria.tvbox.models.PlayableItemDataModel;

public final class MosaicViewHolderTask implements Runnable {
    public final int mode;
    public final MosaicChannelsAdapter.MosaicChannelsViewHolder holder;

    public MosaicViewHolderTask(MosaicChannelsAdapter.MosaicChannelsViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.holder.bind();
                return;
            default:
                MosaicChannelsAdapter.MosaicChannelsViewHolder mosaicChannelsViewHolder = this.holder;
                // Removing the posted focusRunnable keeps it from running after playback has been
                // started here.
                mosaicChannelsViewHolder.adapter.handler.removeCallbacks(mosaicChannelsViewHolder.focusRunnable);
                PlayerView videoContainer = mosaicChannelsViewHolder.playerView;
                // A holder without a PlayerView does nothing beyond the cancellation.
                if (videoContainer != null) {
                    CoreApplication application = CoreApplication.instance;
                    videoContainer.setVisibility(View.VISIBLE);
                    application.setPlayerViews(videoContainer, null);
                    application.resumeFromBookmark(new PlayableItemDataModel(mosaicChannelsViewHolder.channel), false);
                    return;
                }
                return;
        }
    }
}
