/*
 * Binds the controller layout's buttons, seek bar and time labels to the listeners given through
 * setSurfaceViewListeners, and refreshes them through update, which a self-reposting runnable
 * calls each second while the view is visible. show makes the view visible, restarts that refresh
 * and re-arms a separate hide runnable, and user actions such as play or pause, favourite and
 * releasing the seek bar call show again so the hide delay starts over. Seeks from the seek bar
 * and from rewindVideo both go through seekTo, which asks the player about unavailable content and
 * advertisements before moving. Advertisement and bookmark marks are recomputed as fractions of
 * the current duration on each update and whenever either list is set.
 */
package tv.caldalin.android.smartplayer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.ControlSmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.views.drawable.SeekBarDurationProgressBackground;

/**
 * The player's media controller: play and pause, previous and next programme, a seek bar over the
 * programme (channels) or the whole content (movies) with the live edge, advertisements and
 * bookmarks marked, the recorded mark, the favourite toggle (where the player offers favourites),
 * and the subtitle, audio and bitrate pickers. Positions are
 * in ms from the programme's start. While visible it refreshes every second; with auto-hide it
 * hides 3 s after it was last shown.
 */
public class MyMediaController extends MyMediaControllerOffset {

    private static final long UPDATE_INTERVAL_MS = 1000;
    private static final long HIDE_DELAY_MS = 3000;

    private final Button playPause;
    private final View previous;
    private final View next;
    private final View recorded;
    private final CheckBox favorite;
    private final View bookmarksBtn;
    private final SeekBar seekBar;
    private final TextView timeCurrent;
    private final TextView timeEnd;
    /**
     * The seek bar's progress drawable; updateMarks hands it the advertisement and bookmark
     * fractions to draw.
     */
    private final SeekBarDurationProgressBackground progressBackground = new SeekBarDurationProgressBackground();

    private ChannelEpgFragmentListener channelEpgFragmentListener;
    /**
     * Replaced, not copied, by setAdvertesementPositions, so later changes to the caller's list
     * show on the next update.
     */
    private List<Pair<Long, Long>> advertisementPositions = new ArrayList<>();
    private List<Bookmark> bookmarks = new ArrayList<>();
    private boolean autoHide = true;
    /**
     * True while the user drags the thumb; update then leaves the progress alone and hider does
     * not hide the controller.
     */
    private boolean tracking;
    /**
     * Length of the seek bar's range, set on each update; 0 or less means unknown, and marks and
     * clamping are then skipped.
     */
    private long durationMs;

