package callbacks;

import android.view.View;

import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;

import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Load state listener of the rows of a VOD details screen on a phone or tablet: kind 0 the similar
 * items, 1 the episodes. A row without items after loading is hidden.
 */
public final class AdapterCallback implements Function1<CombinedLoadStates, Unit>
{
	public final VodItemDetailsFragment fragment;
	public final int kind;

	public AdapterCallback(VodItemDetailsFragment fragment, int kind)
	{
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public Unit invoke(CombinedLoadStates states)
	{
		if (!(states.getRefresh() instanceof LoadState.NotLoading)) return Unit.INSTANCE;
		if (kind == 1)
		{
			if (fragment.seriesRow != null)
				fragment.seriesRow.setVisibility(fragment.seriesAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
		}
		else if (fragment.similarItemsRow != null)
		{
			fragment.similarItemsRow.setVisibility(fragment.similarAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
		}
		return Unit.INSTANCE;
	}
}
