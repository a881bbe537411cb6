/*
 * Gives ChannelPlayerListener a do-nothing implementation: each void method has an empty body and
 * each query returns a fixed value, so no state is kept between calls. Most queries answer 0,
 * false or an empty string; isNonSkipAdv alone answers true.
 */
package tv.caldalin.android.smartplayer.listener;

import android.content.Context;

public class ChannelPlayerListenerStub implements ChannelPlayerListener {
    @Override
    public void onCompletion() {

    }

    /**
     * Always 0, which equals EPG_TYPE_NON_LIVE; since setEpgType and switchEpgTypeToPrevious
     * ignore their argument, the type read back never changes.
     */
    @Override
    public int getEpgType() {
        return 0;
    }

    @Override
    public void setEpgType(int epgType) {

    }

    @Override
    public boolean isChannelAvailable() {
        return false;
    }

    @Override
    public long getPlayedChannelId() {
        return 0;
    }

    @Override
    public long getPlayedOnlineStartPosition() {
        return 0;
    }

    @Override
    public long getPlayedOnlineEndPosition() {
        return 0;
    }

    @Override
    public void switchEpgTypeToPrevious(int epgType) {

    }

    @Override
    public int getPlayedChannelEpgOffset() {
        return 0;
    }

    @Override
    public boolean getAccessNextButton() {
        return false;
    }

    /**
     * The callback is never invoked, so neither onSuccess nor onFailed reaches the caller;
     * onClickToNextBtn and onClickToPrevBtn behave the same way.
     */
    @Override
    public void switchEpgInfoToNext(IActionCallback callback) {

    }

    @Override
    public boolean getAccessPrevButton() {
        return false;
    }

    @Override
    public boolean getAccessNextPrevButton() {
        return false;
    }

    @Override
    public boolean getAccessPrevious() {
        return false;
    }

    @Override
    public boolean getAccessPause() {
        return false;
    }

    @Override
    public boolean isTstvAvailable() {
        return false;
    }

    @Override
    public boolean isPauseliveAvailable() {
        return false;
    }

    @Override
    public void switchToLive() {

    }

    @Override
    public long getAuthorizeServerTime() {
        return 0;
    }

    @Override
    public long getNowDeviceTime() {
        return 0;
    }

    @Override
    public long getAuthorizeDeviceTime() {
        return 0;
    }

    @Override
    public long getStartPosition() {
        return 0;
    }

    @Override
    public long getEndPosition() {
        return 0;
    }

    @Override
    public void switchPlayedOnlineEpg() {

    }

    @Override
    public boolean isOnlineEpgPlayed() {
        return false;
    }

    @Override
    public boolean isProgramRecorded() {
        return false;
    }

    /**
     * Returns an empty string rather than null, so callers get a non-null but empty URL for any
     * epg type and channel id.
     */
    @Override
    public String setNewDataAndGetUrl(int epgType, long channelId) {
        return "";
    }

    @Override
    public boolean getOttDvr() {
        return false;
    }

    @Override
    public long skipAdvSecTimeout() {
        return 0;
    }

    /**
     * The only boolean query in this class that answers true, which under the interface's contract
     * reports the adverts as non-skippable.
     */
    @Override
    public boolean isNonSkipAdv() {
        return true;
    }

    @Override
    public void onClickToNextBtn(Context context, IActionCallback callback) {

    }

    @Override
    public void onClickToPrevBtn(Context context, boolean isUrlEmpty, IActionCallback callback) {

    }
}
