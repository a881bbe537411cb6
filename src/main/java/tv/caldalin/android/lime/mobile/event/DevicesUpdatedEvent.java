package tv.caldalin.android.lime.mobile.event;

/**
 * The account's devices changed.
 */
public class DevicesUpdatedEvent {
}
