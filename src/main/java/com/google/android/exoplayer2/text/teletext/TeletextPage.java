package com.google.android.exoplayer2.text.teletext;

import java.util.Arrays;

final class TeletextPage {
    private static final int EXTRA_LINES_26_MAX = 16;
    public static final int FRAME_HEIGHT = 25;
    public static final int FRAME_WIDTH = 40;
    private static final char MOSAIC_CONTIGUOUS_OFFSET = '\ue680';
    private static final char MOSAIC_SEPARATED_OFFSET = '\ue6a0';
    private static final int SKIP_ROW = 1;
    private boolean boxHasBegun;
    private final byte[][] extraLines26;
    private int extraLines26Count;
    private char heldMosaicChar;
    private boolean isConcealed;
    private boolean isHoldMosaicMode;
    private boolean isMosaicContigous;
    private boolean isMosaicMode;
    private final int langSet;
    private final int langSubset;
    private TeletextPageHeader pageHeader;
    private int pendingBackgroundColor;
    private int pendingForegroundColor;
    private final TeletextChar proto;
    private int rowLangSet;
    private final char[] data = new char[1000];
    private final TeletextChar[] plot = new TeletextChar[this.data.length];

    public TeletextPage(int langSet, int langSubset) {
        for (int i = 0; i < this.plot.length; i++) {
            this.plot[i] = new TeletextChar();
        }
        this.extraLines26 = new byte[16][];
        this.langSet = langSet;
        this.langSubset = langSubset;
        this.proto = new TeletextChar();
    }

    public void setPageHeader(TeletextPageHeader header) {
        this.pageHeader = header;
    }

    public void clear() {
        this.pageHeader = null;
        this.extraLines26Count = 0;
        Arrays.fill(this.data, ' ');
        TeletextChar[] teletextCharArr = this.plot;
        for (TeletextChar plotChar : teletextCharArr) {
            plotChar.reset();
        }
    }

    public void clearRow(int frameRow) {
        int base = frameRow * FRAME_WIDTH;
        int limit = FRAME_WIDTH + base;
        Arrays.fill(this.data, base, limit, ' ');
        int i = base;
        while (i < limit) {
            this.plot[i].reset();
            i++;
        }
    }

    public void setChar(int frameRow, int frameCol, char ch) {
        this.data[(FRAME_WIDTH * frameRow) + frameCol] = ch;
    }

    public byte[] getExtraLines26Buffer() {
        int slot = this.extraLines26Count;
        if (slot == 16) {
            slot = 0;
        } else {
            this.extraLines26Count++;
        }
        if (this.extraLines26[slot] == null) {
            this.extraLines26[slot] = new byte[40];
        }
        return this.extraLines26[slot];
    }

    public void render() {
        if (this.pageHeader == null) {
            return;
        }
        applyExtraLines26();
        boolean subtitleMode = this.pageHeader.isSubtitle || this.pageHeader.isNewsFlash;
        int row = this.pageHeader.needSuppressHeader ? 1 : 0;
        while (row < 25) {
            row = renderRow(row, subtitleMode) + 1;
        }
    }

    public TeletextChar getRenderedChar(int frameRow, int frameCol) {
        return this.plot[(FRAME_WIDTH * frameRow) + frameCol];
    }

    private void applyExtraLines26() {
        for (int i = 0; i < this.extraLines26Count; i++) {
            applyExtraLine26(this.extraLines26[i]);
        }
    }

    private void applyExtraLine26(byte[] line) {
        int row = 255;
        for (int i = 1; i < FRAME_WIDTH; i += 3) {
            int triplet = TeletextUtil.decodeTripleHamming2418(line[i], line[i + 1], line[i + 2]);
            if (triplet >= 0) {
                int column = triplet & 63;
                int type = (triplet >> 6) & 31;
                int diacr = (triplet >> 11) & 127;
                if (column >= FRAME_WIDTH) {
                    if (type == 4) {
                        row = column - FRAME_WIDTH;
                    }
                } else if (row != 255) {
                    char diachar = TeletextUtil.getDiacrChar((char) diacr, type, this.langSet);
                    if (diachar != '\u0000') {
                        setChar(row, column, diachar);
                    }
                }
            }
        }
    }

    private int renderRow(int frameRow, boolean subtitleMode) {
        boolean breakAfter = false;
        int offset = FRAME_WIDTH * frameRow;
        this.isMosaicMode = false;
        this.isHoldMosaicMode = false;
        this.heldMosaicChar = ' ';
        this.isMosaicContigous = true;
        this.pendingForegroundColor = 7;
        this.pendingBackgroundColor = 0;
        this.isConcealed = false;
        this.boxHasBegun = false;
        this.proto.reset();
        this.rowLangSet = this.langSet;
        // Wide characters occupy two cells, so every second cell is skipped
        boolean skipNext = false;
        int lim = offset + FRAME_WIDTH;
        for (int j = offset; j < lim; j++) {
            char ch = this.data[j];
            TeletextChar plotChar = this.plot[j];
            if (this.proto.size == 1 || this.proto.size == 3) {
                if (skipNext) {
                    skipNext = false;
                    continue;
                }
                skipNext = true;
                if (j == lim - 1) {
                    renderSpace(0, plotChar);
                    continue;
                }
            }
            if (ch < ' ') {
                breakAfter |= applySpaceAttributes(ch, subtitleMode, plotChar);
            } else if ((!subtitleMode || this.proto.isBoxed) && !this.isConcealed) {
                renderChar(ch, plotChar);
            } else {
                renderSpace(plotChar);
            }
        }
        if (breakAfter) {
            return frameRow + 1;
        }
        return frameRow;
    }

