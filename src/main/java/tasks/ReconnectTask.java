package tasks;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.vod.CoreVodItemDetails;

/**
 * Tasks of the application, posted on its main handler, and observers of a VOD details screen.
 * kind selects the work and fixes the target's type. With the application: 0 stop timeout
 * (60 s in the background), 1 the current item settled (1 s after it changed), 5 reminders changed,
 * 8 idle timeout (60 s after playback started). With a CoreVodItemDetails: 0 the middleware session
 * changed, 1 playback started or stopped.
 */
public final class ReconnectTask implements Runnable, Observer
{
	public final Object target;
	public final int kind;

	public ReconnectTask(Object target, int kind)
	{
		this.target = target;
		this.kind = kind;
	}

	@Override
	public void run()
	{
		final TVBoxApplication app = (TVBoxApplication) target;
		switch (kind)
		{
			case 0:
				// In the background for a minute: stop playing and slow the middleware client down
				app.stopCurrentPlayback();
				if (app.puzzleware != null) app.puzzleware.setHyperactive(false);
				break;
			case 1:
				app.trackCurrentItem();
				break;
			case 5:
				if (app.puzzleware != null) app.puzzleware.loadRecordings();
				break;
			case 8:
				// The player never got going: give the stream up
				if ((app.currentItem != null) && !app.isPlayerPlaying()) app.stopCurrentPlayback();
				break;
			default:
				break;
		}
	}

	@Override
	public void onChanged(Object value)
	{
		final CoreVodItemDetails details = (CoreVodItemDetails) target;
		if (kind == 0)
		{
			if ((value instanceof MwClientState) && !MwUtils.isActiveState((MwClientState) value)) details.onPlayerError();
		}
		else if (Boolean.TRUE.equals(value))
		{
			details.onPlayerReady();
		}
	}
}
