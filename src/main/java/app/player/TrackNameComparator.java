/*
 * Orders tracks by label ignoring case, placing null tracks first, then tracks without a
 * trackGroup, then labelled tracks.
 */
package app.player;

import android.content.Context;

import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.Comparator;

public final class TrackNameComparator implements Comparator<TrackDataModel>
{
	public final Context context;

	public TrackNameComparator(final Context context)
	{
		this.context = context;
	}

	@Override
	public int compare(final TrackDataModel first, final TrackDataModel second)
	{
		// Example: a null first against a non-null second gives -1, two nulls give 0, and a
		// non-null first against a null second falls to the final return of 1.
		if (first != null)
		{
			if (second != null)
			{
				if (first.trackGroup != null)
				{
					if (second.trackGroup != null)
					{
						return first.getLabel(context).compareToIgnoreCase(second.getLabel(context));
					}
				}
				else
				{
					return second.trackGroup != null ? -1 : 0;
				}
			}
		}
		else
		{
			return second != null ? -1 : 0;
		}
		return 1;
	}
}
