package tv.caldalin.android.lime.mobile.managers;

import android.view.View;

/**
 * Names views for accessibility services and UI tests by the string resource they show.
 */
public final class ContentDescriptionManager {

    private ContentDescriptionManager() {
    }

    /**
     * Sets the view's description to the resource's entry name, with "/title" for a title, such as
     * "movie/title".
     */
    public static void setContentDesc(View view, int stringResId, boolean isTitle) {
        String name = view.getResources().getResourceEntryName(stringResId);
        view.setContentDescription(isTitle ? name + "/title" : name);
    }
}
