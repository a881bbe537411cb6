package com.google.android.exoplayer2.text.teletext;

import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * The control bits of a page header (packet 0), read from its first eight bytes: page number,
 * subcode and the control bits C4 to C14.
 */
final class TeletextPageHeader {
    /** C5 */
    public boolean isNewsFlash;
    /** C6 */
    public boolean isSubtitle;
    /** C7: row 0 is not to be shown. */
    public boolean needSuppressHeader;

    /**
     * Reads the eight bytes after the address of the magazine's header packet. Returns false when
     * one of them cannot be decoded.
     */
    public static boolean populateHeader(int magazineIdx, ParsableByteArray array, TeletextPageHeader header) {
        int[] nibbles = new int[8];
        boolean valid = true;
        for (int i = 0; i < nibbles.length; i++) {
            nibbles[i] = TeletextUtil.decodeHamming84(array.readUnsignedByte());
            valid &= nibbles[i] >= 0;
        }
        if (!valid) {
            return false;
        }
        header.isNewsFlash = (nibbles[5] & 4) != 0;
        header.isSubtitle = (nibbles[5] & 8) != 0;
        header.needSuppressHeader = (nibbles[6] & 1) != 0;
        return true;
    }
}
