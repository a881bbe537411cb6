/*
 * Runnable whose mode picks one of four player fragment jobs. Mode 0 is a progress tick: it sets
 * position and duration in uiInfoController by item type, near the end of a VOD item fetches or
 * shows the next item, then redraws and posts progressRunnable again after a second. Mode 1 raises
 * the seek step. Mode 2 tunes to the channel whose number was typed on the numpad. Other modes
 * close the web view and go back in navigation.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.VodNextItemRequest;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

import retrofit2.Call;

public final class PlayerTickTask implements Runnable {
    public final int mode;
    public final BasePlayerFragment fragment;

    public PlayerTickTask(BasePlayerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        // Declared before the switch because only the VOD branch of mode 0 assigns it.
        long positionMillis;
        switch (this.mode) {
            case 0:
                PlayableItemDataModel playableItemDataModel = fragment.currentItem;
                // With no current item the sprite is hidden, and both position and duration are
                // set to Long.MAX_VALUE.
                if (playableItemDataModel == null) {
                    fragment.uiInfoController.setSpriteShown(false);
                    fragment.uiInfoController.setPlaybackPosition(Long.MAX_VALUE);
                    fragment.uiInfoController.durationMillis = Long.MAX_VALUE;
                    fragment.uiInfoController.hideSpriteImage();
                } else if (playableItemDataModel.hasChannelEpgOrTimeshift()) {
                    // For channel EPG or timeshift, a live position is shown only when
                    // seekTargetMillis holds something other than Long.MAX_VALUE; otherwise the
                    // position is set to Long.MAX_VALUE as in the empty case.
                    if (fragment.seekTargetMillis != Long.MAX_VALUE) {
                        fragment.playbackPositionMillis = CoreApplication.instance.getPlaybackPosition();
                        fragment.uiInfoController.setSpriteShown(false);
                        BasePlayerUiInfoController basePlayerUiInfoController = fragment.uiInfoController;
                        long position = fragment.playbackPositionMillis;
                        // A position of zero or less falls back to the seek target: a playback
                        // position of 0 with seekTargetMillis 90000 shows 90000.
                        if (position <= 0) {
                            position = fragment.seekTargetMillis;
                        }
                        basePlayerUiInfoController.setPlaybackPosition(position);
                        fragment.uiInfoController.hideSpriteImage();
                    } else {
                        fragment.uiInfoController.setSpriteShown(false);
                        fragment.uiInfoController.setPlaybackPosition(Long.MAX_VALUE);
                        fragment.uiInfoController.hideSpriteImage();
                    }
                } else if (playableItemDataModel.hasVodItem() || playableItemDataModel.hasNpvr() || playableItemDataModel.hasTrailer()) {
                    CoreApplication coreApplication = CoreApplication.instance;
                    fragment.uiInfoController.setSpriteShown(false);
                    // getPlayerPosition supplies the duration shown for VOD, nPVR and trailer
                    // items, while getPlaybackPosition supplies the position.
                    long playerPosition = coreApplication.getPlayerPosition();
                    if (playableItemDataModel.hasNpvr()) {
                        // nPVR positions are relative to the recording start: a playback position
                        // of 5,000,000 with startTime 4,400,000 gives 600,000.
                        positionMillis = coreApplication.getPlaybackPosition() - playableItemDataModel.npvr.startTime;
                    } else {
                        positionMillis = coreApplication.getPlaybackPosition();
                    }
                    fragment.uiInfoController.setPlaybackPosition(positionMillis);
                    // A negative player value turns into a duration of Long.MAX_VALUE.
                    if (playerPosition < 0) {
                        fragment.uiInfoController.durationMillis = Long.MAX_VALUE;
                    } else {
                        fragment.uiInfoController.durationMillis = playerPosition;
                    }
                    fragment.uiInfoController.hideSpriteImage();
                    // Next-item handling runs only for VOD, outside an active seek, and when both
                    // position and duration are positive.
                    if (playableItemDataModel.hasVodItem() && !fragment.isSeeking && positionMillis > 0 && playerPosition > 0) {
                        long remainingMillis = playerPosition - positionMillis;
                        coreApplication.config.getClass();
                        // This holds only within the last minute: a duration of 3,600,000 and a
                        // position of 3,550,000 leave 50,000 ms, which qualifies.
                        if (remainingMillis < 60000) {
                            VodItemDataModel vodItemDataModel = fragment.pendingVodItem;
                            // Without a known next item, one VodNextItemRequest is sent with the
                            // fragment as listener. While pendingProgramCall is set, no further
                            // request goes out.
                            if (vodItemDataModel == null) {
                                if (fragment.pendingProgramCall == null) {
                                    long itemId = playableItemDataModel.vodItem.refId;
                                    PuzzlewareMW puzzlewareMW = coreApplication.puzzleware;
                                    Call call = null;
                                    // When coreApplication.puzzleware is null, call stays null and
                                    // so does pendingProgramCall, so the next tick tries again.
                                    if (puzzlewareMW != null) {
                                        RemoteAPI.PuzzlewareService service = puzzlewareMW.service;
                                        String language = LangUtils.buildLanguageParam(puzzlewareMW.countryCode, puzzlewareMW.subtitleLang, puzzlewareMW.audioLang, true);
                                        VodNextItemRequest request = new VodNextItemRequest();
                                        request.language = null;
                                        request.service = service;
                                        request.listener = fragment;
                                        request.itemId = itemId;
                                        // A null language parameter is sent as an empty string.
                                        request.language = language == null ? "" : language;
                                        call = request.send();
                                    }
                                    fragment.pendingProgramCall = call;
                                }
                            } else if (vodItemDataModel.refId != Integer.MAX_VALUE && !TextUtils.isEmpty(vodItemDataModel.slug)) {
                                // Integer division gives whole seconds: 50,000 ms shows 50 and
                                // 59,999 ms shows 59. A negative remainder is shown as 0.
                                long remainingSeconds = remainingMillis / 1000;
                                // Fill the "next item" bar with the countdown and the item's details
                                BasePlayerUiInfoController infoController = fragment.uiInfoController;
                                View rootView = infoController.rootView;
                                TextView timerView = infoController.nextItemTimerText;
                                if (timerView != null) {
                                    timerView.setText(rootView.getContext().getString(R.string.player_next_item_title, Long.valueOf(remainingSeconds >= 0 ? remainingSeconds : 0L)));
                                }
                                Context context = rootView.getContext();
                                TileData tileData = new TileData(new PlayableItemDataModel(vodItemDataModel), context);
                                String imageUrl = tileData.imageUrl;
                                int season = tileData.seasonNumber;
                                int episode = tileData.episodeNumber;
                                // Season and episode count only when above 0 and not
                                // Integer.MAX_VALUE. Season 2 with episode 5 picks the combined
                                // string, and episode alone or season alone picks its own string.
                                // With neither, the text stays null.
                                boolean hasSeason = season > 0 && season != Integer.MAX_VALUE;
                                boolean hasEpisode = episode > 0 && episode != Integer.MAX_VALUE;
                                String seasonInfo = null;
                                if (hasEpisode && hasSeason) {
                                    seasonInfo = rootView.getContext().getString(R.string.item_info_season_and_episode, Integer.valueOf(season), Integer.valueOf(episode));
                                } else if (hasEpisode) {
                                    seasonInfo = rootView.getContext().getString(R.string.item_info_episode_only, Integer.valueOf(episode));
                                } else if (hasSeason) {
                                    seasonInfo = rootView.getContext().getString(R.string.item_info_season_only, Integer.valueOf(season));
                                }
                                // The image is loaded only for a non-empty URL and an existing
                                // image view.
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    ImageView nextImageView = infoController.nextItemImage;
                                    if (nextImageView != null) {
                                        Picasso.get().load(imageUrl).into(nextImageView);
                                    }
                                }
                                TextView titleView = infoController.nextItemTitleText;
                                if (titleView != null) {
                                    titleView.setText(tileData.title);
                                }
                                TextView seasonView = infoController.nextItemSeasonText;
                                if (seasonView != null) {
                                    seasonView.setText(seasonInfo);
                                }
                                BasePlayerUiInfoController basePlayerUiInfoController2 = fragment.uiInfoController;
                                View nextItemBar = basePlayerUiInfoController2.nextItemBar;
                                // The bar is set up only while it is not yet visible. Repeated
                                // ticks still update the countdown, image and texts, but they do
                                // not move focus or rebind the buttons again.
                                if (nextItemBar != null && nextItemBar.getVisibility() != View.VISIBLE) {
                                    View topBar = basePlayerUiInfoController2.topBar;
                                    if (topBar != null) {
                                        // The top bar is hidden and any pending channel
                                        // logo load is cancelled.
                                        topBar.setVisibility(View.GONE);
                                    }
                                    ImageView imageView = basePlayerUiInfoController2.channelLogo;
                                    if (imageView != null) {
                                        Picasso.get().cancelRequest(imageView);
                                    }
                                    basePlayerUiInfoController2.hideBottomBar();
                                    nextItemBar.setVisibility(View.VISIBLE);
                                    View playButton = basePlayerUiInfoController2.nextItemPlayButton;
                                    if (playButton != null) {
                                        // The play button gets actionSlot8 and focus. The cancel
                                        // button gets actionSlot7 and takes focus only when there
                                        // is no play button.
                                        playButton.setOnClickListener(basePlayerUiInfoController2.actionSlot8);
                                        playButton.requestFocus();
                                    }
                                    View cancelButton = basePlayerUiInfoController2.nextItemCancelButton;
                                    if (cancelButton != null) {
                                        cancelButton.setOnClickListener(basePlayerUiInfoController2.actionSlot7);
                                        if (playButton == null) {
                                            cancelButton.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every mode 0 run reaches this point, because none of its branches return early.
                // It redraws, then posts progressRunnable after 1000 ms.
                fragment.uiInfoController.updateDisplay();
                fragment.uiHandler.postDelayed(fragment.progressRunnable, 1000L);
                return;
            case 1:
                // Mode 1 first cancels any pending channelLockedRunnable, even when the step is
                // already at its cap.
                fragment.uiHandler.removeCallbacks(fragment.channelLockedRunnable);
                int step = fragment.seekStepMultiplier;
                // The multiplier rises by one to at most 3, so 1 becomes 2, and at 3 nothing more
                // happens. Each rise updates the seek buttons and posts hideControlsRunnable after
                // 2000 ms.
                if (step < 3) {
                    int nextStep = step + 1;
                    fragment.seekStepMultiplier = nextStep;
                    fragment.uiInfoController.updateSeekButtons(nextStep, fragment.seekStillMode);
                    fragment.uiHandler.postDelayed(fragment.hideControlsRunnable, 2000L);
                    return;
                }
                return;
            case 2:
                // Mode 2 cancels timeoutRunnable, then acts only when numpadInputView exists and
                // holds text.
                fragment.uiHandler.removeCallbacks(fragment.timeoutRunnable);
                TextView textView = fragment.numpadInputView;
                if (textView != null) {
                    String input = textView.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        // The entry is cleared and its container hidden before parsing, so input
                        // that matches no channel is discarded too.
                        fragment.numpadInputView.setText(null);
                        View numpadContainer = fragment.numpadContainer;
                        if (numpadContainer != null) {
                            numpadContainer.setVisibility(View.GONE);
                        }
                        try {
                            // Text that is not a valid int, including a number too large for int,
                            // throws NumberFormatException and is dropped silently.
                            int number = Integer.parseInt(input);
                            List list = (List) CoreApplication.instance.channels.getValue();
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            // The first channel whose lcn equals the number is played, so typed
                            // "105" plays the channel with lcn 105. With no channels loaded, or
                            // with no match, nothing plays.
                            ChannelDataModel channelDataModel = (ChannelDataModel) list.stream().filter(new ModelIdPredicate(number, 0)).findFirst().orElse(null);
                            if (channelDataModel != null) {
                                fragment.playItem(new PlayableItemDataModel(channelDataModel), false, true);
                                return;
                            }
                            return;
                        } catch (NumberFormatException ignored) {
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                fragment.hideWebView();
                Navigation.findNavController(fragment.getView()).popBackStack();
                return;
        }
    }
}
