/*
 * Base fragment that shows channels in a grid of tiles through a MosaicChannelsAdapter, leaving
 * reloadChannels to subclasses. The adapter is created once in onCreate. onResume attaches it to
 * the grid, sets its back-reference to this fragment and starts observing the application's
 * filteredChannels. onPause reverses each step and hands the activity's player view back to the
 * application. The adapter's click handler stores the access dialog and selected item here and
 * reports back through dialogListener.
 */
package com.torteria.tvbox.core.mosaic;

import app.callbacks.ObserverCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.ui.PlayerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import mv.medianet.app.android.R;

public abstract class CoreMosaicChannelsFragment extends Fragment {

    /**
     * Same value as the adapter's templateType. It is used here only to pick the column count.
     */
    public final GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.BIG_16_9;

    public VerticalGridView channelsGrid = null;
    public MosaicChannelsAdapter adapter = null;
    
    public PlayableItemDataModel selectedItem = null;
    public NotificationDialog dialog = null;

    /**
     * The same instance is passed to observe and to removeObserver, so it is kept as a final
     * field.
     */
    public final ObserverCallback channelObserver = new ObserverCallback(this, 11);

    /**
     * Passed by the adapter's click handler to every access dialog it builds.
     */
    public final NotificationDialog.ResultListener dialogListener = new NotificationDialog.ResultListener() {
        @Override
        public final void onDismiss() {
            // Clearing the reference stops a later click from dismissing a dialog that is already
            // gone.
            dialog = null;
        }

        @Override
        public final void onConfirm() {
            // Unlocks content temporarily and then reloads, so the reloaded channels are built
            // while the unlock is in effect.
            CoreApplication.instance.contentAccessControl.unlockTemporarily();

            reloadChannels();
        }
    };

    public abstract void reloadChannels();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView, so the adapter outlives recreation of the
        // fragment's view.
        adapter = new MosaicChannelsAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mosaic_channels, container, false);

        channelsGrid = view.findViewById(R.id.mosaicChannelsGrid);

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CoreApplication app = CoreApplication.instance;
        app.filteredChannels.removeObserver(channelObserver);

        // Clearing the back-reference makes clicks on tiles that are still drawn return early
        // while paused.
        if (channelsGrid != null) {
            adapter.fragment = null;
            channelsGrid.setAdapter(null);
        }

        PlayerView playerView = getActivity().findViewById(R.id.video_view);

        if (playerView != null) {
            // The player view and this resize mode are handed back to the application for playback
            // outside the mosaic.
            playerView.setResizeMode(3);
            app.setPlayerViews(playerView, null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Skipped when onCreateView found no grid, though the observer below is still registered.
        if (channelsGrid != null) {
            boolean isTv = CoreUtils.isTvDevice();
            boolean isTablet = CoreUtils.isTablet();

            // Column count follows the tile template and whether the device is a TV or a tablet.
            int numColumns = GroupDataModel.TemplateType.getColumnCount(
                    templateType,
                    isTv,
                    isTablet
            );

            channelsGrid.setNumColumns(numColumns);
            channelsGrid.setAdapter(adapter);

            channelsGrid.setActivated(true);

            // Set after the adapter is attached, so clicks from this point reach this fragment.
            adapter.fragment = this;
        }

        // Observing with this fragment as lifecycle owner ties delivery to its lifecycle, in
        // addition to the explicit removal in onPause.
        CoreApplication.instance.filteredChannels.observe(this, channelObserver);
    }

}
