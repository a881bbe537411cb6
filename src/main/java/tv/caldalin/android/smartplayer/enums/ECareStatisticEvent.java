package tv.caldalin.android.smartplayer.enums;

/**
 * Events of the care statistics; the server receives the names.
 */
public enum ECareStatisticEvent {
    AUTH, SESSIONSTART, PLAYER_STATUS, KEEPALIVE, PROGRAM_CHANGED, BITRATECHANGE, JOINTIME, BUF_UNDERRUNS
}
