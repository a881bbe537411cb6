/*
 * Pages search results for a query into the Android Paging library, keyed by item offset. Each
 * load calls the middleware search endpoint on the IO scheduler with the active profile, a
 * language parameter and a source code that depends on the offset. The reply is converted by
 * SearchPageLoader, which receives the page size, this source and the offset. Failures become a
 * LoadResult from TabTextConfigurator instead of an error.
 */
package com.torteria.tvbox.core.dranoto;

import tabs.TabTextConfigurator;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import app.deferred.SearchPageLoader;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SearchResultDataSource extends RxPagingSource<Integer, PlayableItemDataModel>
{
    public final String query;
    public final MutableLiveData liveData;

    public SearchResultDataSource(String query, MutableLiveData liveData)
    {
        // A null query is stored as an empty string, so the field passed to search is never null.
        this.query = query != null ? query : "";
        this.liveData = liveData;
    }

    @Override
    public Integer getRefreshKey(PagingState<Integer, PlayableItemDataModel> state)
    {
        Integer anchorPosition = state.getAnchorPosition();

        if (anchorPosition == null)
            return null;

        LoadResult.Page<Integer, PlayableItemDataModel> anchorPage = state.closestPageToPosition(anchorPosition);

        if (anchorPage == null)
            return null;

        Integer prevKey = anchorPage.getPrevKey();

        if (prevKey == null)
            return null;

        // Refresh restarts one below the anchor page's previous key, e.g. prevKey 20 gives 19; any
        // null along the way lets the pager fall back to its initial key.
        return prevKey - 1;
    }

    @Override
    public Single<LoadResult<Integer, PlayableItemDataModel>> loadSingle(LoadParams<Integer> params)
    {
        final int pageSize = params.getLoadSize() > 0 ? params.getLoadSize() : 10;
        // A null key marks the initial load, which starts at offset 0.
        final Integer offset = params.getKey() != null ? params.getKey() : 0;

        CoreApplication app = CoreApplication.instance;
        PuzzlewareMW puzzleware = app.puzzleware;
        int profileId = app.profileManager.getActiveProfile().profileId;
        // Only the first page sends source 10; every later offset sends 0, e.g. offset 0 gives 10
        // and offset 20 gives 0.
        int source = offset >= 1 ? 0 : 10;

        return puzzleware.service.search(
            query,
            profileId,
            LangUtils.buildLanguageParam(puzzleware.countryCode, puzzleware.subtitleLang, puzzleware.audioLang, true),
            offset,
            params.getLoadSize(),
            source,
            app.startTime
        ).subscribeOn(Schedulers.io()).map(new SearchPageLoader(pageSize, this, offset)).onErrorReturn(new TabTextConfigurator(16));
    }
}
