package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerChannelsUtils;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;

/**
 * The stored channels of the given categories, in the channel order; every channel when the ids
 * hold no category (0 or below).
 */
public class ChannelsByCategoryCursorLoader extends CursorLoader {

    public ChannelsByCategoryCursorLoader(Context context, long[] categoryIds, boolean withCurrentPrograms) {
        this(context, categoryIds, null);
    }

    protected ChannelsByCategoryCursorLoader(Context context, long[] categoryIds, String nameFilter) {
        super(context);
        setUri(ChannelContract.CONTENT_URI);
        setProjection(ChannelContract.PROJECTION);
        setSortOrder(ContentWorkerChannelsUtils.getSortingForChannels());
        List<String> args = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        if (categoryIds != null) {
            for (long id : categoryIds) {
                if (id > 0) {
                    ids.append(ids.length() == 0 ? "?" : ",?");
                    args.add(String.valueOf(id));
                }
            }
        }
        if (ids.length() > 0) {
            selection.append(ChannelContract.Qualified._ID).append(" IN (SELECT channel_id FROM channel_and_channel_subject_ref WHERE subject_id IN (")
                    .append(ids).append("))");
        }
        if (nameFilter != null && !nameFilter.isEmpty()) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(ChannelContract.Qualified.NAME).append(" LIKE ?");
            args.add("%" + nameFilter + "%");
        }
        setSelection(selection.length() > 0 ? selection.toString() : null);
        setSelectionArgs(args.isEmpty() ? null : args.toArray(new String[0]));
    }
}
