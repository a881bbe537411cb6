package listeners;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.dranoto.BaseDranotoFragment;

/**
 * Observer of the content a Dranoto page shows (bookmarks, wishlist): the page reloads its rows.
 * kind 0 for a page with its own layout, 1 for the group page.
 */
public final class FragmentObserver implements Observer<Object>
{
	public final BaseDranotoFragment fragment;
	public final int kind;

	public FragmentObserver(BaseDranotoFragment fragment, int kind)
	{
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public void onChanged(Object value)
	{
		if (fragment.dranotoAdapter != null) fragment.dranotoAdapter.refresh();
	}
}
