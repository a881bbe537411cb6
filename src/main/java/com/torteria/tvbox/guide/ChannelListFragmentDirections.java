/*
 * Navigation directions from the channel list to the event list, carrying one long argument, chId,
 * in a map keyed by argument name; getArguments turns that map into the Bundle the navigation
 * controller hands to the destination, and equals, hashCode and toString read the same map.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.android.R;

public class ChannelListFragmentDirections
{
	@SuppressWarnings("unused")
	public static class ActionChannelListFragmentToEventListFragment implements NavDirections
	{
		/**
		 * Argument values by name; both constructors leave it empty.
		 */
		public final HashMap args;

		private ActionChannelListFragmentToEventListFragment()
		{
			args = new HashMap();
		}

		public ActionChannelListFragmentToEventListFragment(int ignored)
		{
			this();
		}

		@Override
		public int getActionId() { return R.id.action_channelListFragment_to_eventListFragment; }

		@SuppressWarnings("unchecked")
		@Override
		public Bundle getArguments()
		{
			Bundle __result = new Bundle();
			// An absent chId is still passed, as -1, so the destination always finds the key.
			if(args.containsKey("chId"))
				__result.putLong("chId", (Long) args.get("chId"));
			else
				__result.putLong("chId", -1L);
			return __result;
		}

		public long getChId() { return (Long) args.get("chId"); }

		@Override
		public boolean equals(Object object)
		{
			if(this == object)
				return true;
			if(object == null || getClass() != object.getClass())
				return false;
			ActionChannelListFragmentToEventListFragment that =
					(ActionChannelListFragmentToEventListFragment) object;
			if(args.containsKey("chId") != that.args.containsKey("chId"))
				return false;
			return getChId() == that.getChId();
		}

		@Override
		public int hashCode()
		{
			int result = 1;
			// The long is folded into an int by XOR of its high and low halves; for chId 5 this
			// gives 5, so the result is 31 * 36 + actionId, i.e. 1116 plus the action id.
			result = 31 * result + (int)(getChId() ^ (getChId() >>> 32));
			result = 31 * result + getActionId();
			return result;
		}

		@Override
		public String toString()
		{
			return "ActionChannelListFragmentToEventListFragment(actionId=" + getActionId() + "){" +
					"chId=" + getChId() +
					"}";
		}
	}
}
