package com.google.android.exoplayer2.text.teletext;

import java.text.Normalizer;

/**
 * Decoding of teletext bytes as they stand in a DVB stream (each byte's bits in transmission
 * order, so reversed), and the national character sets. Language sets: 0 English, 1 French,
 * 2 Swedish/Finnish/Hungarian, 3 Czech/Slovak, 4 German, 5 Portuguese/Spanish, 6 Italian,
 * 7 Romanian, 8 Latvian/Lithuanian, 9 Polish, 10 Serbian/Croatian/Slovenian, 11 Estonian,
 * 12 Turkish; subset 1 of set 0 is Cyrillic (Russian).
 */
final class TeletextUtil {

    /** The positions a national option replaces, and the characters of each option. */
    private static final String NATIONAL_POSITIONS = "#$@[\\]^_`{|}~";
    private static final String[] NATIONAL_SETS = {
            "£$@←½→↑#—¼‖¾÷",
            "éïàëêùî#èâôûç",
            "#¤ÉÄÖÅÜ_éäöåü",
            "#ůčťžýířéáěúš",
            "#$§ÄÖÜ^_°äöüß",
            "ç$¡áéíóú¿üñèà",
            "£$é°ç→↑#ùàòèì",
            "#¤ŢÂŞĂÎıţâşăî",
            "#$ŠėęŽčūšąųžį",
            "#ńąƵŚŁćóężśłź",
            "#ËČĆŽĐŠëčćžđš",
            "#õŠÄÖŽÜÕšäöžü",
            "₺ğİŞÖÇÜĞışöçü",
    };
    /** Cyrillic letters for 0x40 to 0x7E. */
    private static final String CYRILLIC =
            "ЮАБЦДЕФГХИЙКЛМНОПЯРСТУЖВЬЪЗШЭЩЧЫюабцдефгхийклмнопярстужвьъзшэщч";
    /** Combining marks of the diacritic numbers 1 to 15. */
    private static final String DIACRITICS =
            "\u0300\u0301\u0302\u0303\u0304\u0306\u0307\u0308\u0323\u030A\u0327\u0332\u030B\u0328\u030C";

    private TeletextUtil() {
    }

    private static int reverse(int b) {
        return Integer.reverse(b & 0xFF) >>> 24;
    }

    /** The 7-bit character of an odd-parity byte, or -1 on a parity error. */
    public static int decodeByteOddParity(int b) {
        int value = reverse(b);
        return Integer.bitCount(value) % 2 == 1 ? value & 0x7F : -1;
    }

    /** The 4-bit value of a Hamming 8/4 byte, correcting one bit error; -1 when it cannot. */
    static int decodeHamming84(int b) {
        int value = reverse(b);
        for (int d = 0; d < 16; d++) {
            if (Integer.bitCount(value ^ encodeHamming84(d)) <= 1) {
                return d;
            }
        }
        return -1;
    }

    private static int encodeHamming84(int d) {
        int d1 = d & 1, d2 = (d >> 1) & 1, d3 = (d >> 2) & 1, d4 = (d >> 3) & 1;
        int p1 = 1 ^ d1 ^ d3 ^ d4, p2 = 1 ^ d1 ^ d2 ^ d4, p3 = 1 ^ d1 ^ d2 ^ d3;
        int p4 = 1 ^ p1 ^ d1 ^ p2 ^ d2 ^ p3 ^ d3 ^ d4;
        return p1 | d1 << 1 | p2 << 2 | d2 << 3 | p3 << 4 | d3 << 5 | p4 << 6 | d4 << 7;
    }

    /**
     * The 18 data bits of a Hamming 24/18 triplet, correcting one bit error; -1 on two errors.
     */
    public static int decodeTripleHamming2418(byte b1, byte b2, byte b3) {
        int bits = reverse(b1) | reverse(b2) << 8 | reverse(b3) << 16;
        int syndrome = 0;
        for (int k = 0; k < 5; k++) {
            int parity = 0;
            for (int position = 1; position <= 23; position++) {
                if ((position & (1 << k)) != 0) {
                    parity ^= (bits >> (position - 1)) & 1;
                }
            }
            if (parity == 0) {
                syndrome |= 1 << k;
            }
        }
        boolean overallOdd = Integer.bitCount(bits) % 2 == 1;
        if (syndrome != 0) {
            if (overallOdd || syndrome > 23) {
                return -1;
            }
            bits ^= 1 << (syndrome - 1);
        }
        return ((bits >> 2) & 1) | ((bits >> 4) & 0x7) << 1 | ((bits >> 8) & 0x7F) << 4 | ((bits >> 16) & 0x7F) << 11;
    }

    /** A G0 character of the given national set, as it is to be shown. */
    public static int getMappedChar(char ch, int langSet, int langSubset) {
        if (langSet == 0 && langSubset == 1) {
            return ch >= 0x40 && ch <= 0x7E ? CYRILLIC.charAt(ch - 0x40) : ch;
        }
        if (ch == 0x7F) {
            return '■';
        }
        int position = NATIONAL_POSITIONS.indexOf(ch);
        if (position < 0 || langSet < 0 || langSet >= NATIONAL_SETS.length) {
            return ch;
        }
        return NATIONAL_SETS[langSet].charAt(position);
    }

    /**
     * The character an X/26 triplet of mode 0x10 to 0x1F places: the G0 character data with the
     * diacritic numbered by the mode's low four bits. '\0' for the other modes.
     */
    public static char getDiacrChar(char data, int type, int langSet) {
        if (type < 0x10 || data < 0x20) {
            return '\u0000';
        }
        int mark = type & 0xF;
        if (mark == 0) {
            return data;
        }
        String composed = Normalizer.normalize(data + DIACRITICS.substring(mark - 1, mark), Normalizer.Form.NFC);
        return composed.length() == 1 ? composed.charAt(0) : data;
    }
}
