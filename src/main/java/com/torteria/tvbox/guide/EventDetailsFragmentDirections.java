/*
 * Navigation directions from event details to the player, with one optional boolean, rotateToExit,
 * held in a map keyed by argument name. getArguments builds the destination Bundle from the map
 * and writes false when the flag is absent. equals and hashCode check whether the flag is present
 * before reading it, so neither unboxes a missing value.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.android.R;

public class EventDetailsFragmentDirections
{
	@SuppressWarnings("unused")
	public static class ActionEventDetailsFragmentToPlayerFragment implements NavDirections
	{
		public final HashMap args;

		private ActionEventDetailsFragmentToPlayerFragment()
		{
			args = new HashMap();
		}

		public ActionEventDetailsFragmentToPlayerFragment(int ignored)
		{
			this();
		}

		@Override
		public int getActionId() { return R.id.action_eventDetailsFragment_to_playerFragment; }

		@SuppressWarnings("unchecked")
		@Override
		public Bundle getArguments()
		{
			Bundle __result = new Bundle();
			if(args.containsKey("rotateToExit"))
				__result.putBoolean("rotateToExit", (Boolean)args.get("rotateToExit"));
			else
				__result.putBoolean("rotateToExit", false);
			return __result;
		}

		/**
		 * Throws NullPointerException if rotateToExit was never put. equals and hashCode
		 * call this only when it was put.
		 */
		public boolean getRotateToExit() { return (Boolean)args.get("rotateToExit"); }

		@Override
		public boolean equals(Object object)
		{
			if(this == object)
				return true;
			if(object == null || getClass() != object.getClass())
				return false;
			ActionEventDetailsFragmentToPlayerFragment that =
					(ActionEventDetailsFragmentToPlayerFragment) object;
			if(args.containsKey("rotateToExit") != that.args.containsKey("rotateToExit"))
				return false;
			// By this point both sides hold the flag or both lack it; the values are compared only
			// when it is held.
			return !args.containsKey("rotateToExit") || getRotateToExit() == that.getRotateToExit();
		}

		@Override
		public int hashCode()
		{
			int result = 1;
			// An absent flag hashes like false: 31 * 1 + 0 = 31, then 31 * 31 + actionId gives 961
			// plus the action id; true gives 992 plus it.
			result = 31 * result + (args.containsKey("rotateToExit") && getRotateToExit() ? 1 : 0);
			result = 31 * result + getActionId();
			return result;
		}

		@Override
		public String toString()
		{
			// Reads the map directly, so an absent flag prints as null instead of throwing.
			return "ActionEventDetailsFragmentToPlayerFragment(actionId=" + getActionId() + "){" +
					"rotateToExit=" + args.get("rotateToExit") +
					"}";
		}
	}
}
