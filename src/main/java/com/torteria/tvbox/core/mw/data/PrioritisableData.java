package com.torteria.tvbox.core.mw.data;

import java.util.Comparator;

/**
 * Any object in e.g. an ArrayList with action priority needs to extend this
 *
 */
@SuppressWarnings("WeakerAccess")
public abstract class PrioritisableData {
    /**
     * @see {@linkplain PrioritisableData.PrioritisableDataComparator}
     */
    public int priority = Integer.MAX_VALUE;

    /**
     * Ascending by priority: lower values sort first, and the default Integer.MAX_VALUE sorts
     * last. Arguments that are not PrioritisableData throw ClassCastException.
     */
    public static class PrioritisableDataComparator implements Comparator {
        /**
         * @param lhs - the first PrioritisableData
         * @param rhs - the second PrioritisableData
         * @return -1 if lhs priority is earlier than rhs, 1 if later and 0 if equal
         */
        @Override
        public final int compare(Object lhs, Object rhs) {
            int lhsPriority = ((PrioritisableData) lhs).priority;
            int rhsPriority = ((PrioritisableData) rhs).priority;
            // Compared explicitly rather than subtracted, since MAX_VALUE - (-1) would overflow.
            return lhsPriority < rhsPriority ? -1 : (lhsPriority > rhsPriority ? 1 : 0);
        }
    }
}
