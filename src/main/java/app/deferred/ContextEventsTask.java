/*
 * Answers one of two questions about a transport context, chosen by kind, using the SQLite event
 * store held by the uploader. Kind 0 reports whether any stored event belongs to the context.
 * Every other kind returns an Iterable that the store builds for the context. Both answers are
 * produced inside the critical section the class implements.
 */
package app.deferred;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class ContextEventsTask implements SynchronizationGuard.CriticalSection {

	public final int kind;
	public final Uploader uploader;
	public final TransportContext context;

	public ContextEventsTask(final Uploader uploader, final TransportContext context, final int kind) {
		this.kind = kind;
		this.uploader = uploader;
		this.context = context;
	}

	@Override
	public final Object a() {
		switch (kind) {
			case 0: {
				final TransportContext context = this.context;
				final SQLiteEventStore eventStore = (SQLiteEventStore)uploader.c;
				final SQLiteDatabase database = eventStore.c();
				// The id lookup and the existence query share one transaction. It is marked
				// successful only after both finish, and the finally block ends it on every path.
				database.beginTransaction();
				final Boolean result;
				try {
					final Long contextId = SQLiteEventStore.g(database, context);
					// A context with no stored id cannot own events, so the answer is false and
					// the events table is never queried.
					if (contextId == null) {
						result = false;
					} else {
						result = (Boolean) SQLiteEventStore.T(eventStore.c().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}),
										new com.google.android.datatransport.runtime.scheduling.persistence.a_2(2));
					}
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
				return result;
			}
			default: {
				final SQLiteEventStore eventStore = (SQLiteEventStore)uploader.c;
				return (Iterable) eventStore.k(new com.google.android.datatransport.runtime.scheduling.persistence.d(eventStore, context));
			}
		}
	}
}
