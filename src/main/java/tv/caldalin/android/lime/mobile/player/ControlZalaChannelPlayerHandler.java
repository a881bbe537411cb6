package tv.caldalin.android.lime.mobile.player;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;

/**
 * Drives the channel player over time and through the screen's life: while playing, a tick every
 * TICK_MS moves the programme on air on when it ends and refreshes the lists' progress; the
 * screen's lifecycle and keys are passed to the player.
 */
public abstract class ControlZalaChannelPlayerHandler extends ControlZalaChannelPlayerCallback {

    private static final long TICK_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean tickStarted;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            EPGDomain online = getPlayedOnlineEpg();
            if (online != null && online.epg.getEndDate().getTime() <= getNowTime()) {
                switchPlayedOnlineEpg();
            }
            notifyAdapters();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public ControlZalaChannelPlayerHandler(FragmentActivity activity) {
        super(activity);
    }

    /**
     * @return the program's channel player (made by the app's player class)
     */
    @Override
    public ZalaChannelPlayer getChannelPlayerInstance(FragmentActivity activity) {
        return ZalaChannelPlayer.channelPlayer;
    }

    /** Tells the player the played programme's bounds (ms). */
    protected void onChangeEpg(long startDate, long endDate) {
        getChannelPlayerInstance(activity).onChangeEpg(endDate - startDate);
    }

    public void showPlayer() {
        getChannelPlayerInstance(activity).showPlayer();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        tickStarted = true;
    }

    public void hidePlayer() {
        getChannelPlayerInstance(activity).hidePlayer();
        tickStarted = false;
    }

    public void onResume() {
        getChannelPlayerInstance(activity).onResume();
        if (tickStarted) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void onPause() {
        getChannelPlayerInstance(activity).onPause();
    }

    public void onStop() {
        handler.removeCallbacks(tick);
        getChannelPlayerInstance(activity).onStop();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
    }

    public void pause() {
        getChannelPlayerInstance(activity).pause();
    }

    /** Another channel was chosen: what is played now is kept as the user's last position. */
    public void onChangeChannel() {
        addMediaPosition();
    }

    public void startAddOttSpy() {
        getChannelPlayerInstance(activity).startAddOttSpy();
    }

    /**
     * The media keys play and pause; other keys are left to the screen.
     */
    public boolean onKeyController(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                onControllerPlay();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                onControllerPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (getChannelPlayerInstance(activity).isPlaying()) {
                    onControllerPause();
                } else {
                    onControllerPlay();
                }
                return true;
            default:
                return false;
        }
    }
}
