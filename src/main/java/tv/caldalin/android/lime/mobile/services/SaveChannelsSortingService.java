/*
 * Writes a reordered channel list into the channel table. newIntent flattens the channels into two
 * parallel arrays, ids and sort values, and onHandleIntent, on the IntentService's worker thread,
 * writes each value into its channel's row, then sends one change notice for the channel list.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;

/**
 * Keeps the user's own channel order: stores each channel's new sort weight (sort_field), by which
 * the channel lists are sorted once the user has reordered them.
 */
public class SaveChannelsSortingService extends IntentService {

    private static final String EXTRA_CHANNEL_IDS = "extra_channel_ids";
    private static final String EXTRA_SORT_VALUES = "extra_sort_values";

    /**
     * Index i of both arrays belongs to the same channel; for example, channels with ids 7 and 3
     * and sort values 0 and 1 become ids [7, 3] and sortValues [0, 1].
     */
    public static Intent newIntent(Context context, List<ChannelDomain> channels) {
        long[] ids = new long[channels.size()];
        int[] sortValues = new int[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            ids[i] = channels.get(i).channel.getId();
            sortValues[i] = channels.get(i).getSortFieldValue();
        }
        return new Intent(context, SaveChannelsSortingService.class)
                .putExtra(EXTRA_CHANNEL_IDS, ids)
                .putExtra(EXTRA_SORT_VALUES, sortValues);
    }

    public SaveChannelsSortingService() {
        super(SaveChannelsSortingService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long[] ids = intent == null ? null : intent.getLongArrayExtra(EXTRA_CHANNEL_IDS);
        int[] sortValues = intent == null ? null : intent.getIntArrayExtra(EXTRA_SORT_VALUES);
        // A null intent or a missing array writes nothing.
        if (ids == null || sortValues == null) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        // Each channel row is updated on its own, by its id, with just the sort_field column.
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put(ChannelContract.Columns.SORT_FIELD, sortValues[i]);
            resolver.update(ChannelContract.buildUri(ids[i]), values, null, null);
        }
        // One notice after every row is written lets the channel list observers reload with the
        // whole new order, instead of once per row.
        resolver.notifyChange(ChannelContract.buildByUri(), null);
    }
}
