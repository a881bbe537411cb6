package listeners;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.core.dranoto.BaseDranotoFragment;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Callbacks of a Dranoto page: kind 0 the device configuration changed (the grid is laid out
 * again), 1 keys reaching the content grid, 2 and 3 keys the grid does not handle. Keys go on to
 * their normal handling.
 */
public final class FragmentCallbacks implements Consumer<Object>, BaseGridView.OnKeyInterceptListener, BaseGridView.OnUnhandledKeyListener
{
	public final BaseDranotoFragment fragment;
	public final int kind;

	public FragmentCallbacks(BaseDranotoFragment fragment, int kind)
	{
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public void accept(Object update)
	{
		if (fragment.getView() != null) fragment.configureGrid();
	}

	@Override
	public boolean onInterceptKeyEvent(KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onUnhandledKey(KeyEvent event)
	{
		return false;
	}
}
