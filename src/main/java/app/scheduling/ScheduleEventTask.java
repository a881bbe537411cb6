/*
 * Critical section for a datatransport SynchronizationGuard that stores one event and then
 * schedules work for its transport context. The scheduler, context and event are held as Object
 * and cast only in execute, so values of the wrong type throw ClassCastException there.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class ScheduleEventTask implements SynchronizationGuard.CriticalSection {
    public final Object scheduler;
    public final Object transportContext;
    public final Object event;

    public ScheduleEventTask(Object scheduler, Object transportContext, Object event) {
        this.scheduler = scheduler;
        this.transportContext = transportContext;
        this.event = event;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        // Persisting comes before scheduling so that the scheduled work can find the event in the
        // store. schedule is called with 1 and false. The section returns null because it yields
        // no value.
        DefaultScheduler defaultScheduler = (DefaultScheduler) this.scheduler;
        ((SQLiteEventStore) defaultScheduler.eventStore).persist((TransportContext) this.transportContext, (EventInternal) this.event);
        ((JobInfoScheduler) defaultScheduler.workScheduler).schedule((TransportContext) this.transportContext, 1, false);
        return null;
    }
}
