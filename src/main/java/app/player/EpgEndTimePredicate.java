/*
 * Matches EPG entries whose startTime is at or before the stored time, an equal start included.
 */
package app.player;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.function.Predicate;

public final class EpgEndTimePredicate implements Predicate<EpgDataModel>
{
	public final long time;

	public EpgEndTimePredicate(long time)
	{
		this.time = time;
	}

	@Override
	public boolean test(EpgDataModel it)
	{
		return it.startTime <= time;
	}
}
