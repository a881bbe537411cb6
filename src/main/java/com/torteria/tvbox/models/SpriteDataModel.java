/*
 * Describes one sprite sheet of tiles laid out in columns and rows over several frames, together
 * with the offset range it covers. The only constructor clamps every count to at least 1 and
 * derives position and endOffset from the start offset. getId returns that position.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class SpriteDataModel implements DataModel {
    /* DataModel implementation */
    @Override
    public final long getId() {
        return position;
    }

    /* Public */
    public long position = Integer.MAX_VALUE;
    public long startOffset = 0;
    public long endOffset = 0;
    public String url = "";
    public int columns = 0;
    public int rows = 0;
    public int frames = 0;
    public int tileWidth = 0;
    public int tileHeight = 0;


    /* Object implementation */
    @Override
    public final boolean equals(Object other) {
        // endOffset is left out of equality and hashing. After construction it follows from
        // startOffset, columns, rows and frames, which are all compared.
        if (other == null)
            return false;
        if (!(other instanceof SpriteDataModel))
            return false;
        final SpriteDataModel otherCast = (SpriteDataModel) other;
        if (position != otherCast.position)
            return false;
        if (startOffset != otherCast.startOffset)
            return false;
        if (Objects.equals(url, otherCast.url) == false)
            return false;
        if (columns != otherCast.columns)
            return false;
        if (rows != otherCast.rows)
            return false;
        if (frames != otherCast.frames)
            return false;
        if (tileWidth != otherCast.tileWidth)
            return false;

        return tileHeight == otherCast.tileHeight;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(position, startOffset, url, columns, rows, frames, tileWidth, tileHeight);
    }

    @Override
    public final String toString() {
        // A null url prints as "-", so toString itself does not fail on that field.
        return   "[Id: " + Long.toString(position) + "]"
                + " [URL: " + (url==null ? "-" : url) + "]";
    }
    /* Constructors */

    public SpriteDataModel(long startOffset,
                           String url,
                           int columns,
                           int rows,
                           int frames,
                           int tileWidth,
                           int tileHeight)
    {
        // A negative start is clamped to 0 before it sets both startOffset and position.
        if (startOffset < 0)
            startOffset = 0;
        this.startOffset = startOffset;
        this.position = startOffset;
        this.url = url == null ? "" : url;
        // Each count and tile dimension below 1 becomes 1, so a sheet always has at least one tile
        // of at least one pixel by one.
        this.columns = columns < 1 ? 1 : columns;
        this.rows = rows <1 ? 1 : rows;
        this.frames = frames < 1 ? 1 : frames;
        this.tileWidth = tileWidth < 1 ? 1 : tileWidth;
        this.tileHeight = tileHeight < 1 ? 1 : tileHeight;
        // Adds the tile count across all frames to the start offset. A start of 1000 with 5
        // columns, 4 rows and 2 frames gives 1040. Because the counts are clamped, the result is
        // always at least start + 1.
        this.endOffset = this.startOffset + this.columns * this.rows * this.frames;
    }
}
