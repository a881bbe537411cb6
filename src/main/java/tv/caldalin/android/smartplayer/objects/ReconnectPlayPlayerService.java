package tv.caldalin.android.smartplayer.objects;

/**
 * The broadcast a player screen receives once the connection is back after playback broke off
 * (see ReconnectManager), with the position to resume at in PLAY_POSITION (int, ms).
 */
public final class ReconnectPlayPlayerService {

    public static final String EVENT_RECONNECT_TO_INTERNET_RECEIVER =
            "tv.caldalin.android.smartplayer.EVENT_RECONNECT_TO_INTERNET_RECEIVER";
    public static final String PLAY_POSITION = "PLAY_POSITION";

    private ReconnectPlayPlayerService() {
    }
}
