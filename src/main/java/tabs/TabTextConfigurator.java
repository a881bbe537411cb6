package tabs;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.reactivex.rxjava3.functions.Function;

/**
 * kind 14: the tabs of a Dranoto row pager, numbered from 1. kind 16: a page that failed to load
 * becomes the paging error result.
 */
public final class TabTextConfigurator implements TabLayoutMediator.TabConfigurationStrategy, Function<Throwable, PagingSource.LoadResult>
{
	public final int kind;

	public TabTextConfigurator(int kind)
	{
		this.kind = kind;
	}

	@Override
	public void onConfigureTab(@NonNull TabLayout.Tab tab, int position)
	{
		tab.setText(String.valueOf(position + 1));
	}

	@Override
	public PagingSource.LoadResult apply(Throwable error)
	{
		return new PagingSource.LoadResult.Error(error);
	}
}
