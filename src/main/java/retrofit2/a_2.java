/*
 * Runnable that hands a call's outcome to a Callback, passing the ExecutorCallbackCall wrapper
 * from r.r. With q equal to 0, t is delivered as a Response unless wrapper.r.x() returns true,
 * when onFailure gets an IOException with the message Canceled; any other q delivers t to
 * onFailure as a Throwable.
 */
package retrofit2;

import java.io.IOException;

public final class a_2 implements Runnable
{
	private static final int SUCCESS = 0;

	public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 r;
	public final Callback s;
	public final Object t;
	public final int q;

	public a_2(final DefaultCallAdapterFactory$ExecutorCallbackCall$1 wrapper, final Callback callback, final Object value, final int kind)
	{
		this.q = kind;
		this.r = wrapper;
		this.s = callback;
		this.t = value;
	}

	@Override
	public void run()
	{
		switch (q)
		{
			case SUCCESS:
			{
				final DefaultCallAdapterFactory.ExecutorCallbackCall wrapper = this.r.r;
				if (wrapper.r.x())
				{
					s.onFailure(wrapper, new IOException("Canceled"));
				}
				else
				{
					s.onResponse(wrapper, (Response) t);
				}
			}
			break;

			default:
			{
				final DefaultCallAdapterFactory.ExecutorCallbackCall wrapper = this.r.r;
				s.onFailure(wrapper, (Throwable) t);
			}
			break;
		}
	}
}
