/*
 * Reacts to network type changes by resetting one of two bandwidth meters, chosen by mode. Mode 0
 * selects a DefaultBandwidthMeter and any other value an ExperimentalBandwidthMeter, held as
 * Object and cast on each call. Both branches lock the meter and store the new type only when the
 * guard allows. For types 0, 1 and 8 they record the type but skip the reset.
 */
package app.network.bandwidth;

import android.os.SystemClock;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.SlidingPercentile;
import androidx.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter;
import androidx.media3.exoplayer.upstream.experimental.PercentileTimeToFirstByteEstimator;

import com.google.common.collect.ImmutableList;

public final class NetworkBandwidthListener implements NetworkTypeObserver.Listener {
    public final int mode;
    public final Object meter;

    public NetworkBandwidthListener(Object meter, int mode) {
        this.mode = mode;
        this.meter = meter;
    }

    @Override
    public final void a(int networkType) {
        Object m = meter;
        switch (mode) {
            case 0: {
                DefaultBandwidthMeter bm = (DefaultBandwidthMeter) m;
                ImmutableList list = DefaultBandwidthMeter.n;
                synchronized (bm) {
                    // Proceeds only when the type changed and either none was recorded yet (m ==
                    // 0) or flag d is set. For example, m = 0 with type 2 proceeds, while m = 2
                    // with d false ignores type 3.
                    if (bm.m != networkType && (bm.m == 0 || bm.d)) {
                        bm.m = networkType;
                        if (networkType != 1 && networkType != 0 && networkType != 8) {
                            long bps = bm.k(networkType);
                            bm.k = bps;
                            bm.c.getClass();
                            long now = SystemClock.elapsedRealtime();
                            int elapsedMs = 0;
                            // elapsedMs stays 0 unless f is positive, and the long difference is
                            // narrowed to int.
                            if (bm.f > 0) {
                                long delta = now - bm.g;
                                elapsedMs = (int) delta;
                            }
                            long bytes = bm.h;
                            long rate = bm.k;
                            // Listener b is told only if time passed, bytes were counted, or the
                            // value from k differs from the last reported l.
                            boolean changed = (elapsedMs != 0) || (bytes != 0) || (rate != bm.l);
                            if (changed) {
                                bm.l = bps;
                                bm.b.b(bm.h, rate, elapsedMs);
                            }
                            // The counters and the sliding percentile are reset, so measuring
                            // restarts from empty after the switch.
                            bm.g = now;
                            bm.h = 0;
                            bm.j = 0L;
                            bm.i = 0L;
                            SlidingPercentile sp = bm.e;
                            sp.b.clear();
                            sp.d = -1;
                            sp.e_2 = 0;
                            sp.f = 0;
                        }
                    }
                }
                break;
            }
            default: {
                ExperimentalBandwidthMeter em = (ExperimentalBandwidthMeter) m;
                ImmutableList list2 = ExperimentalBandwidthMeter.g;
                synchronized (em) {
                    if (em.e != networkType && (em.e == 0 || em.b)) {
                        em.e = networkType;
                        if (networkType != 1 && networkType != 0 && networkType != 8) {
                            long bps2 = em.k(networkType);
                            em.f = bps2;
                            // The new value goes to d, then the estimator's percentile window is
                            // cleared and its e flag set.
                            em.d.g(bps2);
                            PercentileTimeToFirstByteEstimator est = em.c;
                            SlidingPercentile sp2 = est.b;
                            sp2.b.clear();
                            sp2.d = -1;
                            sp2.e_2 = 0;
                            sp2.f = 0;
                            est.e = true;
                        }
                    }
                }
                break;
            }
        }
    }
}
