/*
 * Asynchronous loader that delivers the list of channel subjects, fetched on the background thread
 * through ChannelWorker with the loader's context.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

public class ChannelSubjectLoader extends BaseAsyncTaskLoader<List<ChannelSubjectDomain>> {
    public ChannelSubjectLoader(Context context) {
        super(context);
    }

    @Override
    public List<ChannelSubjectDomain> loadInBackgroundCustom() throws Exception {
        return ChannelWorker.getChannelSubjects(getContext());
    }
}
