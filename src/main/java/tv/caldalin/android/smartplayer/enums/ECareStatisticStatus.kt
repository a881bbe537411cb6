package tv.caldalin.android.smartplayer.enums

/**
 * Statuses sent with care statistics events; the name is sent as the value.
 */
enum class ECareStatisticStatus {
    SUCCESS,
    ERROR,
    DVRS,
    DVRE,
    DVRP,
    DVRKA,
    DVRLS,
    DVRLSA,
    DVRLE,
    DVRLP,
    VODS,
    VODE,
    VODP,
    VODKA,
    play,
    pause,
    stop
}
