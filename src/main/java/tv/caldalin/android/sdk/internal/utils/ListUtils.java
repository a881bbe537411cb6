package tv.caldalin.android.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * A one-element list, or null for a null item, so that an absent filter stays absent.
     */
    public static <T> List<T> toList(T item) {
        if (item == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        list.add(item);
        return list;
    }

    /**
     * Comma-joined items, for example [3, 7] gives "3,7"; null gives null.
     */
    public static String toString(List<?> items) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
