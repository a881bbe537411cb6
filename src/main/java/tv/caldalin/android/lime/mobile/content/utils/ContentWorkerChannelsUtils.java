/*
 * Static helpers for channel lists: turn favorites into an id array, pick the SQL ORDER BY for
 * channels from a preference flag, test a channel's record access, look up a channel subject name
 * through the content provider, and split a channel array into fixed-size rows. The methods share
 * no state; each works only on its arguments, the preferences or the provider.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class ContentWorkerChannelsUtils {

    /**
     * Keeps the list's order, so ids[i] is the contentId of element i; an empty list gives a
     * zero-length array.
     */
    public static long[] getFavoritesIds(List<FavoritesDomain> favoriteChannels) {
        if (favoriteChannels.size() == 0)
            return new long[0];

        long ids[] = new long[favoriteChannels.size()];
        for (int i = 0; i < favoriteChannels.size(); i++) {
            ids[i] = favoriteChannels.get(i).contentId;
        }

        return ids;
    }

    public static String getSortingForChannels() {
        // The flag defaults to false, so without the preference channels are ordered by
        // channel.num.
        return PreferenceUtils.getBoolean("key_default_channels_sorting_is_missing", false) ? "channel.sort_field ASC" : "channel.num ASC";
    }

    /**
     * True only when all three hold: the channel has a non-empty nPVR channel id, its DVR URL is
     * exactly the empty string, and the domain reports record access.
     */
    public static boolean isRecordAccessed(ChannelDomain channelDomain) {
        boolean isAccMediaExist = false, isUrlEmpty = true, isAccRecordExist = true;

        if (!TextUtils.isEmpty(channelDomain.channel.getnPVRChannelID())) {
            isAccMediaExist = true;
        }
        if (!channelDomain.channel.getDvrUrl().equals("")) {
            isUrlEmpty = false;
        }
        if (channelDomain.isAccessRecord() == false) {
            isAccRecordExist = false;
        }
        if (isAccMediaExist && isUrlEmpty && isAccRecordExist) {
            return true;
        } else {
            return false;
        }
    }

    public static String getCategoryNameFromDB(Context context, long idCategory) {
        // All subjects are loaded, sorted by name, and scanned in memory for the matching id; the
        // cursor is closed in finally even when a match returns early.
        Cursor cursor = context.getContentResolver().query(ChannelSubjectContract.CONTENT_URI, ChannelSubjectContract.PROJECTION, null, null,
                "channel_subject.name ASC");
        try {
            List<ChannelSubjectDomain> subjectDomains = ChannelSubjectDomain.getList(cursor);
            if (subjectDomains != null) {
                for (ChannelSubjectDomain channelSubjectDomain : subjectDomains) {
                    if (channelSubjectDomain.subject.getId() == idCategory) {
                        return channelSubjectDomain.subject.getName();
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // No match, or a null subject list, falls back to the empty_str string resource rather
        // than null.
        return context.getString(R.string.empty_str);
    }

    public static ChannelDomain[][] divideArray(ChannelDomain[] source, int chunkSize) {
        // Rows = ceil(length / chunkSize), so 7 channels with chunkSize 3 give 3 rows.
        int[] dimensions = new int[]{ (int) Math.ceil( source.length / ((double) chunkSize))  , chunkSize };
        ChannelDomain[][] ret = ( ChannelDomain[][] ) Array.newInstance( ChannelDomain.class, dimensions );

        int start = 0;

        for ( int i = 0; i < ret.length; i++) {
            int end = start + chunkSize;
            // copyOfRange pads past the source end with nulls, so with 7 channels and chunkSize 3
            // the last row is [c6, null, null].
            ret[ i ] = Arrays.copyOfRange( source, start, end );
            start = end;
        }

        return ret;
    }

}