    /**
     * Reposts itself only while visible, so once hidden the loop stops until messageRestartAll
     * starts it again.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
            if (getVisibility() == VISIBLE) {
                postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            // A drag in progress blocks hiding; when the drag ends, show re-arms this runnable.
            if (autoHide && !tracking) {
                setVisibility(GONE);
            }
        }
    };

    public MyMediaController(Context context) {
        this(context, null);
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPause = findViewById(R.id.mc_play_pause);
        previous = findViewById(R.id.mc_prev);
        next = findViewById(R.id.mc_next);
        recorded = findViewById(R.id.mc_record);
        favorite = findViewById(R.id.mc_favorite);
        bookmarksBtn = findViewById(R.id.mc_bookmarks);
        seekBar = findViewById(R.id.mc_seek_bar);
        timeCurrent = findViewById(R.id.mc_time_current);
        timeEnd = findViewById(R.id.mc_time_end);
        // Fixed colours for plain progress, advertisement spans and bookmark marks.
        progressBackground.setNormalProgressBarBackground(new ColorDrawable(0xFF2196F3));
        progressBackground.setAdvProgressBarBackground(new ColorDrawable(0xFFFFC107));
        progressBackground.setBookmarkProgressBarBackground(new ColorDrawable(0xFFE91E63));
        seekBar.setProgressDrawable(progressBackground);
        seekBar.setOnSeekBarChangeListener(seekListener);
        playPause.setOnClickListener(v -> onPlayPause());
        // Previous and next report back through actionCallback, which refreshes the whole
        // controller on success and only these buttons on failure.
        previous.setOnClickListener(v -> channelPlayerListener.onClickToPrevBtn(context, false, actionCallback));
        next.setOnClickListener(v -> channelPlayerListener.onClickToNextBtn(context, actionCallback));
        favorite.setOnClickListener(v -> {
            playerListener.setFavorite(favorite.isChecked());
            // Restarts the hide delay so the controller stays up after the toggle.
            show();
        });
        bookmarksBtn.setOnClickListener(v -> playerListener.showBookmarksDialog(bookmarks));
        // Long press adds a bookmark; returning true consumes it so no click follows.
        bookmarksBtn.setOnLongClickListener(v -> {
            playerListener.addBookmark();
            return true;
        });
    }

    @Override
    public void setSurfaceViewListeners(ControlSmartPlayerListener controlSmartPlayerListener, PlayerListener playerListener,
                                        ChannelPlayerListener channelPlayerListener, SmartMediaListener smartMediaListener) {
        super.setSurfaceViewListeners(controlSmartPlayerListener, playerListener, channelPlayerListener, smartMediaListener);
        // The audio and bitrate pickers are set up again each time the listeners change.
        addAudioStreamListener();
        addBitrateListener();
    }

    public void setChannelEpgFragmentListener(ChannelEpgFragmentListener channelEpgFragmentListener) {
        this.channelEpgFragmentListener = channelEpgFragmentListener;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        // Any pending hide is cancelled first, so only one is queued and the 3 s count restarts
        // from this call.
        removeCallbacks(hider);
        if (autoHide) {
            postDelayed(hider, HIDE_DELAY_MS);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        messageRestartAll();
        // Re-applying the current flag restarts the hide delay.
        setAutoHide(autoHide);
    }

    public void showAndUpdate() {
        // Refreshing before show gives current values at once; the updater that show posts then
        // refreshes again.
        update();
        show();
    }

    /** Starts the refreshing anew from now. */
    public void messageRestartAll() {
        // Removing first keeps a single loop; without it each show would add another one-second
        // chain.
        removeCallbacks(updater);
        post(updater);
    }

    public int getDuration() {
        return (int) durationMs;
    }

    /** Refreshes every part of the controller from the player. */
    public void update() {
        // Until both listeners are set, update does nothing.
        if (controlSmartPlayerListener == null || playerListener == null) {
            return;
        }
        updatePausePlay();
        updateNextPrev();
        updateRecorded();
        favorite.setVisibility(playerListener.isFavoriteAvailable() ? VISIBLE : GONE);
        favorite.setChecked(playerListener.isFavorite());
        updateAudioStream();
        updateBitrate();
        updateSubtitles();
        bookmarksBtn.setVisibility(EAppVariant.Companion.isBookmarksPlayerEnabled(playerListener.getAppVariant()) ? VISIBLE : GONE);
        durationMs = getProgrammeDurationMs();
        // With no known duration the seek bar, times and marks keep their last values.
        if (durationMs <= 0) {
            return;
        }
        int position = controlSmartPlayerListener.getCurrentPositionRelative();
        seekBar.setMax((int) durationMs);
        // While dragging, the thumb stays under the finger and only the time label follows it,
        // through seekListener.
        if (!tracking) {
            seekBar.setProgress(position);
        }
        // For a live channel programme the secondary progress is the live edge: now minus the
        // programme start, capped at its length; start 10:00, end 11:00 and now 10:20 give
        // 1,200,000 of 3,600,000.
        if (isLiveProgramme()) {
            seekBar.setSecondaryProgress((int) Math.min(durationMs, getNowTime() - channelPlayerListener.getStartPosition()));
        }
        timeCurrent.setText(formatTime(position));
        timeEnd.setText(formatTime(durationMs));
        updateMarks();
        controlSmartPlayerListener.updateProgress((int) durationMs, seekBar.getProgress(), seekBar.getMax());
    }

