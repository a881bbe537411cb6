package com.torteria.tvbox.core.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.requests.VodNextItemRequest;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;
import com.torteria.tvbox.core.webview.CoreWebViewFragment;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.models.WebViewDataModel;
import com.torteria.tvbox.player.origin.Origin;

import java.util.List;

import app.player.PlayerSpriteListener;
import app.player.PlayerTickTask;
import mv.medianet.app.android.R;
import retrofit2.Call;

/**
 * The full-screen player screen: the application's player shows the current item under an overlay
 * (BasePlayerUiInfoController) of information and controls; number keys open the channel list, up and
 * down, CH+ and CH- play the next or previous channel. A locked item it plays asks for the PIN or says
 * it is blocked.
 */
public abstract class BasePlayerFragment extends Fragment implements View.OnClickListener, VodNextItemRequest.RequestFinished, VodPlayParamsRequest.RequestFinished,
	NotificationDialog.ResultListener
{
	public final CoreApplication app = CoreApplication.instance;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Handler uiHandler = new Handler(Looper.getMainLooper());
	public final Runnable progressRunnable = new PlayerTickTask(this, 0);
	public final Runnable hideControlsRunnable = new PlayerTickTask(this, 1);
	public final Runnable timeoutRunnable = new PlayerTickTask(this, 2);
	public final Runnable delayedRunnable = new PlayerTickTask(this, 3);
	public final Runnable channelLockedRunnable = new PlayerTickTask(this, 4);
	public final Runnable autoCloseRunnable = new PlayerTickTask(this, 5);
	/** Ends the player's observers with the player's back stack entry */
	public final DefaultLifecycleObserver lifecycleCallback = new DefaultLifecycleObserver()
	{
		@Override
		public void onDestroy(@NonNull LifecycleOwner owner)
		{
			handler.removeCallbacksAndMessages(null);
			uiHandler.removeCallbacksAndMessages(null);
		}
	};
	public final Observer playerListener = value -> updateLockOverlay();
	/** Shows the seek thumbnails the application's sprite loader finds */
	public final PlayerSpriteListener spriteListener = new PlayerSpriteListener(this);

	public BasePlayerUiInfoController uiInfoController = null;
	public PlayerEventLineController eventLineController = null;
	public Origin.Type originType = Origin.Type.FLUSSONIC;
	public PlayableItemDataModel currentItem = null;
	public VodItemDataModel pendingVod = null;
	public VodItemDataModel pendingVodItem = null;
	public Call pendingProgramCall = null;
	public Object trackDialog = null;
	/** The PIN, confirmation or blocked dialog of the locked item playing */
	public NotificationDialog lockDialog = null;
	public View numpadContainer = null;
	public TextView numpadInputView = null;
	public boolean keepPlaying = false;
	public boolean isRadioChannel = false;
	public boolean isSeeking = false;
	public boolean seekStillMode = false;
	public int seekStepMultiplier = 0;
	public long seekTargetMillis = Long.MAX_VALUE;
	public long playbackPositionMillis = Long.MAX_VALUE;

	/** Builds the overlay controller on the screen's views */
	public abstract void initViews(View rootView);

	/** A number key: switch channels by number */
	public abstract void onChannelKey(int keyCode);

	/** Nothing to play: open the guide */
	public abstract void onPlayerSetup();

	/** Whether leaving the screen keeps the playback going */
	public void clearKeepPlaying()
	{
		keepPlaying = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.tv_fragment_player, container, false);
		numpadContainer = view.findViewById(R.id.channelNumpadContainer);
		numpadInputView = view.findViewById(R.id.channelNumpadInput);
		initViews(view);
		view.setOnClickListener(this);
		view.setOnKeyListener((v, keyCode, event) -> (event.getAction() == KeyEvent.ACTION_DOWN) && onKeyDown(keyCode));
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		clearKeepPlaying();
		currentItem = app.currentItem;
		if (currentItem == null)
		{
			onPlayerSetup();
			return;
		}
		final EpgDataModel epg = app.getEpgFor(currentItem);
		uiInfoController.setItem(currentItem, epg);
		uiInfoController.showControls();
		// The programme's EPG app page (its tv_app) opens over the player
		if (epg != null && epg.parts != null && !epg.parts.isEmpty()) showWebView((WebViewDataModel) epg.parts.get(0));
		app.lockStatus.observeForever(playerListener);
		app.spriteLoader.listeners.add(spriteListener);
		handler.post(progressRunnable);
	}

	@Override
	public void onPause()
	{
		handler.removeCallbacks(progressRunnable);
		app.lockStatus.removeObserver(playerListener);
		app.spriteLoader.listeners.remove(spriteListener);
		uiInfoController.releaseControls();
		dismissLockDialog();
		super.onPause();
	}

	@Override
	public void onClick(View view)
	{
		setUiVisible(!uiInfoController.isTopBarVisible());
	}

	public boolean onKeyDown(int keyCode)
	{
		if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9))
		{
			onChannelKey(keyCode);
			return true;
		}
		// Up and down (flipped by the invert zap setting), CH+ and CH- play the next or previous channel of the list
		final boolean arrow = (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
		if ((arrow || (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) || (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) && (currentItem != null))
		{
			final boolean up = (keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_CHANNEL_UP);
			final ChannelDataModel channel = app.getAdjacentChannel((List) app.channels.getValue(), app.resolveChannel(currentItem),
				up != (arrow && app.settings.isInvertChannelZapping()));
			if (channel != null)
			{
				resetPlayerState();
				playItem(new PlayableItemDataModel(channel), false, true);
				return true;
			}
		}
		// Left and right move the seek target on a channel, a programme or timeshift; OK plays from it
		if (((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) &&
			(currentItem != null) && currentItem.hasChannelEpgOrTimeshift())
		{
			seek(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}
		if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && (seekTargetMillis != Long.MAX_VALUE))
		{
			final long target = seekTargetMillis;
			uiHandler.removeCallbacks(hideControlsRunnable);
			resetPlayerState();
			app.startPlayback(currentItem, target);
			currentItem = app.currentItem;
			return true;
		}
		setUiVisible(true);
		return false;
	}

	public final void setUiVisible(boolean visible)
	{
		if (visible) uiInfoController.showControls();
		else uiInfoController.releaseControls();
	}

	public final void setOverlayAutoHide(boolean autoHide)
	{
		uiInfoController.setAutoHide(autoHide);
	}

	/** Plays an item through the application, resuming where it was left when resume is set */
	public final void playItem(PlayableItemDataModel item, boolean resume, boolean showControls)
	{
		currentItem = item;
		if (resume) app.resumeFromBookmark(item, true);
		else app.startPlayback(item, Long.MAX_VALUE);
		uiInfoController.setItem(item, app.getEpgFor(item));
		if (showControls) uiInfoController.showControls();
	}

	/** Plays the next episode the player offers (pendingVodItem), from its bookmark when there is one */
	public final void playPendingVod()
	{
		final VodItemDataModel next = pendingVodItem;
		pendingVodItem = null;
		uiInfoController.hideNextItemBar();
		resetPlayerState();
		playItem(new PlayableItemDataModel(next), true, true);
	}

	/** The playback ended: the next episode the player offers plays */
	public final void onPlaybackEnded()
	{
		if ((uiInfoController.nextItemBar != null) && (uiInfoController.nextItemBar.getVisibility() == View.VISIBLE)) playPendingVod();
	}

	/** Plays the next item of a playlist (the next episode) from position */
	public final void playPlaylistItem(PlayableItemDataModel item, long position, boolean resume, boolean showControls)
	{
		currentItem = item;
		app.startPlayback(item, position);
		uiInfoController.setItem(item, app.getEpgFor(item));
		if (showControls) uiInfoController.showControls();
	}

	/**
	 * Moves the seek target (the playback position at first) a step of 30 s back or forward, never
	 * past now, and shows the thumbnail of the target; the step doubles with seekStepMultiplier
	 * (up to 3).
	 */
	public final void seek(boolean forward)
	{
		if (!isSeeking)
		{
			// Held seeking raises the step every 2 s (hideControlsRunnable is the step task)
			seekStepMultiplier = 0;
			uiHandler.postDelayed(hideControlsRunnable, 2000L);
		}
		isSeeking = true;
		final long from = (seekTargetMillis != Long.MAX_VALUE) ? seekTargetMillis : app.getPlaybackPosition();
		final long step = 30_000L << seekStepMultiplier;
		seekTargetMillis = Math.min(from + (forward ? step : -step), System.currentTimeMillis());
		app.loadSprite(app.getCurrentItemId(), seekTargetMillis, forward);
	}

	public final void resetPlayerState()
	{
		isSeeking = false;
		seekStillMode = false;
		seekStepMultiplier = 0;
		seekTargetMillis = Long.MAX_VALUE;
		playbackPositionMillis = Long.MAX_VALUE;
	}

	public final void updateProgress(long position)
	{
		playbackPositionMillis = position;
		uiInfoController.setPlaybackPosition(position);
	}

	/** The next VOD item arrived (VodNextItemRequest); null when there is none */
	public final void requestVodPlayParams(VodItemDataModel next)
	{
		pendingProgramCall = null;
		pendingVodItem = next;
		// The next item is offered once its play URL (slug) is known, as the details screen gets it
		if (next != null && next.refId != Integer.MAX_VALUE)
			pendingProgramCall = app.requestVodPlayParams(next.refId, this);
	}

	@Override
	public final void onPlayParams(String url, String drmUrl)
	{
		pendingProgramCall = null;
		if (pendingVodItem != null && url != null) pendingVodItem = new VodItemDataModel(pendingVodItem, url, drmUrl);
	}

	public final void updateLockStatus()
	{
		app.updateAccessStatus();
	}

	public final void updateLockOverlay()
	{
		uiInfoController.updateDisplay();
		// As the guide and the details answer the statuses: the active profile's PIN, a confirmation, or blocked
		dismissLockDialog();
		final Object status = app.lockStatus.getValue();
		if (status == ContentAccessControl.LockStatus.NEEDS_PIN)
		{
			final ContentNeedsPin pin = new ContentNeedsPin(app.profileManager.getActiveProfile().pin, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());
			// CH+ and CH- on the PIN field close it, to zap on
			pin.keyListenerAttached = true;
			lockDialog = pin;
		}
		else if (status == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION) lockDialog = new NeedsConfirmationDialog(CoreUtils.isTvDevice());
		else if (status == ContentAccessControl.LockStatus.BLOCKED) lockDialog = new ContentIsBlockedDialog(CoreUtils.isTvDevice());
		else return;
		if (!(lockDialog instanceof ContentIsBlockedDialog)) lockDialog.resultListener = this;
		lockDialog.showDialog(getParentFragmentManager());
	}

	public final void dismissLockDialog()
	{
		if (lockDialog == null) return;
		lockDialog.resultListener = null;
		lockDialog.dismiss();
		lockDialog = null;
	}

	/** The PIN or the confirmation unlocks the item for a while: it plays */
	@Override
	public final void onConfirm()
	{
		lockDialog = null;
		app.contentAccessControl.unlockTemporarily();
		updateLockStatus();
	}

	@Override
	public final void onDismiss()
	{
		lockDialog = null;
	}

	/** A web page shown over the player (EPG apps) finished loading */
	public void onWebViewLoaded(boolean success, WebViewDataModel page, boolean visible)
	{
		if (!success) hideWebView();
	}

	/** Opens a web page (an EPG app) in the player's web view */
	public final void showWebView(WebViewDataModel page)
	{
		final CoreWebViewFragment fragment = new CoreWebViewFragment();
		fragment.pageData = page;
		getChildFragmentManager().beginTransaction().replace(R.id.playerWebView, fragment).commit();
	}

	public void hideWebView()
	{
		final Fragment page = getChildFragmentManager().findFragmentById(R.id.playerWebView);
		if (page != null) getChildFragmentManager().beginTransaction().remove(page).commit();
	}

	public final void exitPlayer()
	{
		keepPlaying = false;
		Navigation.findNavController(requireView()).popBackStack();
	}
}
