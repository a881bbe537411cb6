package com.torteria.tvbox.player.origin;

/**
 * StreamVx origin: its catch-up and timeshift URLs take {{from}} and {{to}} as Unix seconds, and a
 * live stream resumes at an offset behind the live edge.
 */
public class StreamVx extends Origin
{
	/** A {{from}} or {{to}} value: milliseconds since the epoch as whole seconds */
	public static String formatTimestamp(long timeMs)
	{
		return String.valueOf(timeMs / 1000L);
	}

	/**
	 * How far behind the live edge (ms) playback of a live stream resumes at the wall-clock time
	 * position; Long.MAX_VALUE plays at the live edge.
	 */
	public long toLiveOffset(long position, long now)
	{
		if ((position == Long.MAX_VALUE) || (position < 0L) || (position >= now)) return Long.MAX_VALUE;
		return now - position;
	}
}