    public void updatePausePlay() {
        if (controlSmartPlayerListener == null) {
            return;
        }
        playPause.setText(controlSmartPlayerListener.isPlaying() ? R.string.mobile_player_pause : R.string.mobile_player_play);
        // Disabled only while playing when the player cannot pause; with no playerListener it
        // stays enabled.
        playPause.setEnabled(playerListener == null || playerListener.canPause() || !controlSmartPlayerListener.isPlaying());
    }

    public void updateNextPrev() {
        if (channelPlayerListener == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the other buttons from shifting when one arrow is
        // hidden.
        previous.setVisibility(channelPlayerListener.getAccessPrevButton() ? VISIBLE : INVISIBLE);
        next.setVisibility(channelPlayerListener.getAccessNextButton() ? VISIBLE : INVISIBLE);
    }

    public void updateRecorded() {
        if (channelPlayerListener == null) {
            return;
        }
        recorded.setVisibility(channelPlayerListener.isProgramRecorded() ? VISIBLE : GONE);
    }

    public void resetTime() {
        timeCurrent.setText("");
        timeEnd.setText("");
    }

    public void resetProgress() {
        seekBar.setProgress(0);
    }

    public void resetOnlineProgress() {
        seekBar.setSecondaryProgress(0);
    }

    /** Advertisements as (start, end) times in ms since the epoch. */
    public void setAdvertesementPositions(List<Pair<Long, Long>> positions) {
        advertisementPositions = positions;
        updateMarks();
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        updateMarks();
    }

    /**
     * Moves playback by the given seconds when the player may seek. Returns whether it moved.
     */
    public boolean rewindVideo(int seconds) {
        if (controlSmartPlayerListener == null || !controlSmartPlayerListener.isPrepared() || !playerListener.canSeek()) {
            return false;
        }
        int from = controlSmartPlayerListener.getCurrentPositionRelative();
        // Negative seconds rewind; the target is floored at 0 and capped at the duration when
        // known, so at 5,000 ms a 10 s rewind gives 5,000 - 10,000, floored to 0.
        int to = Math.max(0, from + seconds * 1000);
        if (durationMs > 0 && to > durationMs) {
            to = (int) durationMs;
        }
        return seekTo(from, to);
    }

    /** Changes the media volume by a share of its range; returns the new volume in percent. */
    public int addSeekBarVolume(int deltaPercent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The percent is a share of the stream's step count, rounded to whole steps: with a
        // maximum of 15, +10 percent adds round(1.5) = 2 steps.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + Math.round(max * deltaPercent / 100f);
        volume = Math.max(0, Math.min(max, volume));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Integer division back to percent, so 7 of 15 gives 46; a maximum of 0 returns 0 rather
        // than dividing by zero.
        return max == 0 ? 0 : volume * 100 / max;
    }

    /** Changes the window's brightness by the given percent; returns the new brightness in percent. */
    public int addBrightnessValue(int deltaPercent) {
        // The context is cast to Activity to reach its window; any other context throws here.
        WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
        // A negative value means the window follows the system brightness, so 0.5 is used as the
        // base to add to.
        float brightness = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
        // Floored at 0.01, above the 0 that would turn the screen fully dark; 0.5 with -60 gives
        // -0.1, raised to 0.01, and 1 is returned.
        brightness = Math.max(0.01f, Math.min(1f, brightness + deltaPercent / 100f));
        attributes.screenBrightness = brightness;
        ((Activity) context).getWindow().setAttributes(attributes);
        return Math.round(brightness * 100);
    }

    private void onPlayPause() {
        if (controlSmartPlayerListener.isPlaying()) {
            // When the player cannot pause, a tap while playing changes nothing but still
            // refreshes the button.
            if (playerListener.canPause()) {
                playerListener.onControllerPause();
            }
        } else {
            playerListener.onControllerPlay();
        }
        updatePausePlay();
        show();
    }

    /**
     * Seeks unless the content there is not available, and not past an advertisement that may
     * not be skipped: then playback goes to the advertisement's start.
     */
    private boolean seekTo(int from, int to) {
        // When the player reports the content at the target as unavailable, no seek happens and
        // rewindVideo returns false.
        if (controlSmartPlayerListener.stopUnavailableContent(seekBar.getMax(), to)) {
            return false;
        }
        AdvertisementStatus status = controlSmartPlayerListener.isRewindForwardAvailiable(from, to, (int) durationMs);
        // When the move may not pass an advertisement, the target becomes that advertisement's
        // player position less the channel start, on the same relative scale as the seek bar.
        if (!status.isRewindAllow()) {
            to = (int) (status.getNearestAdvPlayerPosition() - channelPlayerListener.getStartPosition());
        }
        // The player is told a seek is starting before the seek itself.
        playerListener.onStartSeekToProcess();
        playerListener.seekToRelative(to);
        return true;
    }

    private long getProgrammeDurationMs() {
        // For a channel whose EPG type is not 2 and whose end lies after its start, the duration
        // is that span, so start 1,000,000 and end 4,600,000 give 3,600,000 ms; otherwise the
        // player's own duration is used.
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener.getEpgType() != 2
                && channelPlayerListener.getEndPosition() > channelPlayerListener.getStartPosition()) {
            return channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition();
        }
        return controlSmartPlayerListener.getDuration();
    }

