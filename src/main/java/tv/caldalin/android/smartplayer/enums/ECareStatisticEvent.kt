package tv.caldalin.android.smartplayer.enums

/**
 * Kinds of care statistics event; the name is sent as the event type.
 */
enum class ECareStatisticEvent {
    AUTH,
    SESSIONSTART,
    JOINTIME,
    BITRATECHANGE,
    BUF_UNDERRUNS,
    PROGRAM_CHANGED,
    KEEPALIVE,
    PLAYER_STATUS
}
