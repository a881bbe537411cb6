/*
 * Asynchronous loader for a short list of serials on the main page. loadRecommended queries the
 * content provider at the series URI with a sort clause that orders by year, newest first, and
 * caps the result at ten rows. It then converts the cursor into MetaSerialContentDomain objects.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MainPageProviderSerialsLoader extends BaseAsyncTaskLoader<List<MetaSerialContentDomain>> {

    public MainPageProviderSerialsLoader(Context context) {
        super(context);
    }

    @Override
    public List<MetaSerialContentDomain> loadInBackgroundCustom() {
        return loadRecommended();
    }

    protected List<MetaSerialContentDomain> loadRecommended() {
        // ContentWorkerMoviesUtils.isAllSerialsInArray and the comma-separated genre string both
        // take this one-element array.
        long[] listGenres = {2147483647L};
        List<MetaSerialContentDomain> contentDomainList = new ArrayList<>();
        ContentWorkerMoviesUtils.isAllSerialsInArray(listGenres);
        String allGanres = ArrayUtils.listToStringSeparatedByComma(listGenres);
        String typeToFilter = "Meta\u0421ontent.type LIKE \"" + MetaContentType.series.toString() + "\"";
        String query = "movie_and_genre_dictionary_ref.genre_dictionary_id in (" + allGanres + ") AND " + typeToFilter;
        // The LIMIT rides on the sort order because ContentResolver.query has no separate limit
        // argument.
        String sort = "Meta\u0421ontent.year " + " DESC LIMIT 10";

        Cursor cursor = getContext().getContentResolver().query(MetaContentContract.buildUriByType(MetaContentType.series.toString()),
                null,
                null,
                null,
                sort);
        // getListContentDomains turns the cursor into domains, and they are added to a fresh
        // ArrayList.
        contentDomainList.addAll(MetaSerialContentDomain.getListContentDomains(getContext(), cursor));

        return contentDomainList;
    }
}
