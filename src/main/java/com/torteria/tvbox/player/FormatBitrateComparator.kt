package com.torteria.tvbox.player

import androidx.media3.common.Format
import java.util.Comparator

/**
 * Sorts ascending by the i field, with nulls placed first.
 */
internal class FormatBitrateComparator : Comparator<Format?> {
    override fun compare(f1: Format?, f2: Format?): Int {
        return if (f1 == null) {
            if (f2 != null) -1 else 0
        } else {
            if (f2 == null) 1 else f1.i.compareTo(f2.i)
        }
    }
}
