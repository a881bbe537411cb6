/*
 * Wires one player tile's views and reacts to taps and clicks on them: a single tap toggles the
 * controls group, and clicks on the full-screen, mute and unmute icons act through
 * CoreApplication's shared instance. Each view is looked up by id and may be null when the tile
 * layout lacks it, so each use is null-checked. The constructor sets no listeners itself; onClick
 * and the gesture detector only run once something attaches this controller and forwards touch
 * events to gestureDetector.
 */
package com.torteria.tvbox.core;

import app.callbacks.ObserverCallback;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.media3.ui.PlayerView;

import com.torteria.tvbox.core.guide.CoreEventListFragment;

import mv.medianet.app.android.R;

public class TilePlayerViewController implements View.OnClickListener {
	public final ObserverCallback observer = new ObserverCallback(this, 5);
	
	public CoreEventListFragment eventListFragment = null;
	
	public final ImageView screenshot;
	public final TextView title;
	
	public final SeekBar seekBar;
	
	public final ImageView fullScreen;
	public final ImageView mute;
	
	public final ImageView unmute;
	
	public final Group controlsGroup;
	
	public final GestureDetector gestureDetector;
	
	/* Views only some tile layouts have: the video, a touch layer over it and the play/prev/next icons */
	public final PlayerView playerView;
	public final View touchOverlay;
	public final ImageView playIcon;
	public final ImageView prevIcon;
	public final ImageView nextIcon;
	/** The item waiting to play in the tile, null when none */
	public Object pendingPlayback = null;
	
	public TilePlayerViewController(View v) {
		// Tapping a visible controls group hides it along with the mute icons; tapping a hidden
		// one shows it, first choosing the mute or unmute icon from the app's mutedState, where a
		// null state counts as unmuted.
		final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public final boolean onSingleTapUp(MotionEvent e) {
				if(controlsGroup != null) {
					final int oldGroupVisibility = controlsGroup.getVisibility();
					if(oldGroupVisibility == View.VISIBLE) {
						if(mute != null) {
							mute.setVisibility(View.INVISIBLE);
						}
						
						if(unmute != null) {
							unmute.setVisibility(View.GONE);
						}
					} else {
						updateMuteIcons(!Boolean.TRUE.equals(CoreApplication.instance.mutedState.getValue()));
					}
					
					final int newGroupVisibility = (oldGroupVisibility == View.VISIBLE) ? View.GONE : View.VISIBLE;
					controlsGroup.setVisibility(newGroupVisibility);
				}
				
				// Returns SimpleOnGestureListener's default result, which is false.
				return super.onSingleTapUp(e);
			}
		};
		
		screenshot = v.findViewById(R.id.tilePlayerViewScreenshot);
		
		title = v.findViewById(R.id.tilePlayerViewTitle);
		
		seekBar = v.findViewById(R.id.tilePlayerViewSeekBar);
		
		fullScreen = v.findViewById(R.id.tilePlayerViewFullScreen);
		mute = v.findViewById(R.id.tilePlayerViewMute);
		
		unmute = v.findViewById(R.id.tilePlayerViewUnmute);
		
		controlsGroup = v.findViewById(R.id.tilePlayerControlsGroup);
		
		gestureDetector = new GestureDetector(v.getContext(), listener);
		
		playerView = v.findViewById(R.id.tilePlayerViewPlayer);
		touchOverlay = v.findViewById(R.id.tilePlayerViewTouchOverlay);
		playIcon = v.findViewById(R.id.tilePlayerViewPlay);
		prevIcon = v.findViewById(R.id.tilePlayerViewPrev);
		nextIcon = v.findViewById(R.id.tilePlayerViewNext);
	}
	
	public final void setPlayIconVisible(boolean visible) {
		if(playIcon != null) {
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			playIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Clears the shown content so the tile can be reused; pendingPlayback, the mute icons and the
	 * controls visibility stay as they are.
	 */
	public final void reset() {
		if(screenshot != null) {
			screenshot.setImageDrawable(null);
		}
		
		if(title != null) {
			title.setText(null);
		}
		
		if(seekBar != null) {
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
		}
	}
	
	/**
	 * show is true while sound is on: the mute icon appears and the unmute icon hides, and the
	 * reverse when false.
	 */
	public final void updateMuteIcons(boolean show) {
		if(this.mute != null) {
			this.mute.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
		if(this.unmute != null) {
			this.unmute.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	@Override
	public final void onClick(View v) {
		if(v == fullScreen) {
			// Full screen acts only with an attached fragment and a current item in the app;
			// dataRequested is set before onEventsUnavailable is called.
			if(eventListFragment != null && CoreApplication.instance.hasCurrentItem()) {
				eventListFragment.dataRequested = true;
				eventListFragment.onEventsUnavailable();
			}
		} else if(v == mute) {
			CoreApplication.instance.setMuted(true);
			// The icons are swapped only when the layout has a controls group, but the mute state
			// changes either way.
			if(controlsGroup != null) {
				updateMuteIcons(false);
			}
		} else if(v == unmute) {
			CoreApplication.instance.setMuted(false);
			if(controlsGroup != null) {
				updateMuteIcons(true);
			}
		}
	}
}
