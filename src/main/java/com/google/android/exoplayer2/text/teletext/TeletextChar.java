package com.google.android.exoplayer2.text.teletext;

/**
 * One cell of a rendered page. Sizes: 0 normal, 1 double width, 2 double height, 3 double size.
 * Colours are teletext colour numbers (0 black ... 7 white).
 */
final class TeletextChar {
    public char character;
    public int size;
    public int foregroundColor;
    public int backgroundColor;
    public boolean isBoxed;

    TeletextChar() {
        reset();
    }

    public void reset() {
        character = ' ';
        size = 0;
        foregroundColor = 7;
        backgroundColor = 0;
        isBoxed = false;
    }
}
