/*
 * Unboxes a list of Integer into a new int array of the same length and order; a null element
 * throws on unboxing.
 */
package tv.caldalin.android.smartplayer.utils;

import java.util.List;

public final class IntegerUtils {

    private IntegerUtils() {
    }

    public static int[] convertIntegers(List<Integer> integers) {
        int[] result = new int[integers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = integers.get(i);
        }
        return result;
    }
}
