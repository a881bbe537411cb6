/*
 * Click listener whose onClick ignores every click and changes nothing.
 */
package app.player;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener
{
	@Override
	public void onClick(final View view)
	{
		// no-op
	}
}