    private void renderCharDirect(char character, int size, TeletextChar plotChar) {
        plotChar.character = character;
        plotChar.size = size;
        plotChar.backgroundColor = this.proto.backgroundColor;
        plotChar.foregroundColor = this.proto.foregroundColor;
        plotChar.isBoxed = this.proto.isBoxed;
    }

    private void renderChar(char ch, int size, TeletextChar plotChar) {
        int mapped = ch;
        if (this.isMosaicMode) {
            if ((mapped > ' ' && mapped <= '?') || (mapped >= '`' && mapped <= 127)) {
                int base = this.isMosaicContigous ? MOSAIC_CONTIGUOUS_OFFSET : MOSAIC_SEPARATED_OFFSET;
                mapped = (mapped - 32) + base;
                this.heldMosaicChar = (char) mapped;
            }
        } else {
            mapped = TeletextUtil.getMappedChar(ch, this.rowLangSet, this.langSubset);
        }
        renderCharDirect((char) mapped, size, plotChar);
    }

    private void renderChar(char ch, TeletextChar plotChar) {
        renderChar(ch, this.proto.size, plotChar);
    }

    private void renderSpace(int size, TeletextChar plotChar) {
        renderCharDirect(' ', size, plotChar);
    }

    private void renderSpace(TeletextChar plotChar) {
        renderSpace(this.proto.size, plotChar);
    }

    /** Applies a spacing attribute; returns true when the next row must be skipped. */
    private boolean applySpaceAttributes(char ch, boolean subtitleMode, TeletextChar plotChar) {
        if (ch < '\b') {
            boolean apply = !subtitleMode || this.boxHasBegun;
            this.isMosaicMode = false;
            this.heldMosaicChar = ' ';
            this.isConcealed = false;
            this.pendingForegroundColor = ch;
            if (apply) {
                this.proto.foregroundColor = this.pendingForegroundColor;
            }
        } else if (ch < '\n') {
            renderSpace(plotChar);
        } else {
            if (ch == '\n') {
                if (!this.isConcealed) {
                    this.proto.isBoxed = this.boxHasBegun = false;
                }
                renderSpace(plotChar);
            } else if (ch == '\u000b') {
                renderSpace(plotChar);
                if (!this.isConcealed) {
                    if (!this.boxHasBegun) {
                        this.boxHasBegun = true;
                    } else {
                        this.proto.isBoxed = true;
                        this.proto.foregroundColor = this.pendingForegroundColor;
                        this.proto.backgroundColor = this.pendingBackgroundColor;
                    }
                }
            } else if (ch == '\f') {
                if (!this.isConcealed) {
                    this.proto.size = 0;
                }
                renderSpace(plotChar);
            } else if (ch == '\r') {
                renderSpace(plotChar);
                if (!this.isConcealed) {
                    this.proto.size = 2;
                }
                return true;
            } else if (ch == 14) {
                renderSpace(plotChar);
                if (!this.isConcealed) {
                    this.proto.size = 1;
                }
            } else if (ch == 15) {
                renderSpace(plotChar);
                if (!this.isConcealed) {
                    this.proto.size = 3;
                }
                return true;
            } else if (ch < 24) {
                if (subtitleMode && !this.boxHasBegun) {
                    renderSpace(plotChar);
                } else {
                    this.isConcealed = false;
                    this.pendingForegroundColor = ch - 16;
                    renderCharDirect(this.isMosaicMode && this.isHoldMosaicMode ? this.heldMosaicChar : ' ', this.proto.size, plotChar);
                    this.isMosaicMode = true;
                    this.proto.foregroundColor = this.pendingForegroundColor;
                }
            } else if (ch == 24) {
                this.isConcealed = true;
                renderSpace(plotChar);
            } else if (ch == 25) {
                renderSpace(plotChar);
                if (!this.isConcealed) {
                    this.isMosaicContigous = true;
                }
            } else if (ch == 26) {
                renderSpace(plotChar);
                if (!this.isConcealed) {
                    this.isMosaicContigous = false;
                }
            } else if (ch == 27) {
                if (this.rowLangSet == 0) {
                    this.rowLangSet = 1;
                } else if (this.rowLangSet == 1) {
                    this.rowLangSet = 0;
                }
            } else if (ch == 28) {
                if (!this.isConcealed) {
                    boolean applyBackground = !subtitleMode || this.boxHasBegun;
                    this.pendingBackgroundColor = 0;
                    if (applyBackground) {
                        this.proto.backgroundColor = this.pendingBackgroundColor;
                    }
                }
                renderSpace(plotChar);
            } else if (ch == 29) {
                if (!this.isConcealed) {
                    boolean applyBackground = !subtitleMode || this.boxHasBegun;
                    this.pendingBackgroundColor = this.pendingForegroundColor;
                    if (applyBackground) {
                        this.proto.backgroundColor = this.pendingBackgroundColor;
                    }
                }
                renderSpace(plotChar);
            } else if (ch == 30) {
                boolean maskMode = this.isConcealed || (subtitleMode && !this.boxHasBegun);
                char spaceChar = (maskMode || !this.isMosaicMode) ? ' ' : this.heldMosaicChar;
                if (!maskMode) {
                    this.isHoldMosaicMode = true;
                }
                renderCharDirect(spaceChar, this.proto.size, plotChar);
            } else if (ch == 31) {
                boolean maskMode = this.isConcealed || (subtitleMode && !this.boxHasBegun);
                char spaceChar2 = (maskMode || !this.isMosaicMode || !this.isHoldMosaicMode) ? ' ' : this.heldMosaicChar;
                if (!maskMode) {
                    this.isHoldMosaicMode = false;
                }
                renderCharDirect(spaceChar2, this.proto.size, plotChar);
            } else {
                renderSpace(plotChar);
            }
        }
        return false;
    }
}
