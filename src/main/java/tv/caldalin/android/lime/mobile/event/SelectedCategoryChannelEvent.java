package tv.caldalin.android.lime.mobile.event;

/**
 * The channel categories selected in the category list.
 */
public class SelectedCategoryChannelEvent {

    public final long[] categoryId;

    public SelectedCategoryChannelEvent(long[] categoryId) {
        this.categoryId = categoryId;
    }
}
