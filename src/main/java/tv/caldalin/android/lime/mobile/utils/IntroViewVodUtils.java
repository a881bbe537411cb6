package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.model.CostAndDescription;
import tv.caldalin.android.lime.mobile.player.ControlZalaMoviePlayer;

/**
 * Paid content may be previewed before it is bought: the offer's rule gives the minutes (none, 1,
 * 3 or 5); when they are over, playback stops and the purchase is offered.
 */
public final class IntroViewVodUtils {

    public enum IntroViewVodState {
        STATE_FREE,
        STATE_PURCHASED,
        STATE_NOT_PURCHASED_NO_INTRO_VIEW,
        STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW,
        STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW,
        STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW
    }

    /**
     * Starts the purchase of the content being shown.
     */
    public interface ISendBuyEvent {
        void sendBuy();
    }

    private IntroViewVodUtils() {
    }

    /**
     * @return how the content may be watched through the offer: bought, free, or not bought with
     * the preview the offer's rule allows
     */
    public static IntroViewVodState getIntroViewVodState(MovieDomain movieDomain, CostAndDescription costData) {
        if (costData == null) {
            return IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW;
        }
        if (costData.isPurchased() || (movieDomain != null && movieDomain.isPurchased())) {
            return IntroViewVodState.STATE_PURCHASED;
        }
        if (costData.getCost() == 0) {
            return IntroViewVodState.STATE_FREE;
        }
        switch ((int) costData.getRuleId()) {
            case 1:
                return IntroViewVodState.STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW;
            case 3:
                return IntroViewVodState.STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW;
            case 5:
                return IntroViewVodState.STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW;
            default:
                return IntroViewVodState.STATE_NOT_PURCHASED_NO_INTRO_VIEW;
        }
    }

    /**
     * @return the minutes of preview the state allows
     */
    static int getIntroMinutes(IntroViewVodState state) {
        switch (state) {
            case STATE_NOT_PURCHASED_ONE_MINUTES_INTRO_VIEW:
                return 1;
            case STATE_NOT_PURCHASED_THREE_MINUTES_INTRO_VIEW:
                return 3;
            case STATE_NOT_PURCHASED_FIVE_MINUTES_INTRO_VIEW:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Counts the preview down. The last stage is the end of the preview: the player pauses and the
     * purchase is offered. Started in the last stage, it ends the preview at once.
     */
    public static class IntroViewMessageThread {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final IntroViewVodState mState;
        private final ISendBuyEvent mSendBuyEvent;
        private final ControlZalaMoviePlayer mPlayer;
        private boolean mLastEtap;

        private final Runnable mEndOfPreview = new Runnable() {
            @Override
            public void run() {
                mLastEtap = true;
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                mSendBuyEvent.sendBuy();
            }
        };

        public IntroViewMessageThread(Context context, IntroViewVodState state, ISendBuyEvent sendBuyEvent,
                                      ControlZalaMoviePlayer player) {
            this(context, state, sendBuyEvent, player, false);
        }

        public IntroViewMessageThread(Context context, IntroViewVodState state, ISendBuyEvent sendBuyEvent,
                                      ControlZalaMoviePlayer player, boolean lastEtap) {
            mState = state;
            mSendBuyEvent = sendBuyEvent;
            mPlayer = player;
            mLastEtap = lastEtap;
        }

        public void start() {
            mHandler.postDelayed(mEndOfPreview, mLastEtap ? 0 : getIntroMinutes(mState) * 60000L);
        }

        public void stopHandler() {
            mHandler.removeCallbacks(mEndOfPreview);
        }

        public boolean isLastEtap() {
            return mLastEtap;
        }
    }
}
