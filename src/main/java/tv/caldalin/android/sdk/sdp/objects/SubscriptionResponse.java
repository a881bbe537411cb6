package tv.caldalin.android.sdk.sdp.objects;

/**
 * Answer to a subscribe or unsubscribe request; code 1 means done.
 */
public class SubscriptionResponse extends BasicResponse {
}
