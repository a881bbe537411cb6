/*
 * Joins child timelines end to end into one Timeline. A global window or period index is mapped to
 * a child by binary search over ascending first-index lists, then translated into the child's
 * local index and back. Period uids are Pairs of the child's uid and the child's own period uid,
 * so uids passed in must have that form. Window and period counts are taken as given rather than
 * summed from the children. All per-child lists must follow the order of timelines.
 */
package tv.caldalin.smlexoplayer.source;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ConcatenatedTimeline extends Timeline {

	private final List<Timeline> timelines;
	private final List<Integer> firstPeriodInChildIndices;
	private final List<Integer> firstWindowInChildIndices;
	private final List<Object> uids;

	private final HashMap<Object, Integer> childIndexByUid;

	private final int childCount;
	private final int windowCount;
	private final int periodCount;

	/**
	 * Splits a uid built by getConcatenatedUid. A non-Pair argument throws ClassCastException.
	 */
	public static Object getChildTimelineUidFromConcatenatedUid(Object concatenatedUid)
	{
		return ((Pair<?, ?>) concatenatedUid).first;
	}

	public static Object getChildPeriodUidFromConcatenatedUid(Object concatenatedUid) {
		return ((Pair<?, ?>) concatenatedUid).second;
	}

	public static Object getConcatenatedUid(Object childTimelineUid, Object childPeriodUid) {
		return Pair.create(childTimelineUid, childPeriodUid);
	}

	/**
	 * Builds text such as "[childUid, periodUid]".
	 */
	public static String getUidString(Object concatenatedUid) {
		return "[" + getChildTimelineUidFromConcatenatedUid(concatenatedUid) + ", "
				+ getChildPeriodUidFromConcatenatedUid(concatenatedUid) + "]";
	}

	/**
	 * The lists are wrapped, not copied, so the caller must leave them unchanged afterwards.
	 * Duplicate child uids keep the last index in the lookup map.
	 */
	public ConcatenatedTimeline(int windowCount, int periodCount, List<Timeline> timelines,
								List<Object> uids, List<Integer> firstPeriodInChildIndices,
								List<Integer> firstWindowInChildIndices)
	{
		this.windowCount = windowCount;
		this.periodCount = periodCount;
		this.childCount = timelines.size();
		this.firstPeriodInChildIndices = Collections.unmodifiableList(firstPeriodInChildIndices);
		this.firstWindowInChildIndices = Collections.unmodifiableList(firstWindowInChildIndices);
		this.timelines = Collections.unmodifiableList(timelines);
		this.uids = Collections.unmodifiableList(uids);

		childIndexByUid = new HashMap<>();
		for (int i = 0; i < uids.size(); i++) {
			childIndexByUid.put(uids.get(i), i);
		}
	}

	/**
	 * An unknown uid gives null instead of throwing.
	 */
	public Timeline getChildTimeline(Object uid) {
		int index = getChildIndexByChildUid(uid);
		if (index != -1)
			return getTimelineByChildIndex(index);
		return null;
	}

	public Timeline getChildTimeline(int index) {
		return timelines.get(index);
	}

	public int getChildCount() {
		return childCount;
	}

	/**
	 * Repeat mode and shuffle are ignored, and children are asked with repeat off. At the last
	 * window of the last non-empty child the result is C.INDEX_UNSET rather than a wrap. Example:
	 * if child 0 has windows 0 to 2 and child 1 starts at 3, the next window after 2 is 3 plus
	 * child 1's first window, provided child 1 is not empty.
	 */
	@Override
	public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
		// Try to get next window index in the current child timeline.
		int childIndex = getChildIndexByWindowIndex(windowIndex);
		final int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
		int nextWindowIndexInChild = getTimelineByChildIndex(childIndex)
				.getNextWindowIndex(windowIndex - firstWindowIndexInChild,
						Player.REPEAT_MODE_OFF,
						false);
		if (nextWindowIndexInChild != C.INDEX_UNSET) {
			return firstWindowIndexInChild + nextWindowIndexInChild;
		}

		// Try to get first window from the next not empty timeline.
		int nextChildIndex = getNextChildIndex(childIndex);
		// Empty children have no windows, so they are skipped until one has windows or the
		// children run out.
		while (nextChildIndex != C.INDEX_UNSET && getTimelineByChildIndex(nextChildIndex).isEmpty()) {
			nextChildIndex = getNextChildIndex(nextChildIndex);
		}
		if (nextChildIndex != C.INDEX_UNSET) {
			return getFirstWindowIndexByChildIndex(nextChildIndex)
					+ getTimelineByChildIndex(nextChildIndex).getFirstWindowIndex(false);
		}

		return C.INDEX_UNSET;
	}

	/**
	 * Mirrors getNextWindowIndex backwards: repeat and shuffle are ignored, and empty children are
	 * stepped over to reach the last window of the nearest earlier non-empty child.
	 */
	@Override
	public int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {

		// Try to get previous window index in the current child timeline.
		int childIndex = getChildIndexByWindowIndex(windowIndex);
		final int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
		int previousWindowIndexInChild = getTimelineByChildIndex(childIndex)
				.getPreviousWindowIndex(windowIndex - firstWindowIndexInChild,
						Player.REPEAT_MODE_OFF,
						false);
		if (previousWindowIndexInChild != C.INDEX_UNSET) {
			return firstWindowIndexInChild + previousWindowIndexInChild;
		}

		// Try to get last window from the previous not empty timeline.
		int previousChildIndex = getPreviousChildIndex(childIndex);
		while (previousChildIndex != C.INDEX_UNSET
				&& getTimelineByChildIndex(previousChildIndex).isEmpty()) {
			previousChildIndex = getPreviousChildIndex(previousChildIndex);
		}
		if (previousChildIndex != C.INDEX_UNSET) {
			return getFirstWindowIndexByChildIndex(previousChildIndex)
					+ getTimelineByChildIndex(previousChildIndex).getLastWindowIndex(false);
		}

		return C.INDEX_UNSET;
	}

	/**
	 * Scans from the last child towards the first for one that is not empty. No children, or only
	 * empty ones, give C.INDEX_UNSET.
	 */
	@Override
	public int getLastWindowIndex(boolean shuffleModeEnabled) {
		if (childCount == 0)
			return C.INDEX_UNSET;

		int childIndex = childCount - 1;
		while (getTimelineByChildIndex(childIndex).isEmpty()) {
			childIndex = getPreviousChildIndex(childIndex);
			if (childIndex == -1) {
				return C.INDEX_UNSET;
			}
		}

		return getFirstWindowIndexByChildIndex(childIndex)
				+ getTimelineByChildIndex(childIndex).getLastWindowIndex(false);
	}

	/**
	 * Same as getLastWindowIndex, but scanning forward from child 0.
	 */
	@Override
	public int getFirstWindowIndex(boolean shuffleModeEnabled) {
		if (childCount == 0)
			return C.INDEX_UNSET;

		int childIndex = 0;
		while (getTimelineByChildIndex(childIndex).isEmpty()) {
			childIndex = getNextChildIndex(childIndex);
			if (childIndex == C.INDEX_UNSET) {
				return C.INDEX_UNSET;
			}
		}

		return getFirstWindowIndexByChildIndex(childIndex)
				+ getTimelineByChildIndex(childIndex).getFirstWindowIndex(false);
	}

	/**
	 * The child fills the window with its own indices, and its period range is then shifted by the
	 * child's first global period index. Example: firstPeriodIndex 0 in a child starting at global
	 * period 7 becomes 7.
	 */
	@Override
	public final Window getWindow(
			int windowIndex, Window window, long defaultPositionProjectionUs) {
		int childIndex = getChildIndexByWindowIndex(windowIndex);
		int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
		int firstPeriodIndexInChild = getFirstPeriodIndexByChildIndex(childIndex);
		getTimelineByChildIndex(childIndex).getWindow(windowIndex - firstWindowIndexInChild, window,
				defaultPositionProjectionUs);

		window.firstPeriodIndex += firstPeriodIndexInChild;
		window.lastPeriodIndex += firstPeriodIndexInChild;
		return window;
	}

	/**
	 * The child sees only the second half of the Pair. Its window index is shifted to a global
	 * one, and the uid is set back to the concatenated Pair.
	 */
	@Override
	public final Period getPeriodByUid(Object uid, Period period) {
		Object childUid = getChildTimelineUidFromConcatenatedUid(uid);
		Object periodUid = getChildPeriodUidFromConcatenatedUid(uid);
		int childIndex = getChildIndexByChildUid(childUid);
		int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
		getTimelineByChildIndex(childIndex).getPeriodByUid(periodUid, period);
		period.windowIndex += firstWindowIndexInChild;
		period.uid = uid;
		return period;
	}

	/**
	 * Uids are wrapped into a Pair with the child's uid only when setIds is true. Otherwise
	 * period.uid keeps whatever the child set.
	 */
	@Override
	public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
		int childIndex = getChildIndexByPeriodIndex(periodIndex);
		int firstWindowIndexInChild = getFirstWindowIndexByChildIndex(childIndex);
		int firstPeriodIndexInChild = getFirstPeriodIndexByChildIndex(childIndex);
		getTimelineByChildIndex(childIndex).getPeriod(periodIndex - firstPeriodIndexInChild, period, setIds);
		period.windowIndex += firstWindowIndexInChild;
		if (setIds) {
			period.uid =
					getConcatenatedUid(getChildUidByChildIndex(childIndex), period.uid);
		}
		return period;
	}

	/**
	 * A non-Pair uid, an unknown child uid or a period unknown to that child all give
	 * C.INDEX_UNSET. Otherwise the result is the child's local index plus the child's first global
	 * period index.
	 */
	@Override
	public final int getIndexOfPeriod(Object uid) {
		if (!(uid instanceof Pair)) {
			return C.INDEX_UNSET;
		}

		Object childUid = getChildTimelineUidFromConcatenatedUid(uid);
		Object periodUid = getChildPeriodUidFromConcatenatedUid(uid);
		int childIndex = getChildIndexByChildUid(childUid);
		if (childIndex == -1) {
			return C.INDEX_UNSET;
		}
		int periodIndexInChild =  getTimelineByChildIndex(childIndex).getIndexOfPeriod(periodUid);
		return periodIndexInChild == C.INDEX_UNSET
				? C.INDEX_UNSET
				: getFirstPeriodIndexByChildIndex(childIndex) + periodIndexInChild;
	}

	/**
	 * Inverse of getIndexOfPeriod: passing the result back there yields periodIndex again.
	 */
	@Override
	public final Object getUidOfPeriod(int periodIndex) {
		int childIndex = getChildIndexByPeriodIndex(periodIndex);
		int firstPeriodIndexInChild = getFirstPeriodIndexByChildIndex(childIndex);
		Object periodUidInChild =
				getTimelineByChildIndex(childIndex).getUidOfPeriod(periodIndex - firstPeriodIndexInChild);
		return getConcatenatedUid(getChildUidByChildIndex(childIndex), periodUidInChild);
	}

	@Override
	public int getWindowCount() {
		return windowCount;
	}

	@Override
	public int getPeriodCount() {
		return periodCount;
	}

	/**
	 * With inclusive false, binarySearchFloor finds the last first-index strictly below
	 * periodIndex + 1, which is the last child starting at or before periodIndex. Example: with
	 * first indices [0, 4, 9], periodIndex 4 searches for 5 and lands on 4, giving child 1;
	 * periodIndex 3 gives child 0.
	 */
	private int getChildIndexByPeriodIndex(int periodIndex) {
		return Util.binarySearchFloor(firstPeriodInChildIndices, periodIndex + 1, false, false);
	}

	/**
	 * Same search, over the window first indices.
	 */
	private int getChildIndexByWindowIndex(int windowIndex) {
		return Util.binarySearchFloor(firstWindowInChildIndices, windowIndex + 1, false, false);
	}

	/**
	 * -1 marks an unknown uid, the same value as C.INDEX_UNSET.
	 */
	private int getChildIndexByChildUid(Object childUid) {
		Integer index = childIndexByUid.get(childUid);
		return index == null ? -1 : index;
	}

	private Timeline getTimelineByChildIndex(int childIndex) {
		return timelines.get(childIndex);
	}

	private int getFirstPeriodIndexByChildIndex(int childIndex) {
		return firstPeriodInChildIndices.get(childIndex);
	}

	private int getFirstWindowIndexByChildIndex(int childIndex) {
		return firstWindowInChildIndices.get(childIndex);
	}

	private Object getChildUidByChildIndex(int childIndex) {
		return uids.get(childIndex);
	}

	/**
	 * Returns C.INDEX_UNSET past the last child, which ends the scans in the window index methods.
	 */
	private int getNextChildIndex(int childIndex) {
		return childIndex < childCount - 1 ? childIndex + 1 : C.INDEX_UNSET;
	}

	private int getPreviousChildIndex(int childIndex) {
		return childIndex > 0 ? childIndex - 1 : C.INDEX_UNSET;
	}
}
