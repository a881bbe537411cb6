/*
 * Wraps each season returned by ContentWorker.loadSerialSeasonsFromUC in a SerialSeasonDomain on
 * the loader's background thread, keeping the order it was given.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * Loads the seasons of a series from the server, in the server's order.
 */
public class SerialSeasonsLoader extends BaseAsyncTaskLoader<List<SerialSeasonDomain>> {

    private final long mSerialId;

    public SerialSeasonsLoader(Context context, long serialId) {
        super(context);
        mSerialId = serialId;
    }

    /**
     * @throws Exception when the seasons cannot be read
     */
    @Override
    public List<SerialSeasonDomain> loadInBackgroundCustom() throws Exception {
        List<MetaContent> seasons = ContentWorker.loadSerialSeasonsFromUC(mSerialId);
        // A null list is turned into an exception so the loader reports an error, while an empty
        // list gives an empty result; only the null case counts as a failure.
        if (seasons == null) {
            throw new Exception("The seasons could not be loaded");
        }
        List<SerialSeasonDomain> result = new ArrayList<>();
        for (MetaContent season : seasons) {
            result.add(new SerialSeasonDomain(season));
        }
        return result;
    }
}
