package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.loaders.cursors.ChannelsByCategoryCursorLoader;

/**
 * The channels of the categories whose name contains the text (any case).
 */
public class SearchByChannelLoader extends ChannelsByCategoryCursorLoader {

    public SearchByChannelLoader(Context context, String text, long[] categoryIds) {
        super(context, categoryIds, text);
    }
}
