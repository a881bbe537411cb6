package tv.caldalin.android.lime.mobile.event;

/**
 * The favourite channels of the current profile changed.
 */
public class FavoritesUpdatedEvent {
}
