package tv.caldalin.android.lime.mobile.utils.generics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Id lists written as text, ids separated by commas: [3, 7] is "3,7".
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static String listToStringSeparatedByComma(List<Long> ids) {
        return TextUtils.join(",", ids);
    }

    public static String listToStringSeparatedByComma(long[] ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return listToStringSeparatedByComma(list);
    }

    /**
     * @return the ids of the text; empty for null or empty text, entries that are no number left
     * out
     */
    public static List<Long> listFromStringSeparatedByComma(String text) {
        List<Long> ids = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return ids;
        }
        for (String part : text.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return ids;
    }
}
