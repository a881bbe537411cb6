package tv.caldalin.android.lime.mobile.event;

/**
 * The reminders were reloaded from the server.
 */
public class ReloadRemindersEvent {
}
