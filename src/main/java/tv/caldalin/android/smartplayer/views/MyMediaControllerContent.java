/*
 * A FrameLayout base for the player's media controller. Each of the three constructors inflates
 * the controller layout into the view and keeps the subtitles, audio track and bitrate buttons
 * found in it. The subtitle view and the four listeners come later from outside, through
 * setSubtitles and setSurfaceViewListeners. Until those calls, the matching fields stay null, so
 * subclass code that runs earlier sees no listeners.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.SubtitleView;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.ControlSmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;

/**
 * Base of the player's media controller: its buttons (from mobile_player_media_controller), the
 * subtitle view it fills, and the listeners it works through, set by setSurfaceViewListeners.
 */
public abstract class MyMediaControllerContent extends FrameLayout {

    /**
     * This is the same context passed to the super constructor, kept by init for subclasses.
     */
    protected Context context;
    protected ControlSmartPlayerListener controlSmartPlayerListener;
    protected PlayerListener playerListener;
    protected ChannelPlayerListener channelPlayerListener;
    protected SmartMediaListener smartMediaListener;

    /**
     * This field stays null until setSubtitles is called; the layout does not supply it.
     */
    protected SubtitleView subtitles;
    protected View subtitlesBtn;
    protected View audioTrack;
    protected View bitrate;
    /** Whether updateSubtitles routes the selected track's cues to the subtitle view again. */
    protected boolean showSubtitlesIfNeeded = true;

    public MyMediaControllerContent(Context context) {
        super(context);
        init(context);
    }

    public MyMediaControllerContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyMediaControllerContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls init after super, so the layout is inflated whichever constructor is
     * used, including the AttributeSet ones used for XML inflation.
     */
    private void init(Context context) {
        this.context = context;
        // With attachToRoot set to true, the layout's views become children of this view. That is
        // why the following findViewById calls on this view can find them; an id missing from the
        // layout leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.mobile_player_media_controller, this, true);
        subtitlesBtn = findViewById(R.id.mc_subtitles);
        audioTrack = findViewById(R.id.mc_audio_track);
        bitrate = findViewById(R.id.mc_bitrate);
    }

    public void setSubtitles(SubtitleView subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * All four listeners are replaced together. Passing null for one clears it, and no argument is
     * checked.
     */
    public void setSurfaceViewListeners(ControlSmartPlayerListener controlSmartPlayerListener, PlayerListener playerListener,
                                        ChannelPlayerListener channelPlayerListener, SmartMediaListener smartMediaListener) {
        this.controlSmartPlayerListener = controlSmartPlayerListener;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;
        this.smartMediaListener = smartMediaListener;
    }
}
