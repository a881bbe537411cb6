/*
 * Runs one upload attempt for a transport context and always finishes by running onDone. It first
 * passes a DispatchTask of kind 0, which calls cleanUp on the store, to the guard's D, and then
 * checks connectivity. On a connected network it hands the context and attempt to the uploader.
 * Otherwise it queues a SearchPageLoader that reschedules the context at attempt plus one.
 */
package app.deferred;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadTask implements Runnable {

	public final Uploader uploader;
	public final TransportContext context;
	public final int attempt;
	public final Runnable onDone;

	public UploadTask(final Uploader uploader, final TransportContext context, final int attempt, final Runnable onDone) {
		this.uploader = uploader;
		this.context = context;
		this.attempt = attempt;
		this.onDone = onDone;
	}

	@Override
	public final void run() {

		final TransportContext context = this.context;
		final int attempt = this.attempt;
		final Runnable onDone = this.onDone;

		final Uploader uploader = this.uploader;
		final SynchronizationGuard guard = uploader.f;
		try {
			final EventStore eventStore = uploader.c;
			final DispatchTask hasPending = new DispatchTask(eventStore, 0);
			((SQLiteEventStore)guard).D(hasPending);
			// getActiveNetworkInfo returns null when no network is active. That case takes the
			// rescheduling branch, the same as a disconnected network.
			final NetworkInfo networkInfo = ((ConnectivityManager)uploader.a.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if ((networkInfo != null) && networkInfo.isConnected()) {
				uploader.a(context, attempt);
			} else {
				final SearchPageLoader scheduleCallback = new SearchPageLoader(attempt, uploader, context);
				((SQLiteEventStore)guard).D(scheduleCallback);
			}
		} catch (final SynchronizationException ignored) {
			((JobInfoScheduler)uploader.d).a(context, attempt + 1, false);
		} finally {
			// This runs after success, after a SynchronizationException has led to scheduling
			// attempt plus one, and also when any other exception propagates.
			onDone.run();
		}
	}
}
