package tv.caldalin.android.lime.mobile.event;

/**
 * The preview of paid content was declined.
 */
public class CancelIntroViewEvent {
}
