package tv.caldalin.android.lime.mobile.event;

/**
 * The player went to the full screen.
 */
public class OpenFullScreenEvent {
}
