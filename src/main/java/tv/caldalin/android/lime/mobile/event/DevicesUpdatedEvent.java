package tv.caldalin.android.lime.mobile.event;

/**
 * The devices of the account's group were read again from the server.
 */
public class DevicesUpdatedEvent {
}
