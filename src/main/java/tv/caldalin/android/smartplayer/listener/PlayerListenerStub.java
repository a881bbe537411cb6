/*
 * Fills in PlayerListener with empty void methods and fixed return values and keeps no fields, so
 * setters never affect later getters. Flags and numbers mostly come back as 0 or false and text as
 * an empty string, but some answers differ: four accessors return null, canFullScreen returns
 * true, the aspect ratio is -1, the app variant is LIME and the audio track locale is English.
 */
package tv.caldalin.android.smartplayer.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class PlayerListenerStub implements PlayerListener {
    @Override
    public boolean onFullScreen() {
        return false;
    }

    @Override
    public String getServiceAccountNumber() {
        return "";
    }

    /**
     * Ignores the account number and returns an empty string, not null, for any input.
     */
    @Override
    public String getServiceAccountPass(String number) {
        return "";
    }

    @Override
    public int getType() {
        // 0 equals TYPE_CHANNEL, so this listener reports a channel player rather than a movie
        // player.
        return 0;
    }

    @Override
    public String getPlayingMediaName() {
        return "";
    }

    @Override
    public void onStartSeekToProcess() {

    }

    @Override
    public void onChangeAspectRatio() {

    }

    @Override
    public int getPreviousTrackForItem() {
        return 0;
    }

    @Override
    public void saveAudioTrackForItem(int index) {

    }

    @Override
    public void saveBitrateForItem(int bitrate) {

    }

    @Override
    public void addMediaPosition() {

    }

    @Override
    public boolean isFavoriteAvailable() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    /**
     * The state is discarded, so isFavorite keeps returning false even after setFavorite(true).
     */
    @Override
    public void setFavorite(boolean state) {

    }

    @Override
    public EAppVariant getAppVariant() {
        return EAppVariant.LIME;
    }

    /**
     * Returns null, as do getStbDeviceList, getProjectVariablesManager and getStatisticManager;
     * code using this listener must check for null before calling into these objects.
     */
    @Override
    public PlayerScreenUtils getPlayerScreenUtils() {
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void shareVideo() {

    }

    @Override
    public boolean isPurchased() {
        return false;
    }

    @Override
    public boolean isPlayingTrailer() {
        return false;
    }

    @Override
    public boolean isAnimateAvailable() {
        return false;
    }

    /**
     * The callback is never called, so anything waiting on it receives no signal.
     */
    @Override
    public void isShowLoadingBlock(Player.Callback callback) {

    }

    @Override
    public boolean onDoubleTouch(View mInstantSeekForwardOverlay, MotionEvent e, int mInstantSeekForwardTotal) {
        return false;
    }

    @Override
    public String getPreviousSubtitlesLang() {
        return "";
    }

    @Override
    public String getPreviousTrackLang() {
        return "";
    }

    @Override
    public void saveSelectedSubtitles(String lang) {

    }

    @Override
    public void deleteSelectedSubtitles() {

    }

    /**
     * Seeking, pausing and volume control are all reported as unavailable.
     */
    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canVolume() {
        return false;
    }

    @Override
    public void showAlertDialog(Context context, AlertDialog alertDialog) {

    }

    @Override
    public void showBookmarksDialog(List<Bookmark> res) {

    }

    @Override
    public void addBookmark() {

    }

    @Override
    public void seekToRelative(int pos) {

    }

    @Override
    public void onControllerPlay() {

    }

    @Override
    public void onControllerPlay(int pos) {

    }

    @Override
    public void onControllerPause() {

    }

    @Override
    public int getAspectRatio() {
        // Returns -1 on every call because setAspectRatio discards its argument, so callers should
        // be ready for a negative value.
        return -1;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {

    }

    /**
     * A new empty list is created on each call, so a caller that adds to it changes nothing seen
     * by later calls.
     */
    @Override
    public List<String> getAudioTracksOrder() {
        return new ArrayList<>();
    }

    @Override
    public int getPreviousBitrateForItem() {
        return 0;
    }

    @Override
    public boolean isBitrateAvailable() {
        return false;
    }

    @Override
    public List<Device> getStbDeviceList() {
        return null;
    }

    @Override
    public void saveAudioTrackOnServer(String isoLang, String codecs, String audioChannelProperties, String name, String extra, long lastModified) {

    }

    @Override
    public void openVideoInStb(Device deviceInfo) {

    }

    @Override
    public Locale getAudioTrackLang() {
        return Locale.ENGLISH;
    }

    /**
     * Answers true although onFullScreen and isFullScreen answer false, so full screen is reported
     * as allowed while a request to switch gets false back.
     */
    @Override
    public boolean canFullScreen() {
        return true;
    }

    @Override
    public ProjectVariablesManager getProjectVariablesManager() {
        return null;
    }

    @Override
    public ISendCareStatisticManager getStatisticManager() {
        return null;
    }

    @Override
    public boolean isAddCsiToUrl() {
        return false;
    }

    @Override
    public boolean isTabletMode() {
        return false;
    }

}
