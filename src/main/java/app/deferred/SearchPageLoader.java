/*
 * Plays two roles, depending on which interface method is called. As a critical section it
 * reschedules a context at the next attempt number. As a paging function it turns one search
 * response into a Page of item models. On the first page it also publishes the response's
 * suggestions to the data source's LiveData.
 */
package app.deferred;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingSource;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.dranoto.SearchResultDataSource;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.SuggestionDataModel;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fields change meaning with the interface. As a critical section, source is a WorkScheduler,
 * offset a TransportContext and pageSize the attempt number. As a function, source is a
 * SearchResultDataSource and offset the Integer offset requested.
 */
public final class SearchPageLoader implements SynchronizationGuard.CriticalSection, Function {

	public final Object source;
	public final Object offset;
	public final int pageSize;

	public SearchPageLoader(final int pageSize, final Object source, final Object offset) {
		this.source = source;
		this.offset = offset;
		this.pageSize = pageSize;
	}

	/**
	 * For example, attempt 2 is scheduled again as attempt 3.
	 */
	@Override
	public Object execute() {
		((WorkScheduler)source).schedule((TransportContext)offset, pageSize + 1, false);
		return null;
	}

	@Override
	public Object apply(final Object object) {
		final RemoteAPI.PuzzlewareSearchResp value = (RemoteAPI.PuzzlewareSearchResp)object;
		final SearchResultDataSource dataSource = (SearchResultDataSource)source;
		final int requestedOffset = (Integer)offset;
		final int nextOffset = value.nextOffset;
		final ArrayList list = new ArrayList<>();
		for (final RemoteAPI.PuzzlewarePlayableItem item : value.items) {
			list.add(item.toModel(GroupDataModel.TemplateType.NONE));
		}
		// A short page or an offset that does not advance ends the paging
		final boolean lastPage = !(list.size() >= pageSize && requestedOffset < nextOffset);
		final MutableLiveData suggestionsLiveData = dataSource.liveData;
		// Suggestions are published only for the first request, at offset 0 or below, and only
		// when the data source holds a LiveData. Later pages leave them untouched.
		if (suggestionsLiveData != null && requestedOffset <= 0) {
			final ArrayList suggestionModels = new ArrayList<>(10);
			final List<String> suggestions = value.suggestions;
			if (suggestions != null) {
				for (final String suggestion : suggestions) {
					final SuggestionDataModel model = new SuggestionDataModel();
					// An empty or null suggestion gets a random id. Any other text uses its
					// hashCode, so two equal suggestions share an id.
					model.suggestionId = Long.MAX_VALUE;
					model.text = "";
					if (TextUtils.isEmpty(suggestion)) {
						model.suggestionId = new Random().nextInt();
					} else {
						model.suggestionId = suggestion.hashCode();
					}
					model.text = suggestion;
					suggestionModels.add(model);
				}
			}
			// A null suggestions list still posts an empty list, which replaces earlier
			// suggestions. postValue hands the value to the main thread, so this code may run off
			// it.
			suggestionsLiveData.postValue(suggestionModels);
		}
		// The previous key is always null, so paging only moves forward. With pageSize 20, offset
		// 0 and nextOffset 20, twenty items give next key 20. Twelve items, or a nextOffset of 0,
		// give null.
		return new PagingSource.LoadResult.Page<>(list, null, lastPage ? null : Integer.valueOf(nextOffset));
	}
}
