/*
 * Asks the server, through a genre filter, for one page of films or series to show as
 * recommendations. The results come back as domain objects. The constructor fixes the genres and
 * the kind of content. loadInBackgroundCustom builds the filter and passes ContentWorker the
 * content type's enum name, offset 0 and a count of twenty.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

/**
 * Finds films, or series, of the given genres: the recommendations beside a film or series.
 */
public class SearchMoviesByGenresLoader extends BaseAsyncTaskLoader<List<MetaContentDomain>> {

    /**
     * Size of the single page requested, starting at offset 0.
     */
    private static final int RECOMMENDATIONS_COUNT = 20;

    private final List<Long> mGenres;
    private final boolean mIsSerial;

    public SearchMoviesByGenresLoader(Context context, List<Long> genres) {
        this(context, genres, false);
    }

    public SearchMoviesByGenresLoader(Context context, List<Long> genres, boolean isSerial) {
        super(context);
        mGenres = genres;
        mIsSerial = isSerial;
    }

    @Override
    public List<MetaContentDomain> loadInBackgroundCustom() {
        FilterValue filter = new FilterValue();
        // An empty genre list becomes a null filter value, so the search is not narrowed by genre.
        // The list itself must not be null, since isEmpty is called on it.
        filter.setmGenresIds(mGenres.isEmpty() ? null : mGenres);
        List<MetaContentDomain> found = ContentWorker.loadMetaContentDomainsByFilter(getContext(),
                (mIsSerial ? MetaContentType.series : MetaContentType.video).name(), 0, RECOMMENDATIONS_COUNT, filter);
        // A null answer becomes an empty list, so this step never returns null.
        return found == null ? new ArrayList<MetaContentDomain>() : found;
    }
}
