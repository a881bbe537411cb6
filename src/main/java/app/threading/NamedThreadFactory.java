/*
 * Creates threads that all carry the same given name. Kind 0 gives them priority 10, Java's
 * highest, while other kinds leave the default priority.
 */
package app.threading;

import androidx.media3.common.util.Util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

	public final int kind;
	public final String threadName;

	public NamedThreadFactory(final String threadName, final int kind) {
		this.kind = kind;
		this.threadName = threadName;
	}

	@Override
	public final Thread newThread(final Runnable runnable) {
		switch (kind) {
			case 0: {
				final Thread thread = new Thread(runnable, threadName);
				thread.setPriority(10);
				return thread;
			}
			default: {
				// Touches Util so that its class is initialised
				final int ignored = Util.SDK_INT;
				return new Thread(runnable, threadName);
			}
		}
	}
}
