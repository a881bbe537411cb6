/*
 * Loads one dranoto page's rows for the Android Paging library. loadSingle resolves the offset and
 * page size, then asks the middleware service for that slice on the IO scheduler. It tags the
 * request with the active profile and a language parameter, and converts the reply with
 * PageMapper. onErrorReturn turns any failure into a LoadResult built by TabTextConfigurator, so
 * the pager receives a value rather than an error signal. getRefreshKey chooses where a refresh
 * restarts, from the loaded page nearest the user's anchor position.
 */
package com.torteria.tvbox.core.dranoto;

import tabs.TabTextConfigurator;

import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import dranoto.ui.PageMapper;

/**
 * Paging source for the rows of one dranoto page. The key is an item offset starting at 0.
 */
public class DranotoDataSource extends RxPagingSource<Integer, PlayableItemDataModel>
{
    public final String pageId;
    public final boolean includeHidden;
    /**
     * Only consulted for the load at offset 0; later pages never request groups whatever this
     * holds.
     */
    public final boolean withGroups;
    public final GroupDataModel.TemplateType templateType;

    public DranotoDataSource(String pageId, boolean includeHidden, boolean withGroups, GroupDataModel.TemplateType templateType)
    {
        this.pageId = pageId;
        this.includeHidden = includeHidden;
        this.withGroups = withGroups;
        this.templateType = templateType;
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

        // A refresh restarts at the anchor page's previous key, so prevKey 30 gives 30. A
        // null result restarts the load at offset 0.
        return prevKey;
    }

    @Override
    public Single<LoadResult<Integer, PlayableItemDataModel>> loadSingle(LoadParams<Integer> params)
    {
        // A non-positive load size gives pageSize 10 for the mapper, e.g. getLoadSize() 0 gives
        // 10, while the service call itself is passed params.getLoadSize().
        final int pageSize = params.getLoadSize() > 0 ? params.getLoadSize() : 10;
        final Integer offset = params.getKey() != null ? params.getKey() : 0;
        final boolean needGroups, needHidden;

        // groups and hidden rows are only requested with the first page
        if (offset == 0)
        {
            needGroups = this.withGroups;
            needHidden = this.includeHidden;
        }
        else
        {
            needGroups = false;
            needHidden = false;
        }

        // The active profile is read at each load, so a profile switch between pages changes which
        // profile later pages are fetched for.
        CoreApplication app = CoreApplication.instance;
        PuzzlewareMW puzzleware = app.puzzleware;
        int profileId = app.profileManager.getActiveProfile().profileId;

        return puzzleware.service.dranoto(
            pageId,
            profileId,
            offset,
            params.getLoadSize(),
            needHidden,
            LangUtils.buildLanguageParam(puzzleware.countryCode, puzzleware.subtitleLang, puzzleware.audioLang, true),
            app.startTime
        ).subscribeOn(Schedulers.io()).map(new PageMapper(this, offset, pageSize, needGroups)).onErrorReturn(new TabTextConfigurator(16));
    }
}
