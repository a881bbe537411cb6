package com.torteria.tvbox.core.vod;

import tasks.ReconnectTask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.StartingPlaybackDialog;
import com.torteria.tvbox.core.dialogs.VodFailedDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.DelWishlistItemRequest;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import mv.medianet.app.android.R;

import retrofit2.Call;

/**
 * Parent class for Vod item details screen
 */
abstract public class CoreVodItemDetails extends Fragment implements MenuItemAdapter.OnMenuClickListener, NotificationDialog.ResultListener, VodPlayParamsRequest.RequestFinished {
    
    /**
     * Stored by callers; the trailer, wishlist and play actions in onMenuClick read it without a
     * null check.
     */
    public PlayableItemDataModel playableItem = null;
    
    public NotificationDialog notificationDialog = null;
    public VodItemDataModel vodItem = null;
    public int layoutRes = R.layout.ref_layout_fragment_vod_item_details;
    public boolean resumePlayback = false;
    
    public Call pendingRequest = null;
    
    /**
     * Callback from Vod Play Params request
     * @param playUrl Play URL
     * @param playToken Play Token
     */
    @Override
    public final void onPlayParams(String playUrl, String playToken) {
        // Cleared before the lifecycle check, so a later playItem can send a new request even when
        // this result is discarded.
        pendingRequest = null;
        // Results that arrive after the fragment has left RESUMED are dropped, and no playback
        // starts.
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        // Built from the item stored by playItem, plus the returned URL and token. The resume flag
        // is the one playItem recorded.
        VodItemDataModel vodItem = new VodItemDataModel(this.vodItem, playUrl, playToken);
        startPlayback(new PlayableItemDataModel(vodItem), resumePlayback);
    }

    /**
     * This method is called when the playback cannot be started
     */
    abstract public void onAlreadyPlaying();

    /**
     * This method is called after the player has been asked to open the item
     */
    abstract public void onPlaybackRequested();

    /**
     * Override this method in order to notify the user that the playback has started
     */
    public void onPlayerReady() {}

    /**
     * Override this method in order to notify the user that the playback has failed
     */
    public void onPlayerError() {}
    /**
     * Determine whether it is necessary to send an extra Vod Play Params Request before launching player
     * @param requestCode Request code passed to playItem
     * @return True if another request should be sent, false otherwise
     */
    public boolean shouldRequestPlayParams(int requestCode) {
        // The default of false makes playItem show a StartingPlaybackDialog instead of sending a
        // request.
        return false;
    }

    /**
     * Show new notification dialog. Old one will be dismissed automatically
     * @param dialog New notification dialog
     */
    public final void showNotificationDialog(NotificationDialog dialog) {
        // Only one dialog is tracked at a time, and the previous one is dismissed before it is
        // replaced.
        if(notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }
        
        notificationDialog = dialog;
        // The listener is set before showing, so this fragment receives onConfirm and onDismiss.
        notificationDialog.resultListener = this;
        notificationDialog.showDialog(getParentFragmentManager());
    }

    @Override
    public final void onDismiss() {
        notificationDialog = null;
    }

