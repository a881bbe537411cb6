/*
 * Keeps the player overlay's views and playback flags in one place: the constructor looks each
 * view up once under rootView, and later calls only switch visibility or store values.
 * showControls makes both bars visible and queues autoHideTask on the main-thread handler. Each
 * later showControls, updateSeekButtons or setAutoHide(true) cancels the queued task and restarts
 * the countdown, so the bars disappear AUTO_HIDE_MS after the last such call. Subclasses draw the
 * programme through onEpgChanged, which setItem and updateDisplay call only while an item is set,
 * and the next-item bar's actions work on the shared playerFragment.
 */
package com.torteria.tvbox.core.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import mv.medianet.app.android.R;

/**
 * The overlay of the player screen: top bar with the item's information, bottom bar with the
 * controls, the seek sprite, the next-item offer. The bars hide after a while without keys.
 */
public abstract class BasePlayerUiInfoController
{
	public enum Motion
	{
		NONE,
		FORWARD,
		BACKWARD
	}

	public enum Seekability
	{
		NONE,
		SEEKABLE,
		LIVE_ONLY
	}

	/**
	 * Delay before autoHideTask hides the bars, restarted by every scheduleAutoHide. For example,
	 * showControls at 0 s and updateSeekButtons at 3 s hide the bars at 8 s, not at 5 s.
	 */
	public static final long AUTO_HIDE_MS = 5000L;

	public final View rootView;
	public final BasePlayerFragment playerFragment;
	public final View.OnClickListener clickListener;
	public final PlayableItemInfoController infoController;
	/**
	 * Bound to the main looper, so autoHideTask runs on the UI thread that owns the views,
	 * whichever thread scheduled it.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single stored instance, because removeCallbacks matches by identity: only this object lets
	 * scheduleAutoHide and releaseControls cancel the queued hide, which a new lambda per post
	 * would not match.
	 */
	public final Runnable autoHideTask = this::releaseControls;
	/**
	 * findViewById gives null when the layout lacks an id; the methods here check topBar,
	 * bottomBar, the sprite views and nextItemBar for null before touching them.
	 */
	public final View topBar;
	public final View bottomBar;
	public final ImageView spriteImage;
	public final View spriteImageGradient;
	public final ImageView channelLogo;
	public final View trackMenuButton;
	public final View nextItemBar;
	public View nextItemContainer = null;
	public final View nextItemCancelButton;
	public final View nextItemPlayButton;
	public final ImageView nextItemImage;
	public final TextView nextItemTitleText;
	public final TextView nextItemSeasonText;
	public final TextView nextItemTimerText;
	/** The next-episode bar's cancel (7) and play (8) actions */
	public final View.OnClickListener actionSlot7;
	public final View.OnClickListener actionSlot8;
	/**
	 * Null until setItem is called. setItem(null, epg) sets it back to null without calling
	 * onEpgChanged, and updateDisplay then does nothing.
	 */
	public PlayableItemDataModel playableItem = null;
	public long playbackPosition = Long.MAX_VALUE;
	public long durationMillis = Long.MAX_VALUE;
	/**
	 * When false, scheduleAutoHide only cancels, so bars that are shown stay until releaseControls
	 * is called.
	 */
	public boolean autoHide = true;
	public boolean muted = false;
	public boolean playing = false;
	public int seekStep = 0;
	public Seekability seekability = Seekability.SEEKABLE;

	/**
	 * The layout must already be inflated under rootView, since every view field is final and is
	 * looked up only here.
	 */
	public BasePlayerUiInfoController(View rootView, BasePlayerFragment playerFragment, View.OnClickListener clickListener)
	{
		this.rootView = rootView;
		this.playerFragment = playerFragment;
		this.clickListener = clickListener;
		infoController = new PlayableItemInfoController(rootView, false);
		topBar = rootView.findViewById(R.id.playerTopBar);
		bottomBar = rootView.findViewById(R.id.playerBottomBarInnerContainer);
		spriteImage = rootView.findViewById(R.id.playerSpriteImage);
		spriteImageGradient = rootView.findViewById(R.id.playerSpriteGradient);
		channelLogo = rootView.findViewById(R.id.playerChannelLogo);
		trackMenuButton = rootView.findViewById(R.id.bottomBarButtonTracks);
		nextItemBar = rootView.findViewById(R.id.playerNextItemBar);
		nextItemImage = rootView.findViewById(R.id.playerNextItemImage);
		nextItemTitleText = rootView.findViewById(R.id.playerNextItemTitle);
		nextItemSeasonText = rootView.findViewById(R.id.playerNextItemSeason);
		nextItemTimerText = rootView.findViewById(R.id.playerNextItemTimer);
		nextItemPlayButton = rootView.findViewById(R.id.playerNextItemPlay);
		nextItemCancelButton = rootView.findViewById(R.id.playerNextItemCancel);
		// Cancelling leaves an empty item pending, so the episode is neither offered nor asked for again
		actionSlot7 = view ->
		{
			playerFragment.pendingVodItem = new VodItemDataModel();
			hideNextItemBar();
		};
		actionSlot8 = view -> playerFragment.playPendingVod();
	}

