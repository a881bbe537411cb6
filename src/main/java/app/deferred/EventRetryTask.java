/*
 * Counts one more failed upload attempt for a batch of stored events, then sets when the context
 * may next be sent. Inside one transaction it raises num_attempts for the given ids, tallies per
 * transport name the rows that reached 16 attempts, and deletes those rows. The tally must run
 * before the delete, because the delete removes the very rows it counts.
 */
package app.deferred;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventRetryTask implements SynchronizationGuard.CriticalSection {

	public final Uploader uploader;
	public final Iterable events;
	public final TransportContext context;
	public final long delayMillis;

	public EventRetryTask(final Uploader uploader, final Iterable events, final TransportContext context, final long delayMillis) {
		this.uploader = uploader;
		this.events = events;
		this.context = context;
		this.delayMillis = delayMillis;
	}

	@Override
	public final Object a() {

		final Uploader uploader = this.uploader;

		final SQLiteEventStore eventStore =  (SQLiteEventStore)uploader.c;

		final Iterable events = this.events;

		// An empty batch skips the whole transaction but still reaches the rescheduling step
		// below.
		if (events.iterator().hasNext()) {
			final String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + SQLiteEventStore.N(events);
			final SQLiteDatabase database = eventStore.c();
			database.beginTransaction();
			try {
				database.compileStatement(sql).execute();
				SQLiteEventStore.T(database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null),
						new com.google.android.datatransport.runtime.scheduling.persistence.f(eventStore, 1));
				// An event at 15 attempts becomes 16 in this call, so it is counted and deleted in
				// the same pass.
				database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}

		// delayMillis is added to the value from uploader.g. For example, 1000 plus 30000 gives
		// 31000, which is passed to the store together with the context.
		final long nextTime = uploader.g.a() + delayMillis;
		eventStore.k(new com.google.android.datatransport.runtime.scheduling.persistence.e(nextTime, context));

		return null;
	}
}
