/*
 * Turns one remote response into a PagingSource page. Each item is converted using the data
 * source's template type. The list may then be rotated by the application's current cycle count,
 * which is read under the application lock. The page never has a previous key, and its next key is
 * the response's offset unless paging should stop.
 */
package dranoto.ui;

import androidx.paging.PagingSource;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.dranoto.DranotoDataSource;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Collections;

public final class PageMapper implements Function {

    public final DranotoDataSource dataSource;
    public final Integer offset;
    public final int pageSize;
    public final boolean rotate;

    public PageMapper(DranotoDataSource dataSource, Integer offset, int pageSize, boolean rotate) {
        this.dataSource = dataSource;
        this.offset = offset;
        this.pageSize = pageSize;
        this.rotate = rotate;
    }

    @Override
    public final Object apply(Object value) {
        RemoteAPI.PuzzlewareDranotoResp response = (RemoteAPI.PuzzlewareDranotoResp) value;
        DranotoDataSource dataSource = this.dataSource;
        final int offset = this.offset;
        // For example, with pageSize 20, offset 0 and nextOffset 20, a page of 20 items gets next
        // key 20. A page of 15 items gets null.
        int nextOffset = response.nextOffset;

        ArrayList resultList = new ArrayList();
        for (RemoteAPI.PuzzlewarePlayableItem item : response.items)
            resultList.add(item.toModel(dataSource.templateType));

        CoreApplication application = CoreApplication.instance;
        // The cycle is read while holding the application's lock, and the lock is released before
        // the list is rotated.
        application.lock.lock();
        int cycle = application.cycle;
        application.lock.unlock();

        // Collections.rotate moves each element toward the end of the list, wrapping around. For
        // example, with cycle 2, the list a,b,c,d,e becomes d,e,a,b,c.
        Collections.rotate(resultList, (rotate && cycle > 0) ? cycle : 0);

        // No next page for a short page, a non-advancing offset or when hidden items are included
        return new PagingSource.LoadResult.Page<>(
            resultList,
            null,
            ((resultList.size() < pageSize) || offset >= nextOffset || dataSource.includeHidden) ? null : nextOffset
        );
    }
}
