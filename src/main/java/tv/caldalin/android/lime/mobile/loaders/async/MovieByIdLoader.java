/*
 * Fetches one catalogue item by id through ContentWorker.loadDetailsFromUC on the loader's
 * background thread and returns whatever that gives, with no fallback or caching of its own.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

/**
 * Loads the details of one catalogue item from the server and stores them.
 */
public class MovieByIdLoader extends BaseAsyncTaskLoader<MetaContentDomain> {

    private final long mId;

    public MovieByIdLoader(Context context, long id) {
        super(context);
        mId = id;
    }

    @Override
    public MetaContentDomain loadInBackgroundCustom() {
        return ContentWorker.loadDetailsFromUC(mId, getContext());
    }
}
