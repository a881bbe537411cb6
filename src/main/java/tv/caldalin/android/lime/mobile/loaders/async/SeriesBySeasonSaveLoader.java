/*
 * Fetches one season's episodes from the server, saves them, and delivers the saved domain objects
 * as the loader's result. The base loader runs this off the main thread and turns any exception
 * into a null result. A null episode list therefore ends as a null result rather than a crash.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * Loads the episodes of a season from the server and stores them.
 */
public class SeriesBySeasonSaveLoader extends BaseAsyncTaskLoader<List<MetaContentDomain>> {

    private final long mSeasonId;

    public SeriesBySeasonSaveLoader(Context context, long seasonId) {
        super(context);
        mSeasonId = seasonId;
    }

    /**
     * @throws Exception when the episodes cannot be read
     */
    @Override
    public List<MetaContentDomain> loadInBackgroundCustom() throws Exception {
        List<MetaContent> episodes = ContentWorker.loadSeasonsEpisodesFromUC(mSeasonId);
        if (episodes == null) {
            throw new Exception("The episodes could not be loaded");
        }
        // The caller gets what saving returns, so it sees the stored form of the episodes, not the
        // raw server objects.
        return ContentWorker.saveMetaContentList(getContext(), episodes);
    }
}
