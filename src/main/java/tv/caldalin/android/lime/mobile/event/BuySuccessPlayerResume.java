package tv.caldalin.android.lime.mobile.event;

/**
 * The content was bought: playback goes on without the preview limit.
 */
public class BuySuccessPlayerResume {
}
