package tv.caldalin.android.sdk.sdp.notifications;

/**
 * Receives each raw notification string of a subscription.
 */
public interface NotificationHandler<T> {
    T handleResponse(String notificationString);
}
