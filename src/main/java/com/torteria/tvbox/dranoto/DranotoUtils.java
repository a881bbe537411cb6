/*
 * Routes an item to the screen or action that matches what it holds. A group leads to a series
 * screen, in TV or mobile form, or to another group screen. A VOD item leads to its details, and
 * any other item leads to a demo notice, playback or a reminder flow. For group targets it builds
 * an argument map through the Args and Builder classes, then copies that map into a Bundle by
 * hand, key by key. It uses the key names and defaults that DranotoFragmentArgs.fromBundle reads
 * back on the receiving side.
 */
package com.torteria.tvbox.dranoto;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;

import com.torteria.tvbox.MainNavGraphDirections;
import com.torteria.tvbox.MainNavGraphDirections.ActionGlobalToVodItemDetailsFragmentTv;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.TileReminderDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTvArgs;
import com.torteria.tvbox.launcher.vod.SeriesMobileFragmentArgs;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

public abstract class DranotoUtils
{
	/**
	 * Navigates according to the item type: a group opens its series or rows screen, a VOD item opens its details,
	 * any other item either starts playback or offers a reminder.
	 * The fragment manager is used when displaying a tile reminder dialog.
	 * Returns true only when playback was started.
	 */
	public static boolean navigateToItem(PlayableItemDataModel item, NavController navController, FragmentManager fragmentManager, PlayableItemDataModel parentItem, ColorData parentColorData)
	{
		// Only item and fragmentManager are checked here, so callers must pass a non-null
		// navController to every navigating branch.
		if (item == null || fragmentManager == null)
			return false;

		if (item.hasGroup())
		{
			GroupDataModel group = item.group;
			String groupId = group.id;

			// Series groups branch again on device type; every other group type falls to the
			// group-screen branch below.
			if (group.groupType == GroupDataModel.GroupType.SERIES)
			{
				// series groups open the series screen
				if (CoreUtils.isTvDevice())
				{
					SeriesFragmentTvArgs.Builder builder = new SeriesFragmentTvArgs.Builder(item);
					// A group without an id throws instead of defaulting, which matches the
					// non-null rule fromBundle applies to groupId.
					if (groupId == null)
						throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
					builder.values.put("groupId", groupId);
					SeriesFragmentTvArgs args = new SeriesFragmentTvArgs(builder.values);

					Bundle bundle = new Bundle();
					HashMap argValues = args.values;
					// The fallback mirrors the default that fromBundle uses when groupId is
					// absent.
					if (argValues.containsKey("groupId"))
						bundle.putString("groupId", (String) argValues.get("groupId"));
					else
						bundle.putString("groupId", "home");

					if (argValues.containsKey("item"))
					{
						PlayableItemDataModel argItem = (PlayableItemDataModel) argValues.get("item");
						// A Parcelable type, or any null value, goes through putParcelable. A
						// non-null value of a type that is only Serializable goes through
						// putSerializable, and a type that is neither throws.
						if (!Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) && argItem != null)
						{
							if (!Serializable.class.isAssignableFrom(PlayableItemDataModel.class))
								throw new UnsupportedOperationException(PlayableItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
							bundle.putSerializable("item", Serializable.class.cast(argItem));
						}
						else
						{
							bundle.putParcelable("item", Parcelable.class.cast(argItem));
						}
					}

					if (argValues.containsKey("parentColorData"))
					{
						ColorData argColorData = (ColorData) argValues.get("parentColorData");
						if (!Parcelable.class.isAssignableFrom(ColorData.class) && argColorData != null)
						{
							if (!Serializable.class.isAssignableFrom(ColorData.class))
								throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
							bundle.putSerializable("parentColorData", Serializable.class.cast(argColorData));
						}
						else
						{
							bundle.putParcelable("parentColorData", Parcelable.class.cast(argColorData));
						}
					}
					else
					{
						// An absent colour is still written as an explicit null entry, so the key
						// exists in the Bundle.
						bundle.putSerializable("parentColorData", null);
					}

					navController.navigate(R.id.seriesFragment, bundle, null);
				}
				else
				{
					// Mobile series arguments carry only groupId and item; this path writes no
					// parentColorData entry.
					SeriesMobileFragmentArgs.Builder builder = new SeriesMobileFragmentArgs.Builder(item);
					if (groupId == null)
						throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
					builder.values.put("groupId", groupId);
					SeriesMobileFragmentArgs args = new SeriesMobileFragmentArgs(builder.values);

					Bundle bundle = new Bundle();
					HashMap argValues = args.values;
					if (argValues.containsKey("groupId"))
						bundle.putString("groupId", (String) argValues.get("groupId"));
					else
						bundle.putString("groupId", "home");

					if (argValues.containsKey("item"))
					{
						PlayableItemDataModel argItem = (PlayableItemDataModel) argValues.get("item");
						if (!Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) && argItem != null)
						{
							if (!Serializable.class.isAssignableFrom(PlayableItemDataModel.class))
								throw new UnsupportedOperationException(PlayableItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
							bundle.putSerializable("item", Serializable.class.cast(argItem));
						}
						else
						{
							bundle.putParcelable("item", Parcelable.class.cast(argItem));
						}
					}

					navController.navigate(R.id.seriesMobileFragment, bundle, null);
				}
			}
			else
			{
				// Other group types open another group screen, marked as nested, and pass the
				// caller's parentColorData on unchanged.
				DranotoFragmentArgs.Builder builder = new DranotoFragmentArgs.Builder();
				if (groupId == null)
					throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
				HashMap builderValues = builder.values;
				builderValues.put("groupId", groupId);
				builderValues.put("groupTemplate", GroupDataModel.TemplateType.getTemplateName(group.templateType));
				builderValues.put("isInnerGroup", Boolean.TRUE);
				builderValues.put("parentColorData", parentColorData);

				// The parent title comes from parentItem's metadata when a parent item is given,
				// otherwise from the group's own metadata.
				if (parentItem != null)
					builderValues.put("parentGroupTitle", CoreApplication.instance.getItemMetadata(parentItem).getTitle());
				else
					builderValues.put("parentGroupTitle", group.metadata.getTitle());

				DranotoFragmentArgs args = new DranotoFragmentArgs(builderValues);

				// All five keys were put above, so each containsKey check here is true and no
				// default is used. The keys match those fromBundle reads, so the target screen
				// rebuilds these same values.
				Bundle bundle = new Bundle();
				HashMap argValues = args.values;
				if (argValues.containsKey("groupId"))
					bundle.putString("groupId", (String) argValues.get("groupId"));
				else
					bundle.putString("groupId", "home");

				if (argValues.containsKey("groupTemplate"))
					bundle.putString("groupTemplate", (String) argValues.get("groupTemplate"));
				else
					bundle.putString("groupTemplate", "row");

				if (argValues.containsKey("isInnerGroup"))
					bundle.putBoolean("isInnerGroup", (Boolean) argValues.get("isInnerGroup"));
				else
					bundle.putBoolean("isInnerGroup", false);

				if (argValues.containsKey("parentGroupTitle"))
					bundle.putString("parentGroupTitle", (String) argValues.get("parentGroupTitle"));
				else
					bundle.putString("parentGroupTitle", null);

				if (argValues.containsKey("parentColorData"))
				{
					ColorData argColorData = (ColorData) argValues.get("parentColorData");
					// A null parentColorData takes the putParcelable branch, and fromBundle reads
					// that entry back as null.
					if (!Parcelable.class.isAssignableFrom(ColorData.class) && argColorData != null)
					{
						if (!Serializable.class.isAssignableFrom(ColorData.class))
							throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
						bundle.putSerializable("parentColorData", Serializable.class.cast(argColorData));
					}
					else
					{
						bundle.putParcelable("parentColorData", Parcelable.class.cast(argColorData));
					}
				}
				else
				{
					bundle.putSerializable("parentColorData", null);
				}

				navController.navigate(R.id.dranotoFragment, bundle, null);
			}

			// Opening a group starts no playback, so the result is false.
			return false;
		}
		else if (item.hasVodItem())
		{
			// VOD items open their details screen
			if (CoreUtils.isTvDevice())
				navController.navigate(new MainNavGraphDirections.ActionGlobalToVodItemDetailsFragmentTv(item.vodItem));
			else
				navController.navigate(new MainNavGraphDirections.ActionGlobalToVodItemDetailsFragment(item.vodItem));

			// Opening details is not playback either, so false.
			return false;
		}
		else
		{
			// Covers items with neither a group nor a VOD item. A demo user only gets the notice
			// and the method then falls through to false.
			final CoreApplication core = CoreApplication.instance;
			if (core.isDemoUser())
			{
				// demo users only get the demo notice
				navController.navigate(R.id.appInDemoDialog, null, null);
			}
			else if (item.hasPlayableContent() && !item.isEpgAiring())
			{
				// playable item: start playback
				core.resumeFromBookmark(item, true);
				// resumeFromBookmark is called on the item before the player destination opens.
				// This is the only path that returns true.
				navController.navigate(R.id.action_global_to_playerFragment, null, null);
				return true;
			}
			else if (item.isEpgAiring())
			{
				// Airing items land here even with playable content, because the playback branch
				// excludes them. On mobile, disabled reminder notifications lead to the enable
				// prompt instead of the dialog; TV devices always get the dialog.
				if (!CoreUtils.isTvDevice() && !NotificationUtils.isNotificationEnabled(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL))
				{
					NotificationUtils.showNotificationsEnableDialog();
				}
				else
				{
					// offer a reminder for the EPG event
					new TileReminderDialog(item.epg).show(fragmentManager, "TileReminderDialog");
				}
				return false;
			}
		}

		// Reached by demo users and by items that are neither playable nor airing.
		return false;
	}
}