    @Override
    public final void onConfirm() {
        // Only a StartingPlaybackDialog confirmation starts playback. Other dialogs are only
        // cleared at the end.
        if(notificationDialog instanceof StartingPlaybackDialog) {
            // Null fields become empty strings, so a null URL and an empty URL are treated alike
            // below.
            String playUrl = "";
            String playToken = "";
            
            StartingPlaybackDialog startingPlaybackDialog = (StartingPlaybackDialog)notificationDialog;
            
            if(startingPlaybackDialog.playbackUrl != null) {
                playUrl = startingPlaybackDialog.playbackUrl;
            }
            if(startingPlaybackDialog.playbackToken != null) {
                playToken = startingPlaybackDialog.playbackToken;
            }
            
            if(TextUtils.isEmpty(playUrl) || vodItem == null) {
                // No resultListener is set on the failure dialog, and the return skips the final
                // reset, so notificationDialog keeps pointing at it.
                notificationDialog = new VodFailedDialog("VodFailedDialog", CoreUtils.isTvDevice());
                notificationDialog.showDialog(getParentFragmentManager());
                return;
            }
            
            VodItemDataModel vodItem = new VodItemDataModel(this.vodItem, playUrl, playToken);
            // The resume flag comes from the dialog, not from the resumePlayback field.
            startPlayback(new PlayableItemDataModel(vodItem), ((StartingPlaybackDialog)notificationDialog).resumeFlag);
        }
        notificationDialog = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutRes, container, false);
    }
    
    /**
     * Response to menu item click
     * @param menuItem Selected menu item
     */
    @Override
    public void onMenuClick(MenuItemDataModel menuItem) {
        // Any open dialog is dismissed before the click is handled.
        if(notificationDialog != null) {
            notificationDialog.dismiss();
        }
        
        // Watch and Continue watching both resume, while Watch from start passes false. The action
        // id becomes the requestCode.
        if(menuItem.titleRes == R.string.action_watch || menuItem.titleRes == R.string.action_continue_watching) {
            playItem(true, this.playableItem, menuItem.titleRes);
        }
        else if(menuItem.titleRes == R.string.action_watch_from_start) {
            playItem(false, this.playableItem, menuItem.titleRes);
        }
        else if(menuItem.titleRes == R.string.action_watch_trailer) {
            TrailerDataModel trailer = new TrailerDataModel(this.playableItem.vodItem);
            // A trailer without a URL is ignored without notice.
            if(!TextUtils.isEmpty(trailer.title)) {
                startPlayback(new PlayableItemDataModel(trailer), false);
            }
        }
        else if(menuItem.titleRes == R.string.action_add_to_wishlist) {
            // When there is no vod item, Integer.MAX_VALUE is passed in place of a rating.
            CoreApplication.instance.addWishlistItem(this.playableItem.getVodItemId(), this.playableItem.hasVodItem() ? this.playableItem.vodItem.rating : Integer.MAX_VALUE, null);
        }
        else if(menuItem.titleRes == R.string.action_remove_from_wishlist && this.playableItem.hasVodItem()) {
            CoreApplication application = CoreApplication.instance;
            VodItemDataModel wishlistVodItem = this.playableItem.vodItem;
            // Removal needs middleware, a wishlist id and a service. If any of these is missing,
            // nothing happens.
            if(application.puzzleware != null) {
                // Integer.MIN_VALUE means the item is not in the wishlist
                int wishlistItemId = application.getWishlistIdByVod(wishlistVodItem);
                if(wishlistItemId != Integer.MIN_VALUE) {
                    PuzzlewareMW middleware = application.puzzleware;
                    int userId = application.profileManager.getActiveProfile().profileId;
                    RemoteAPI.PuzzlewareService service = middleware.service;
                    if(service != null) {
                        DelWishlistItemRequest request = new DelWishlistItemRequest();
                        request.service = service;
                        request.puzzleware = middleware;
                        request.userId = userId;
                        request.wishlistItemId = wishlistItemId;
                        request.execute();
                    }
                }
            }
        }
    }

    /**
     * Base implementation will start playing if it can get a source URL. Otherwise,
     * it will initiate Vod Play Params request or show the starting playback dialog
     * @param resumePlayback True if current playback position will be preserved, false otherwise
     * @param playableItem Playable item that should be played
     * @param requestCode Request code, the action of the selected menu item
     */
    public final void playItem(boolean resumePlayback, PlayableItemDataModel playableItem, int requestCode) {
        // Items without a vod item are ignored.
        if(playableItem == null || playableItem.vodItem == null) {
            return;
        }
        
        // Demo users get onAlreadyPlaying before any URL check or request.
        if(CoreApplication.instance.isDemoUser()) {
            onAlreadyPlaying();
            return;
        }
        
        VodItemDataModel vodItem = playableItem.vodItem;
        String playUrl = vodItem.getFirstUrl();

        // Stored before branching, so onPlayParams later uses the same flag.
        this.resumePlayback = resumePlayback;

        // check if we got playable URL and can start playback immediately
        if(!TextUtils.isEmpty(playUrl)) {
            startPlayback(playableItem, resumePlayback);
        }
        // otherwise, request params to obtain source url
        else {
            // Kept for onPlayParams and onConfirm, which build the final item from it.
            this.vodItem = vodItem;
            if(shouldRequestPlayParams(requestCode)) {
                // At most one request is in flight, so repeated clicks while waiting are ignored.
                if(pendingRequest == null) {
                    pendingRequest = CoreApplication.instance.requestVodPlayParams(playableItem.getVodItemId(), this);
                }
            }
            else {
                showNotificationDialog(new StartingPlaybackDialog(playableItem.getVodItemId(), resumePlayback, CoreUtils.isTvDevice()));
            }
        }
    }
    
    /**
     * Check if the playback is allowed and launch player with specified playable item.
     * Playback is disallowed in demo mode.
     * @param playableItemDataModel Playable item that should be played
     * @param resumePlayback True if current playback position will be preserved, false otherwise
     */
    public final void startPlayback(PlayableItemDataModel playableItemDataModel, boolean resumePlayback) {
        if(CoreApplication.instance.isDemoUser()) {
            onAlreadyPlaying();
            return;
        }
        
        // The player is opened before onPlaybackRequested, as that callback's doc states.
        CoreApplication.instance.resumeFromBookmark(playableItemDataModel, resumePlayback);
        onPlaybackRequested();
    }

    public final ReconnectTask sessionObserver = new ReconnectTask(this, 0);
    public final ReconnectTask playbackObserver = new ReconnectTask(this, 1);

    @Override
    public void onPause() {
        super.onPause();
        
        // dismiss notification dialog and remove its listener
        if(notificationDialog != null) {
            // The listener is detached before dismissing, so no callback from this dialog reaches
            // the paused fragment.
            notificationDialog.resultListener = null;
            notificationDialog.dismiss();
            notificationDialog = null;
        }

        // Cancelled here because onPause is the point where onPlayParams would discard the result
        // anyway.
        if(pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        
        // Removed here and added in onResume, so both observers are registered only while the
        // fragment is resumed.
        CoreApplication.instance.playbackStatus.removeObserver(playbackObserver);
        CoreApplication.instance.clientState.removeObserver(sessionObserver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        CoreApplication.instance.clientState.observeForever(sessionObserver);
        CoreApplication.instance.playbackStatus.observeForever(playbackObserver);
    }
}
