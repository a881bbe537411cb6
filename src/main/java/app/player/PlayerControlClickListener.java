/*
 * Routes clicks from player controls to player actions: one listener class serves all controls,
 * and the action code fixed at construction picks the operation. Most codes forward to the
 * PlayerFragment held by the PlayerUiInfoController; codes 9, 10 and 13 act on the controller or
 * application state, and any code outside 0 to 13 leaves the player.
 */
package app.player;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.player.PlayerTrackFragment;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;
import com.torteria.tvbox.player.PlayerUiInfoController;

public final class PlayerControlClickListener implements View.OnClickListener
{
	/**
	 * Action code from 0 to 13; any other value takes the default exit branch.
	 */
	public final int action;
	public final PlayerUiInfoController uiController;

	public PlayerControlClickListener(final PlayerUiInfoController uiController, final int action)
	{
		this.action = action;
		this.uiController = uiController;
	}

	@Override
	public void onClick(final View view)
	{
		switch (action)
		{
			case 0: uiController.playerFragment.togglePlayPause(); break;
			case 1: uiController.playerFragment.skipForward(); break;
			case 2: uiController.playerFragment.skipBackward(); break;
			case 3: uiController.playerFragment.fastForward(); break;
			case 4: uiController.playerFragment.rewind(); break;
			case 5: uiController.playerFragment.seekToLive(); break;
			case 6: uiController.playerFragment.showAudioTrackDialog(); break;
			case 7:
			{
				// Drop the pending next item and hide its overlay
				final BasePlayerFragment fragment = uiController.playerFragment;
				// An empty VodItemDataModel replaces the pending item rather than null; the
				// next-item buttons lose their listeners only when the container view exists.
				fragment.pendingVod = new VodItemDataModel();
				final BasePlayerUiInfoController fragmentUiController = fragment.uiInfoController;
				final View nextItemContainer = fragmentUiController.nextItemContainer;
				if (nextItemContainer != null)
				{
					nextItemContainer.setVisibility(View.GONE);
					final View cancelButton = fragmentUiController.nextItemCancelButton;
					if (cancelButton != null)
					{
						cancelButton.setOnClickListener(null);
					}
					final View playButton = fragmentUiController.nextItemPlayButton;
					if (playButton != null)
					{
						playButton.setOnClickListener(null);
					}
				}
				break;
			}
			case 8:
			{
				uiController.playerFragment.playPendingVod();
				break;
			}
			case 9:
			{
				final BasePlayerUiInfoController controller = uiController;
				// Unmute is written to both the application-wide setting and the controller,
				// keeping the two in step; case 10 does the same for mute.
				CoreApplication.instance.setMuted(false);
				controller.setMuted(false);
				break;
			}
			case 10:
			{
				final BasePlayerUiInfoController controller = uiController;
				CoreApplication.instance.setMuted(true);
				controller.setMuted(true);
				break;
			}
			case 11:
			{
				// Replace any open track dialog with the video quality one
				final PlayerFragment fragment = uiController.playerFragment;
				final DialogFragment trackDialog = fragment.trackDialog;
				if (trackDialog != null)
				{
					trackDialog.dismiss();
				}
				final PlayerTrackFragment.AvailableLayouts layout = PlayerTrackFragment.AvailableLayouts.TV_VIDEO_QUALITY;
				final PlayerTrackFragment qualityDialog = new PlayerTrackFragment();
				qualityDialog.layoutType = layout;
				// Storing the new dialog in trackDialog lets the next press of this control
				// dismiss it before opening another.
				fragment.trackDialog = qualityDialog;
				qualityDialog.S0(fragment.getChildFragmentManager(), "quality_track_dialog");
				break;
			}
			case 12: uiController.playerFragment.showProviderMenu(); break;
			case 13: uiController.toggleFavorite(); break;
			default:
			{
				final PlayerFragment fragment = uiController.playerFragment;
				// TV devices leave through the fragment's exitPlayer; other devices go through
				// Navigation on the fragment's view, and requireView throws IllegalStateException
				// if the fragment has no view.
				if (CoreUtils.isTvDevice())
				{
					fragment.exitPlayer();
				}
				else
				{
					Navigation.a(fragment.requireView()).p();
				}
				break;
			}
		}
	}
}
