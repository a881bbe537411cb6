/*
 * Runnable shared by two unrelated jobs, told apart by which constructor was used: the DRM
 * constructor sets kind 0, and the profile-writer constructor sets kind 1. target and payload are
 * stored as Object and cast back in run according to kind. The casts hold only because kind is
 * fixed by the constructor and never taken from a caller.
 */
package app.drm.events;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.profileinstaller.DeviceProfileWriter;

import java.io.Serializable;

public final class DrmOrProfileRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object payload;

    public DrmOrProfileRunnable(DrmSessionEventListener.EventDispatcher target, DrmSessionEventListener payload, int value) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    /**
     * value and payload become the code and data handed to the writer's callback b.a when the
     * runnable runs.
     */
    public DrmOrProfileRunnable(DeviceProfileWriter target, int value, Serializable payload) {
        this.kind = 1;
        this.target = target;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Reports an acquired DRM session with its state to the listener.
                DrmSessionEventListener.EventDispatcher target = (DrmSessionEventListener.EventDispatcher) this.target;
                // getClass on target and payload throws NullPointerException if either is null,
                // before the listener is reached.
                target.getClass();
                Object payload = this.payload;
                payload.getClass();
                MediaSource.MediaPeriodId mediaPeriodId = target.mediaPeriodId;
                int value = this.value;
                ((DrmSessionEventListener) payload).onDrmSessionAcquired(target.windowIndex, mediaPeriodId, value);
                return;
            }
            default: {
                // Forwards a profile writer result code and data to its callback.
                ((DeviceProfileWriter) this.target).b.a(this.value, (Serializable) this.payload);
                return;
            }
        }
    }
}
