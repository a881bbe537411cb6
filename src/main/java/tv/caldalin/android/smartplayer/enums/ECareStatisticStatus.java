package tv.caldalin.android.smartplayer.enums;

/**
 * Statuses sent with the care statistics; the server receives the names. DVR* are live and
 * timeshift events (S start, P pause, E error, KA keep-alive, L live), VOD* the same for movies.
 */
public enum ECareStatisticStatus {
    SUCCESS, ERROR,
    DVRS, DVRP, DVRE, DVRKA, DVRLS, DVRLSA, DVRLP, DVRLE,
    VODS, VODP, VODE, VODKA,
    play, pause, stop
}
