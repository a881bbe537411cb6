package tv.caldalin.android.lime.mobile.event;

/**
 * Playback is to stop.
 */
public class StopPlayerEvent {
}
