/*
 * Decodes a buffer of teletext packets into subtitle cues. processData clears the shared page and
 * walks the packets, sending rows 0 to 24 into page cells and row 26 packets into the page's
 * extra-line buffers. render then resolves the spacing attributes into styled cells, and
 * extractCues turns each non-blank rendered row into a Cue placed by its row. The page and header
 * objects are reused across decode calls, so clear must run before any packet is written, and a
 * packet header that fails to decode yields the empty subtitle.
 */
package com.google.android.exoplayer2.text.teletext;

import android.util.Pair;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

public class TeletextSubtitleDecoder extends SimpleSubtitleDecoder {
    private static final TeletextSubtitle EMPTY_SUBTITLE = new TeletextSubtitle();
    private final TeletextDataUnitInfo dataUnitInfo = new TeletextDataUnitInfo();
    private final TeletextPage page;
    private final TeletextPageHeader pageHeader = new TeletextPageHeader();

    public TeletextSubtitleDecoder(String lang) {
        super("TeletextSubtitleDecoder");
        // The pair holds csub first and cset second, and the page constructor takes cset first.
        Pair<Integer, Integer> langSet = determineLangSet(lang);
        // The subset comes from csub, which is non-zero only for Russian.
        this.page = new TeletextPage(langSet.second.intValue(), langSet.first.intValue());
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        // On failure the page may already hold some written rows, but it is not rendered, and the
        // shared empty subtitle is returned instead.
        if (!processData(data, size)) {
            return EMPTY_SUBTITLE;
        }
        this.page.render();
        return new TeletextSubtitle(extractCues());
    }

    private boolean processData(byte[] data, int size) {
        // clear also drops the page header, so if no row 0 packet arrives, render draws nothing.
        this.page.clear();
        ParsableByteArray array = new ParsableByteArray(data, size);
        // Each packet takes 46 bytes: 4 skipped bytes, a 2-byte data unit header and 40 row bytes.
        // A trailing remainder shorter than 46 bytes is ignored.
        while (array.bytesLeft() >= 46) {
            array.skipBytes(4);
            if (!TeletextDataUnitInfo.populateHeader(array.readShort(), this.dataUnitInfo)) {
                return false;
            }
            if (this.dataUnitInfo.lineIdx == 0) {
                if (!TeletextPageHeader.populateHeader(this.dataUnitInfo.magazineIdx, array, this.pageHeader)) {
                    return false;
                }
                this.page.setPageHeader(this.pageHeader);
                // Row 0 text is copied from column 8 onward, so columns 0 to 7 keep the spaces set
                // by clear.
                setPageLine(array, this.dataUnitInfo.lineIdx, 8);
            } else if (this.dataUnitInfo.lineIdx < 25) {
                setPageLine(array, this.dataUnitInfo.lineIdx, 0);
            } else if (this.dataUnitInfo.lineIdx == 26) {
                setPageExtraLine26(array);
            } else {
                // Row 25 and rows above 26 are skipped by exactly 40 bytes, which keeps the reader
                // aligned with the next packet.
                array.skipBytes(40);
            }
        }
        return true;
    }

    private void setPageLine(ParsableByteArray array, int lineIdx, int startPos) {
        for (int i = startPos; i < TeletextPage.FRAME_WIDTH; i++) {
            int ch = TeletextUtil.decodeByteOddParity(array.readUnsignedByte());
            // A parity error blanks the whole row and skips the rest of its bytes to stay aligned;
            // for example, a failure at i = 10 skips 40 - 10 - 1 = 29 bytes, so all 40 are still
            // consumed.
            if (ch < 0) {
                this.page.clearRow(lineIdx);
                array.skipBytes(TeletextPage.FRAME_WIDTH - i - 1);
                return;
            }
            this.page.setChar(lineIdx, i, (char) ch);
        }
    }

    private void setPageExtraLine26(ParsableByteArray array) {
        // The buffer is 40 bytes long. After 16 row 26 packets the page hands back slot 0 again,
        // so later packets overwrite earlier ones.
        byte[] buf = this.page.getExtraLines26Buffer();
        array.readBytes(buf, 0, buf.length);
    }

    private Pair<Integer, Integer> determineLangSet(String iso6392Lang) {
        // Turkish keeps the initial subset value
        int cset = 12;
        int csub = 0;
        if (iso6392Lang != null) {
            switch (iso6392Lang) {
                case "fra":
                case "fre":
                    cset = 1;
                    break;
                case "hun":
                case "nor":
                case "fin":
                case "swe":
                    cset = 2;
                    break;
                case "slk":
                case "slo":
                case "ces":
                case "cze":
                    cset = 3;
                    break;
                case "ger":
                case "deu":
                    cset = 4;
                    break;
                case "por":
                case "spa":
                    cset = 5;
                    break;
                case "ita":
                    cset = 6;
                    break;
                case "ron":
                case "rum":
                    cset = 7;
                    break;
                case "lav":
                case "lit":
                    cset = 8;
                    break;
                case "pol":
                    cset = 9;
                    break;
                case "hrv":
                case "slv":
                case "srp":
                    cset = 10;
                    break;
                case "est":
                    cset = 11;
                    break;
                case "trk":
                case "tur":
                    break;
                case "rus":
                    cset = 0;
                    csub = 1;
                    break;
                default:
                    cset = 0;
                    break;
            }
        } else {
            cset = 0;
        }
        return new Pair<>(Integer.valueOf(csub), Integer.valueOf(cset));
    }

    private List<Cue> extractCues() {
        List<Cue> list = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            boolean isEmptyLine = true;
            // The scan stops at the first cell that is not a space.
            for (int j = 0; j < TeletextPage.FRAME_WIDTH && isEmptyLine; j++) {
                isEmptyLine = this.page.getRenderedChar(i, j).character == ' ';
            }
            if (!isEmptyLine) {
                StringBuilder lineText = new StringBuilder();
                for (int j = 0; j < TeletextPage.FRAME_WIDTH; j++) {
                    lineText.append(this.page.getRenderedChar(i, j).character);
                }
                // Each row is one twenty-fifth of the height (0.04), so row 0 sits at 0.0 and row
                // 24 at 0.96; the text size is also one row height.
                list.add(new Cue(lineText.toString().trim(), null, ((float) i) * 0.04f, Cue.LINE_TYPE_FRACTION, Cue.ANCHOR_TYPE_START, Float.MIN_VALUE, Cue.ANCHOR_TYPE_MIDDLE, Float.MIN_VALUE, Cue.TEXT_SIZE_TYPE_FRACTIONAL_IGNORE_PADDING, ((float) 1) * 0.04f));
            }
        }
        return list;
    }

    /**
     * Holds a single event at time 0 and returns the same cues for every time; a next-event index
     * of -1 means no later event follows.
     */
    private static final class TeletextSubtitle implements Subtitle {
        private final List<Cue> cues;

        public TeletextSubtitle() {
            this(new ArrayList());
        }

        public TeletextSubtitle(List<Cue> list) {
            this.cues = list;
        }

        @Override
        public int getEventTimeCount() {
            return 1;
        }

        @Override
        public long getEventTime(int index) {
            return 0;
        }

        @Override
        public int getNextEventTimeIndex(long timeUs) {
            return -1;
        }

        @Override
        public List<Cue> getCues(long timeUs) {
            return this.cues;
        }
    }
}
