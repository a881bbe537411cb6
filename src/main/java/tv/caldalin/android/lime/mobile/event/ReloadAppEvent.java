package tv.caldalin.android.lime.mobile.event;

import android.content.Context;

/**
 * Asks the splash screen to restart the program from the given screen.
 */
public class ReloadAppEvent {

    public final Context context;

    public ReloadAppEvent(Context context) {
        this.context = context;
    }
}
