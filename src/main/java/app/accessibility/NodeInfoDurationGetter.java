/*
 * Returns the minimum interval between content change events set on the given accessibility node,
 * straight from the framework.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class NodeInfoDurationGetter
{
	public static Duration getContentChangeDelay(final AccessibilityNodeInfo info)
	{
		return info.getMinDurationBetweenContentChanges();
	}
}
