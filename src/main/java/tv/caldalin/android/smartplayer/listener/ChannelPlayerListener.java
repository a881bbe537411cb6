package tv.caldalin.android.smartplayer.listener;

import android.content.Context;

/**
 * Callback interface for various player functions
 * 
 */
public interface ChannelPlayerListener {
    /** Constant for EPG type live */
    public static final int EPG_TYPE_LIVE = 1;
    /** Constant for EPG type non live */
    public static final int EPG_TYPE_NON_LIVE = 0;
    /** Constant for EPG type record */
    public static final int EPG_TYPE_RECORD = 2;

    /**
     * Called to notify application that current player has completed playback
     */
    public void onCompletion();

    /**
     * Called to return authorized time in milliseconds.
     * 
     * @return authorized time
     */
    public long getAuthorizeServerTime();

    /**
     * Called to return current device time in milliseconds
     * @return current device time
     */
    public long getNowDeviceTime();

    /**
     * Called to return authorized time in milliseconds related to device
     * @return authorized time
     */
    public long getAuthorizeDeviceTime();

    /**Called to get current channel id from play list.
     * 
     * @return channel id from play list
     */
    public long getPlayedChannelId();

    /**Called to get next epg start position for current channel from play list in milliseconds
     * 
     * @return start position in milliseconds
     */
    public long getStartPosition();

    /**Called to get next epg end position for current channel from play list in milliseconds
     * 
     * @return end position in milliseconds
     */
    public long getEndPosition();

    /**Called to get next online epg start position for current channel from play list in milliseconds
     * 
     * @return start position in milliseconds
     */
    public long getPlayedOnlineStartPosition();

    /**Called to get next online epg end position for current channel from play list in milliseconds
     * 
     * @return end position in milliseconds
     */
    public long getPlayedOnlineEndPosition();

    /**Called to set new epg type for next epg to play from play list
     * 
     * @param epgType new epg type
     */
    public void setEpgType(int epgType);

    /**Called to get epg type for next epg to play from play list
     * 
     * @return epg type
     */
    public int getEpgType();

    /**Called to get availability of the channel from play list
     * 
     * @return is playing channel available (true) else (false)
     */
    public boolean isChannelAvailable();

    /**Called to get next epg offset for current channel from play list (relatively live (less zero position))
     * 
     * @return epg offset in milliseconds
     */
    public int getPlayedChannelEpgOffset();

    /**Called to switch epg type back to the previous one
     * 
     * @param epgType epg type
     */
    public void switchEpgTypeToPrevious(int epgType);

    /**
     * Called to notify next button state of player (enable/disable)
     * 
     * @return next button state
     */
    public boolean getAccessNextButton();

    /** Called to set next button to show next epg for current channel */
    public void switchEpgInfoToNext(IActionCallback callback);

    /**
     * Called to notify previous button state of player (enable/disable)
     * 
     * @return previous button state
     */
    public boolean getAccessPrevButton();

    /** Called to determine if a next and previous switches are currently available.
     *
     * @return true if switches are available, else false
     */
    public boolean getAccessNextPrevButton();
    /**
     * Called to notify previous for console button state of player (enable/disable)
     * 
     * @return previous button state
     */
    public boolean getAccessPrevious();

    /**
     * Called to notify pause button state of player (enable/disable)
     * 
     * @return pause button state
     */
    public boolean getAccessPause();

    /**
     * Called to notify tstv feature setting state(enable/disable)
     * 
     * @return tstv button state
     */
    public boolean isTstvAvailable();

    /**
     * Called to notify pause feature setting state(enable/disable)
     * 
     * @return pause live button state
     */
    public boolean isPauseliveAvailable();

    /** Called to switch info to live programm */
    public void switchToLive();

    /**Called to switch info to same epg for playback from online service
     * 
     */
    public void switchPlayedOnlineEpg();

    /**Called to get current epg relation:
     *      online epg - another epg info playing now
     *      air epg - epg info corresponding the time flow
     * 
     * @return relation between online and another epg info playing now (true - online)
     */
    public boolean isOnlineEpgPlayed();

    /**Called to get relation between current epg of play list
     * 
     * @return relation to record (true - record)
     */
    public boolean isProgramRecorded();

    /** Called to get channel ip-url for playing media from play list (channel or epg only or layer depending on epg)
     * 
     * @param epgType type of epg to play
     * @param channelId channel id to open
     * @return ip-url string to playing media
     */
    public String setNewDataAndGetUrl(int epgType, long channelId);

    /**
     * Called to get ott dvr header status
     * 
     * @return dvr (true)
     *         live (false)
     */
    public boolean getOttDvr();

    /**
     * Called to get skip time for adv after pause
     * 
     * @return current time adv skip for resume
     */
    public long skipAdvSecTimeout();

    /**
     * Called to get advs status
     * 
     * @return non -skip advs (true)
     *         can -skip advs (false)
     */
    public boolean isNonSkipAdv();

    /**
     * Handles a press of the next button. The outcome goes to the callback, not a return value, so
     * an implementation can finish the switch later than the call.
     */
    public void onClickToNextBtn(Context context, IActionCallback callback);

    /**
     * Handles a press of the previous button. isUrlEmpty comes from the caller and is passed
     * through as is; the outcome goes to the callback as with onClickToNextBtn.
     */
    public void onClickToPrevBtn(Context context, boolean isUrlEmpty, IActionCallback callback);

    /**
     * Outcome callback for switchEpgInfoToNext, onClickToNextBtn and onClickToPrevBtn. None of
     * them return a result, so these two methods are the only way a caller learns whether the
     * switch worked.
     */
    public interface IActionCallback {
        /**
         * Called when the requested switch went through.
         */
        void onSuccess();
        /**
         * Called when the requested switch could not be made. A caller that waits for an answer
         * has to handle this path as well as onSuccess.
         */
        void onFailed();
    }
}
