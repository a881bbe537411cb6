/*
 * Runnable that runs one of two jobs, picked by kind, using four untyped slots whose meaning
 * depends on that kind. Kind 0 forwards media load data to a media source listener. Any other kind
 * schedules a transport event: it looks up the backend named by the transport context and lets
 * that backend decorate the event. It then passes a ScheduleEventTask, built from the scheduler,
 * the context and the decorated event, to the guard's D method. The outcome is reported through
 * the schedule callback.
 */
package app.media.source;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import app.scheduling.ScheduleEventTask;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.logging.Logger;

public final class EventSchedulingRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object context;
    public final Object callback;
    public final Object event;

    public EventSchedulingRunnable(Object target, Object context, Object callback, Object event, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.callback = callback;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Media source event: target is the dispatcher, context the listener, callback the period id.
                int windowIndex = ((MediaSourceEventListener.EventDispatcher) target).windowIndex;
                MediaLoadData data = (MediaLoadData) event;
                ((MediaSourceEventListener) context).q(windowIndex, (MediaSource.MediaPeriodId) callback, data);
                return;
            }
            default: {
                // Decorates the event with its backend and stores it inside the scheduler's guard.
                TransportContext context = (TransportContext) this.context;
                TransportScheduleCallback callback = (TransportScheduleCallback) this.callback;
                EventInternal internal = (EventInternal) this.event;
                Logger logger = DefaultScheduler.LOGGER;
                DefaultScheduler scheduler = (DefaultScheduler) this.target;
                scheduler.getClass();
                Logger schedulerLogger = DefaultScheduler.LOGGER;
                try {
                    // A missing backend raises nothing. It is logged and handed to the callback as
                    // an IllegalArgumentException naming the backend, and no task is built.
                    TransportBackend backend = scheduler.backendRegistry.get(context.getBackendName());
                    if (backend == null) {
                        String message = "Transport backend '" + context.getBackendName() + "' is not registered";
                        schedulerLogger.warning(message);
                        callback.onSchedule(new IllegalArgumentException(message));
                    } else {
                        EventInternal transformedEvent = backend.decorate(internal);
                        SynchronizationGuard guard = scheduler.guard;
                        ScheduleEventTask task = new ScheduleEventTask(scheduler, context, transformedEvent);
                        ((SQLiteEventStore) guard).D(task);
                        // Reached only if decorate and D both return without throwing; a null
                        // argument marks this success path.
                        callback.onSchedule(null);
                    }
                } catch (Exception exception) {
                    // Any exception thrown inside the try, whether from lookup, decorate or the
                    // guard, is logged with its message and passed to the callback.
                    schedulerLogger.warning("Error scheduling event " + exception.getMessage());
                    callback.onSchedule(exception);
                }
                return;
            }
        }
    }
}
