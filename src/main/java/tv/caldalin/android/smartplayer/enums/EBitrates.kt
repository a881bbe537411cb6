package tv.caldalin.android.smartplayer.enums

/**
 * Video quality steps. Each bitrate (bits per second) is the upper bound of its step; the last
 * step takes everything above the one before it.
 */
enum class EBitrates(val bitrate: Int) {
    LOW_QUALITY(700_000),
    MEDIUM_QUALITY(1_500_000),
    GOOD_QUALITY(3_000_000),
    HIGH_QUALITY(6_000_000),
    EXCELLENT_QUALITY(Int.MAX_VALUE);

    companion object {
        /** Every variant uses the same steps. */
        fun getBitratesByVariant(appVariant: EAppVariant?): Array<EBitrates> {
            return values()
        }
    }
}
