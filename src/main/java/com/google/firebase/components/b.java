/*
 * Runnable that does one deferred provider hand-off, chosen by the mode q given to the
 * constructor: s is cast to an OptionalProvider when q is 0 and to a LazySet for any other value.
 * r is the provider being handed over, so the object passed as s must match the mode or the cast
 * throws.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class b implements Runnable {
    public final int q;
    public final Provider s;
    public final Provider r;

    public b(Provider provider, Provider provider2, int i) {
        this.q = i;
        this.s = provider;
        this.r = provider2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0: hands the provider to an OptionalProvider once; otherwise adds it to a LazySet
        switch (this.q) {
            case 0:
                OptionalProvider optionalProvider = (OptionalProvider) this.s;
                Provider provider = this.r;
                Object obj = OptionalProvider.d;
                // b still equals the shared sentinel OptionalProvider.d only if no provider was
                // set before; a second run throws before any state changes.
                if (optionalProvider.b != obj) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Deferred.DeferredHandler deferredHandler;
                // The handler is read and cleared and the provider stored under the object's lock,
                // and the handler is then called only after the lock is released.
                synchronized (optionalProvider) {
                    deferredHandler = optionalProvider.a;
                    optionalProvider.a = null;
                    optionalProvider.b = provider;
                }
                deferredHandler.f(provider);
                return;
            default:
                LazySet lazySet = (LazySet) this.s;
                Provider provider2 = this.r;
                synchronized (lazySet) {
                    // While b is null the provider is only queued in a and not evaluated; once b
                    // exists, get() is called at once, inside the lock, and its value is added to
                    // b.
                    if (lazySet.b == null) {
                        lazySet.a.add(provider2);
                    } else {
                        lazySet.b.add(provider2.get());
                    }
                }
                return;
        }
    }
}
