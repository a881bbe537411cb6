/*
 * Keeps one value fixed at construction and returns it from e without looking at the container; c
 * only casts the listener to AnalyticsListener and calls getClass on it.
 */
package app.analytics.events;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ConstantComponentFactory implements ListenerSet.Event, ComponentFactory {
    public final Object value;

    public ConstantComponentFactory(AnalyticsListener.EventTime eventTime, Object value, long time) {
        this.value = value;
    }

    public ConstantComponentFactory(Object value) {
        this.value = value;
    }

    @Override
    public void c(Object listener) {
        ((AnalyticsListener) listener).getClass();
    }

    @Override
    public Object e(ComponentContainer container) {
        // The same object comes back on every call, or null if null was passed to the constructor.
        return this.value;
    }
}
