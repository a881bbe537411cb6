package tv.caldalin.android.lime.mobile.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The program's one event bus. Events may be posted from any thread; subscribers run on the
 * posting thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getInstanceBus() {
        return BUS;
    }
}
