package tv.caldalin.android.lime.mobile.event;

/**
 * The stored subtitle choices changed.
 */
public class ReloadSubtitlesEvent {
}
