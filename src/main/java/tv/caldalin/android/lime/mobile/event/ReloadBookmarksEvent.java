package tv.caldalin.android.lime.mobile.event;

/**
 * The bookmarks of the content changed.
 */
public class ReloadBookmarksEvent {

    public final long contentId;

    public ReloadBookmarksEvent(long contentId) {
        this.contentId = contentId;
    }
}
