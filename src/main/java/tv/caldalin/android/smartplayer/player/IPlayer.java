package tv.caldalin.android.smartplayer.player;

import android.graphics.Bitmap;

import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;

/**
 * What a kind of player (channel or movie) does in its own way. States: 0 loading, 1 playing,
 * 2 paused, 3 stub shown, 4 error, 6 blocked, 7 paused with the image shown, 9 blackout.
 */
public interface IPlayer {
    void onControllerPlay();

    void onControllerPlay(int position);

    void onControllerPause();

    void toPreviewSize();

    void switchToState(int state);

    void switchView(int view, int state);

    void addListener();

    void onPlayerError(int errorCode);

    void isShowLoadingBlock(Player.Callback callback);

    boolean canOpenFullScreen();

    int getState();

    void startFirstUrl(long position);

    void startNewUrl(long position);

    int getTextureWidth();

    int getTextureHeight();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    int getMediaPlayerFor();

    void startAddOttSpy();

    void addOttSpy(ECareStatisticStatus event);

    Bitmap getBitmap();
}
