package app.deferred;

import androidx.paging.PagingData;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.torteria.tvbox.core.dranoto.CoreBaseSearchFragment;
import com.torteria.tvbox.core.dranoto.CoreDranotoFragment;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * One class serves several callbacks chosen by kind. As a critical section, kinds 0 and 1 are
 * explicit and every other value takes the default. As a consumer, kinds 3 and 4 are explicit and
 * every other value takes the default. Each kind needs its own target type; a mismatch throws
 * ClassCastException.
 */
public final class DispatchTask implements SynchronizationGuard.CriticalSection, Consumer {
	public final int kind;
	public final Object target;

	public DispatchTask(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * The transport library's own objects keep their store and scheduler private, so kind 1 takes
	 * the event store itself and the default kind the work initializer.
	 */
	@Override
	public Object execute() {
		switch (kind) {
			case 0: {
				return ((SQLiteEventStore)target).cleanUp();
			}
			case 1: {
				((SQLiteEventStore)target).resetClientMetrics();
				return null;
			}
			default: {
				// Every context the store holds is scheduled again from attempt 1.
				((WorkInitializer)target).ensureContextsScheduled();
				return null;
			}
		}
	}

	@Override
	public void accept(Object object) {
		switch (kind) {
			case 3: {
				final CoreBaseSearchFragment fragment = (CoreBaseSearchFragment)target;
				fragment.dranotoAdapter.submitData(fragment.getLifecycle(), (PagingData)object);
			} break;
			case 4: {
				final CoreDranotoFragment fragment = (CoreDranotoFragment)target;
				fragment.dranotoAdapter.submitData(fragment.getLifecycle(), (PagingData)object);
			} break;
			// Kinds other than 3 and 4, including 0 to 2, land here and need a DranotoViewHolder
			// target.
			default: {
				final DranotoAdapter.DranotoViewHolder holder = (DranotoAdapter.DranotoViewHolder)target;
				holder.adapter.submitData(holder.adapter.lifecycle, (PagingData)object);
			}
		}
	}
}