    private boolean isLiveProgramme() {
        // Live means a channel programme with EPG type other than 2 whose end is still ahead of
        // now.
        return playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener.getEpgType() != 2
                && getNowTime() < channelPlayerListener.getEndPosition();
    }

    /** Marks advertisements and bookmarks on the seek bar as shares of its length. */
    private void updateMarks() {
        // Fractions need a known duration, and the channel listener supplies the start used below.
        if (durationMs <= 0 || channelPlayerListener == null) {
            return;
        }
        // Channel marks are measured from the programme start, other content from 0.
        long start = playerListener.getType() == PlayerListener.TYPE_CHANNEL ? channelPlayerListener.getStartPosition() : 0;
        List<Double> advertisements = new ArrayList<>();
        for (Pair<Long, Long> advertisement : advertisementPositions) {
            // Each advertisement adds two values, start then end, clamped to 0 to 1; a start
            // 1,800,000 ms after the programme start over 3,600,000 gives 0.5.
            advertisements.add(Math.max(0, (advertisement.first - start) / (double) durationMs));
            advertisements.add(Math.min(1, (advertisement.second - start) / (double) durationMs));
        }
        progressBackground.setAdvertisementList(advertisements);
        List<Double> marks = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.value != null) {
                // The value is scaled by 1000 to ms, so a 900 bookmark over 3,600,000 ms gives
                // 0.25; null values are skipped and results are not clamped.
                marks.add(bookmark.value * 1000 / (double) durationMs);
            }
        }
        progressBackground.setBookmarkList(marks);
    }

    private static String formatTime(long ms) {
        // Negative input shows as 0:00:00; hours do not wrap, so 3,725,000 ms gives 1:02:05.
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private final ChannelPlayerListener.IActionCallback actionCallback = new ChannelPlayerListener.IActionCallback() {
        @Override
        public void onSuccess() {
            // A successful previous or next switch refreshes everything and restarts the hide
            // delay.
            showAndUpdate();
        }

        @Override
        public void onFailed() {
            updateNextPrev();
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Thumb position when the drag began: the seek origin, and where the thumb returns when
        // seeking is not allowed.
        private int from;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags set the label here; for other changes, update sets it from the
            // player position.
            if (fromUser) {
                timeCurrent.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            from = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            // Seek permission is checked only on release; the thumb moves freely during the drag.
            if (playerListener.canSeek()) {
                seekTo(from, seekBar.getProgress());
                if (channelEpgFragmentListener != null) {
                    // The EPG view is told the released position even when seekTo redirects to an
                    // advertisement.
                    channelEpgFragmentListener.setPlayedEpgProgress(seekBar.getProgress());
                }
            } else {
                seekBar.setProgress(from);
            }
            // Restarts refresh and hide, which the drag had held off.
            show();
        }
    };
}
