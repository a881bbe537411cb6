/*
 * Orders nullable media formats by bitrate; the player uses it to sort a video group's
 * known-bitrate variants so the lowest comes first.
 */
package com.torteria.tvbox.player

import androidx.media3.common.Format
import java.util.Comparator

/**
 * Sorts ascending by bitrate, with nulls placed first.
 */
internal class FormatBitrateComparator : Comparator<Format?> {
    override fun compare(f1: Format?, f2: Format?): Int {
        return if (f1 == null) {
            if (f2 != null) -1 else 0
        } else {
            if (f2 == null) 1 else f1.bitrate.compareTo(f2.bitrate)
        }
    }
}
