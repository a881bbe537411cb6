package tv.caldalin.android.smartplayer.enums;

/** The user's last player action, sent with the media position. */
public enum EPlayerAction {
    PLAY, PAUSE, STOP
}
