/*
 * One class acts as several callback types at once: media listener events, a listener-set
 * iteration-finished event, a Firebase component factory, a paired deferred handler, a task
 * completion listener and a datatransport critical section. Two untyped slots, payload and extra,
 * hold the objects a role needs, and each interface method casts them to the types it expects.
 * Only invoke(Object) and execute read mode, using it to pick between two branches. Callers must
 * therefore match the constructor arguments to the interface that will actually be called, or a
 * cast fails at run time.
 */
package app.analytics.events;

import android.content.Intent;
import android.os.Trace;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.EnhancedIntentService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MultiPurposeDispatcher implements ListenerSet.IterationFinishedEvent, ListenerSet.Event, Deferred.DeferredHandler, OnCompleteListener, ComponentFactory, SynchronizationGuard.CriticalSection {
    /**
     * Second argument slot whose type depends on the role, such as an Intent, IOException, Player,
     * Component, handler, id collection or map.
     */
    public final Object extra;
    public final int mode;
    public final Object payload;

    /**
     * Runs on any completion, success or failure, ignores the task itself and passes the stored
     * Intent to the stored service's a method.
     */
    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        int i = EnhancedIntentService.v;
        ((EnhancedIntentService) this.payload).a((Intent) this.extra);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        // Mode 1 passes the event time and load data to m; every other mode, including the 2 set
        // by the five-argument constructor, passes load data and the IOException to h.
        switch (this.mode) {
            case 1:
                ((AnalyticsListener) obj).m((AnalyticsListener.EventTime) this.payload, (MediaLoadData) this.extra);
                return;
            default:
                ((AnalyticsListener) obj).h((MediaLoadData) this.payload, (IOException) this.extra);
                return;
        }
    }

    /**
     * Fixes mode 2 and keeps only the load data and the error, which invoke(Object) later hands to
     * h.
     */
    public MultiPurposeDispatcher(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException iOException, boolean z) {
        this.mode = 2;
        this.payload = mediaLoadData;
        this.extra = iOException;
    }

    public MultiPurposeDispatcher(int i, Object obj, Object obj2) {
        this.mode = i;
        this.payload = obj;
        this.extra = obj2;
    }

    /**
     * Builds an Events object from the collected flags and the collector's u field, then passes it
     * with the Player held in extra to onEvents.
     */
    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public void invoke(Object obj, FlagSet flagSet) {
        ((AnalyticsListener) obj).onEvents((Player) this.extra, new AnalyticsListener.Events(flagSet, ((DefaultAnalyticsCollector) this.payload).u));
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(ComponentContainer componentContainer) {
        String str = (String) this.payload;
        Component component = (Component) this.extra;
        try {
            // Wraps the delegate factory in a trace section named by payload; the finally block
            // ends the section even when create throws, keeping begin and end paired.
            Trace.beginSection(str);
            return component.f.create(componentContainer);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Forwards the same provider to both stored handlers, payload first, then extra.
     */
    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        ((Deferred.DeferredHandler) this.payload).handle(provider);
        ((Deferred.DeferredHandler) this.extra).handle(provider);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public Object execute() {
        // Mode 6 deletes the given event ids from the uploader's store; every other mode records a
        // dropped-event count per key under the INVALID_PAYLOD reason.
        switch (this.mode) {
            case 6:
                SQLiteEventStore sQLiteEventStore = (SQLiteEventStore) ((Uploader) this.payload).c;
                sQLiteEventStore.getClass();
                Iterable iterable = (Iterable) this.extra;
                // An empty id collection skips the statement, so no DELETE with an empty IN list
                // is built.
                if (iterable.iterator().hasNext()) {
                    sQLiteEventStore.c().compileStatement("DELETE FROM events WHERE _id in " + SQLiteEventStore.N(iterable)).execute();
                }
                return null;
            default:
                Uploader uploader = (Uploader) this.payload;
                uploader.getClass();
                // Each entry supplies a key string and an Integer count passed to x on the
                // uploader's i store; an empty map records nothing.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.extra).entrySet()) {
                    ((SQLiteEventStore) uploader.i).x(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }
}
