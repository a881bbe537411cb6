package tv.caldalin.android.lime.mobile.managers;

import java.util.List;

/**
 * What a tap on a main-page banner does: open the content the banner stands for, or its external
 * link.
 */
public interface BannersCallback {

    void onBannerWithExternalUrlClicked(String url);

    /**
     * Opens the item of the list with the id; nothing happens when none has it.
     */
    void selectItemById(List<Object> list, long id);
}
