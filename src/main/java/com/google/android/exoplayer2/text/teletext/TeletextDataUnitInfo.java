package com.google.android.exoplayer2.text.teletext;

/**
 * Magazine and packet (row) number of a teletext data unit, from its two address bytes.
 */
final class TeletextDataUnitInfo {
    /** 1 to 7, and 0 for magazine 8. */
    public int magazineIdx;
    /** The packet number: 0 is the page header, 1 to 24 the rows, 26 and above extensions. */
    public int lineIdx;

    /** Returns false when an address byte cannot be decoded. */
    public static boolean populateHeader(short address, TeletextDataUnitInfo info) {
        int first = TeletextUtil.decodeHamming84((address >> 8) & 0xFF);
        int second = TeletextUtil.decodeHamming84(address & 0xFF);
        if (first < 0 || second < 0) {
            return false;
        }
        info.magazineIdx = first & 7;
        info.lineIdx = (first >> 3) | (second << 1);
        return true;
    }
}
