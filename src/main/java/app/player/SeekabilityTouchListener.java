/*
 * Touch listener that consumes every touch while the controller's seekability is NONE, so the view
 * never sees it; for other seekability values it returns false and the view handles the touch
 * normally.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;

import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.player.PlayerUiInfoController;

public final class SeekabilityTouchListener implements View.OnTouchListener
{
	public final PlayerUiInfoController controller;

	public SeekabilityTouchListener(final PlayerUiInfoController controller)
	{
		this.controller = controller;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event)
	{
		return controller.seekability == BasePlayerUiInfoController.Seekability.NONE;
	}
}
