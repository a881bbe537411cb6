package tv.caldalin.android.lime.mobile.event;

/**
 * A subscription or payment went through.
 */
public class SuccessPayEvent {
}
