package tv.caldalin.android.lime.mobile.event;

/**
 * The bought content may be watched now.
 */
public class ByVodMovieSuccessEvent {
}