	/** Hides the next-episode bar (PlayerTickTask shows it); the keys go to the player again */
	public final void hideNextItemBar()
	{
		if (nextItemBar != null) nextItemBar.setVisibility(View.GONE);
		// Runs even when nextItemBar is missing, so rootView regains focus in every case.
		rootView.requestFocus();
	}

	/** The programme shown changed (for a channel, the programme now on air) */
	public abstract void onEpgChanged(EpgDataModel epg);

	public final void setItem(PlayableItemDataModel item, EpgDataModel epg)
	{
		playableItem = item;
		// onEpgChanged is never called for a missing item, but it can receive a null epg for a
		// present one.
		if (item != null) onEpgChanged(epg);
	}

	public final boolean isTopBarVisible()
	{
		// A missing bar counts as hidden, so false means there is no visible top bar to dismiss.
		return (topBar != null) && (topBar.getVisibility() == View.VISIBLE);
	}

	public final boolean isBottomBarVisible()
	{
		return (bottomBar != null) && (bottomBar.getVisibility() == View.VISIBLE);
	}

	/** Shows the bars, hiding them again later when auto hide is on */
	public final void showControls()
	{
		if (topBar != null) topBar.setVisibility(View.VISIBLE);
		if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
		// Restarts the countdown even when the bars were already visible, so each call lengthens
		// the time they stay.
		scheduleAutoHide();
	}

	/** Hides the bars */
	public final void releaseControls()
	{
		// Clears any queued hide, so no stale task stays on the handler after the bars are
		// released by hand.
		handler.removeCallbacks(autoHideTask);
		if (topBar != null) topBar.setVisibility(View.GONE);
		// Also public on its own, so the bottom bar can be dropped while the top bar stays.
		hideBottomBar();
	}

	public final void hideBottomBar()
	{
		if (bottomBar != null) bottomBar.setVisibility(View.GONE);
	}

	public final void scheduleAutoHide()
	{
		// Removing before posting keeps at most one hide of this task queued.
		handler.removeCallbacks(autoHideTask);
		if (autoHide) handler.postDelayed(autoHideTask, AUTO_HIDE_MS);
	}

	public final void setAutoHide(boolean autoHide)
	{
		this.autoHide = autoHide;
		// Turning it on starts a fresh countdown at once, even with the bars hidden, in which case
		// the task only hides them again; turning it off cancels the queued hide, so visible bars
		// stay.
		if (autoHide) scheduleAutoHide();
		else handler.removeCallbacks(autoHideTask);
	}

	public final void setPlaybackPosition(long position)
	{
		playbackPosition = position;
	}

	public final void setMuted(boolean muted)
	{
		this.muted = muted;
		// Both buttons are looked up on each call; when both exist, exactly one is visible
		// afterwards. For example, muted true shows bottomBarButtonMuted and hides
		// bottomBarButtonUnmuted.
		final View mutedButton = rootView.findViewById(R.id.bottomBarButtonMuted);
		final View unmutedButton = rootView.findViewById(R.id.bottomBarButtonUnmuted);
		if (mutedButton != null) mutedButton.setVisibility(muted ? View.VISIBLE : View.GONE);
		if (unmutedButton != null) unmutedButton.setVisibility(muted ? View.GONE : View.VISIBLE);
	}

	public final void setPlayingState(boolean playing)
	{
		this.playing = playing;
	}

	public final void setSpriteShown(boolean shown)
	{
		// While a seek target is set, the sprite loader shows its thumbnail
		if (!shown && (playerFragment.seekTargetMillis != Long.MAX_VALUE)) return;
		if (spriteImage != null) spriteImage.setVisibility(shown ? View.VISIBLE : View.GONE);
		if (spriteImageGradient != null) spriteImageGradient.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public final void hideSpriteImage()
	{
		// Goes through setSpriteShown, so it does nothing while the fragment holds a seek target.
		setSpriteShown(false);
	}

	public final void updateSeekButtons(int step, boolean stillMode)
	{
		seekStep = step;
		// Any seek input restarts the auto hide countdown, so the bars stay up while the user
		// keeps seeking.
		scheduleAutoHide();
	}

	/** Redraws the information for the current item */
	public final void updateDisplay()
	{
		// The item's own epg is passed only when hasEpg says so; otherwise subclasses receive
		// null.
		if (playableItem != null) onEpgChanged(playableItem.hasEpg() ? playableItem.epg : null);
	}
}
