package tv.caldalin.android.lime.mobile.event;

/**
 * The stored audio tracks changed.
 */
public class ReloadAudioTrackEvent {
}
