/*
 * Builds a query over the stored channels from category ids and an optional name fragment, then
 * leaves it to CursorLoader to run. Favourite channel ids become an IN list, and other positive
 * ids become one subquery on the channel-to-subject link table. The two are joined with OR, and a
 * name LIKE is added with AND. Every value goes in as a bound argument.
 */
package tv.caldalin.android.lime.mobile.loaders.cursors;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerChannelsUtils;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * The stored channels of the given categories, in the channel order; every channel when the ids
 * hold no category (0 or below); the category FAVORITES_ID stands for the current profile's
 * favourite channels.
 */
public class ChannelsByCategoryCursorLoader extends CursorLoader {

    /**
     * A marker id: it is checked before the positive-id branch, so it never reaches the subject
     * subquery.
     */
    public static final long FAVORITES_ID = Long.MAX_VALUE;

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
                if (id == FAVORITES_ID) {
                    StringBuilder favorites = new StringBuilder();
                    for (long channelId : favoriteChannelIds(context)) {
                        favorites.append(favorites.length() == 0 ? "?" : ",?");
                        // Favourite ids go to the front of the arguments because their IN clause
                        // comes first in the selection, ahead of the subject subquery whose ids
                        // are appended later.
                        args.add(0, String.valueOf(channelId));
                    }
                    selection.append(ChannelContract.Qualified._ID).append(" IN (").append(favorites).append(")");
                } else if (id > 0) {
                    // Ids of 0 or below are dropped, so an array holding only those gives no
                    // selection and every channel.
                    ids.append(ids.length() == 0 ? "?" : ",?");
                    args.add(String.valueOf(id));
                }
            }
        }
        if (ids.length() > 0) {
            // Example: ids {FAVORITES_ID, 3, 7} with favourites 10 and 11 give "_ID IN (?,?) OR
            // _ID IN (SELECT ... subject_id IN (?,?))". The arguments are 11, 10, 3, 7.
            selection.append(selection.length() > 0 ? " OR " : "").append(ChannelContract.Qualified._ID).append(" IN (SELECT channel_id FROM channel_and_channel_subject_ref WHERE subject_id IN (")
                    .append(ids).append("))");
        }
        if (nameFilter != null && !nameFilter.isEmpty()) {
            if (selection.length() > 0) {
                // The parentheses make the name condition apply to both OR branches, since AND
                // binds tighter than OR.
                selection.insert(0, "(").append(") AND ");
            }
            selection.append(ChannelContract.Qualified.NAME).append(" LIKE ?");
            args.add("%" + nameFilter + "%");
        }
        setSelection(selection.length() > 0 ? selection.toString() : null);
        setSelectionArgs(args.isEmpty() ? null : args.toArray(new String[0]));
    }

    private static long[] favoriteChannelIds(Context context) {
        Profile profile = DataCache.getInst().getCurProfile();
        List<FavoritesDomain> favorites = profile == null ? null : FavoritesDomain.load(context, FavoritesDomain.ChannelsType, profile.getIdString());
        // No current profile, or no stored favourites, gives an empty array.
        return favorites == null ? new long[0] : ContentWorkerChannelsUtils.getFavoritesIds(favorites);
    }
}
