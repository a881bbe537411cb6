/*
 * Guava Supplier that passes the stored class and data source factory to
 * DefaultMediaSourceFactory.a and returns the result. Nothing is cached, so each get call makes
 * that call again.
 */
package app.media.source;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.google.common.base.Supplier;

public final class MediaSourceFactorySupplier implements Supplier {
    public final int kind;
    public final Class type;
    public final DefaultDataSource.Factory factory;

    public MediaSourceFactorySupplier(Class type, DefaultDataSource.Factory factory, int kind) {
        this.kind = kind;
        this.type = type;
        this.factory = factory;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                return DefaultMediaSourceFactory.a(type, factory);
            }
            case 1: {
                return DefaultMediaSourceFactory.a(type, factory);
            }
            // Covers every kind other than 0 and 1. All three branches pass the same arguments, so
            // kind does not change the result.
            default: {
                return DefaultMediaSourceFactory.a(type, factory);
            }
        }
    }
}
