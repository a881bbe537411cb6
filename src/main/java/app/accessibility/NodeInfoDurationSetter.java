/*
 * Sets the minimum interval between content change events on an accessibility node by passing the
 * Duration straight to the framework.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class NodeInfoDurationSetter
{
	public static void setContentChangeDelay(final AccessibilityNodeInfo info, final Duration duration)
	{
		info.setMinDurationBetweenContentChanges(duration);
	}
}
