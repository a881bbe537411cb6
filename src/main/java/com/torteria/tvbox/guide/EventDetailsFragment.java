/*
 * Shows the details of one EPG event taken from the navigation arguments, with an action menu
 * whose items EpgUtils builds. The menu is rebuilt on the main thread through one shared
 * refreshTask. Resume, changes to the app's reminders and npvrs data while the fragment is
 * resumed, and a confirmed unlock each cancel any pending post and queue a new one. A menu click
 * dispatches on the item's title resource to playback, reminders, recordings, similar-content
 * search or unlock. Every resume checks the content lock and may show a PIN or confirmation dialog
 * that reports back to this fragment.
 */
package com.torteria.tvbox.guide;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.torteria.tvbox.dranoto.NoInputSearchFragmentArgs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mv.medianet.app.android.R;

public class EventDetailsFragment extends Fragment implements MenuItemAdapter.OnMenuClickListener,
		NotificationDialog.ResultListener
{
	public ImageView screenshot = null;
	public TextView title = null;
	public RecyclerView actionsList = null;

	public MenuItemAdapter menuAdapter = null;

	/**
	 * Null when the fragment has no arguments, and then onMenuClick ignores every click.
	 */
	public EpgDataModel epgData = null;

	/**
	 * Created on the main looper, so refreshTask always runs on the UI thread.
	 */
	public Handler handler = null;

	public PlayableItemInfoController infoController = null;
	public TextView description = null;

	/**
	 * The lock dialog currently shown, or null. onDismiss and onConfirm clear it.
	 */
	public NotificationDialog notificationDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_event_details, container, false);

		screenshot = view.findViewById(R.id.eventDetailsScreenshot);
		title = view.findViewById(R.id.eventDetailsTitle);
		actionsList = view.findViewById(R.id.epgContentDetailsActions);
		description = view.findViewById(R.id.itemInfoDescription);

		Resources res = getResources();
		int div = res.getDimensionPixelOffset(R.dimen.epg_content_actions_horizontal_spacing);
		// Adds horizontal spacing between the action buttons, with no drawable.
		RecyclerItemDivider visibleDivider = new RecyclerItemDivider(RecyclerView.HORIZONTAL, div, null);
		actionsList.addItemDecoration(visibleDivider);

		infoController = new PlayableItemInfoController(view, false);
		infoController.detailsEnabled = true;
		infoController.shownIn = PlayableItemInfoController.ShownIn.EPG_DETAILS;

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// onResume() and onPause() use menuAdapter without a null check, so they must run after onCreate() and
		// before onDestroy().
		menuAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());
		// RecyclerView requires stable ids to be set before the adapter is attached, which
		// onResume does later.
		menuAdapter.setHasStableIds(true);

		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		menuAdapter = null;
	}

	/**
	 * One shared instance, so removeCallbacks(refreshTask) can cancel a pending post before a new
	 * one is queued, keeping at most one refresh pending.
	 */
	public final Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			refreshMenuItems();
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered with the same observer instance that onPause() removes.
		TVBoxApplication.instance.reminders.observeForever(observer);
		TVBoxApplication.instance.npvrs.observeForever(observer);

		if(description != null)
			TextViewCompat.setLineHeight(description, getResources().getDimensionPixelOffset(R.dimen.event_details_description_line_height));

		// The adapter and its click listener are attached here and detached again in onPause.
		actionsList.setAdapter(menuAdapter);
		menuAdapter.menuClickListener = this;

		// Reset first so that missing arguments leave epgData null instead of holding a previous event.
		epgData = null;
		if(getArguments() != null)
			epgData = EventDetailsFragmentArgs.fromBundle(getArguments()).getEpgData();
		infoController.updateInfo(new PlayableItemDataModel(epgData), PlayableItemInfoController.UiStatus.FULL, Long.MIN_VALUE);

		// The refresh is posted rather than run directly, so it runs after onResume returns.
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);

		// Runs on every resume, so a locked event prompts again each time the screen comes back.
		checkContentLock();
	}

	@Override
	public void onPause()
	{
		TVBoxApplication.instance.reminders.removeObserver(observer);
		TVBoxApplication.instance.npvrs.removeObserver(observer);
		actionsList.setAdapter(null);
		menuAdapter.menuClickListener = null;

		// Stops any pending Picasso load into the screenshot view.
		if(screenshot != null)
			Picasso.get().cancelRequest(screenshot);

		// Drops a queued refresh so it cannot run after onPause().
		handler.removeCallbacks(refreshTask);

		super.onPause();
	}

	@Override
	public void onMenuClick(MenuItemDataModel item)
	{
		if(epgData == null)
			return;

		// Actions are identified by their title string resource.
		int i = item.titleRes;

		ChannelDataModel channel = TVBoxApplication.instance.findChannel(epgData.channelId);
		// Every action, unlock included, needs the channel to be found; otherwise the click is
		// ignored.
		if(channel == null)
			return;

		// Demo users get the demo dialog in place of the three playback actions only; reminders,
		// recordings and search still run.
		if(TVBoxApplication.instance.isDemoUser()
				&& (i == R.string.action_watch || i == R.string.action_watch_from_start
				|| i == R.string.action_continue_watching))
		{
			Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
			return;
		}

		if(i == R.string.action_watch || i == R.string.action_continue_watching)
		{
			// While the event is airing, the live channel is played with false; otherwise the
			// event itself is played with true. For example, an event from 20:00 to 21:00 opened
			// at 20:30 plays the channel.
			if(DateUtils.isInRange(System.currentTimeMillis(), epgData.startTime, epgData.endTime))
				TVBoxApplication.instance.resumeFromBookmark(new PlayableItemDataModel(channel), false);
			else
				TVBoxApplication.instance.resumeFromBookmark(new PlayableItemDataModel(epgData), true);

			openPlayer();
		}
		else if(i == R.string.action_watch_from_start)
		{
			// Watch from start always plays the event with false, whether or not it is airing.
			TVBoxApplication.instance.resumeFromBookmark(new PlayableItemDataModel(epgData), false);

			openPlayer();
		}
		else if(i == R.string.action_add_reminder)
		{
			// If notifications for reminders are off, only the enable prompt appears and no
			// reminder is added.
			if(!NotificationUtils.isNotificationEnabled(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL))
			{
				NotificationUtils.showNotificationsEnableDialog();
				return;
			}

			TVBoxApplication.instance.addReminder(epgData.channelId, epgData.id);
		}
		else if(i == R.string.action_rm_reminder)
		{
			// The reminder is looked up by channel and event id and deleted by its name; nothing
			// happens if none exists.
			ReminderDataModel reminder = TVBoxApplication.instance.findReminder(epgData.channelId, epgData.id);

			if(reminder != null)
				TVBoxApplication.instance.deleteReminder(reminder.name);
		}
		else if(i == R.string.action_show_similar)
		{
			String query = epgData.metadata.getSearchTerm();

			// A null or empty search term leaves the user on this screen.
			if(!TextUtils.isEmpty(query))
			{
				NoInputSearchFragmentArgs.Builder argsBuilder = new NoInputSearchFragmentArgs.Builder();
				argsBuilder.setSearchQuery(query);

				Navigation.findNavController(getView())
						.navigate(R.id.noInputSearchFragment, new NoInputSearchFragmentArgs(argsBuilder.arguments).toBundle(), null);
			}
		}
		else if(i == R.string.action_record)
		{
			// The menu is rebuilt before the request is sent; the npvrs observer queues a further
			// refresh when that data changes.
			refreshMenuItems();

			//noinspection ConstantConditions
			TVBoxApplication.instance.setNpvr(epgData.channelId, epgData.id);
		}
		else if(i == R.string.action_delete)
		{
			refreshMenuItems();

			//noinspection ConstantConditions
			TVBoxApplication.instance.deleteNpvr(epgData.channelId, epgData.id);
		}
		else
		if(i == R.string.action_unlock)
			checkContentLock();
	}

	public void openPlayer()
	{
		EventDetailsFragmentDirections.ActionEventDetailsFragmentToPlayerFragment action =
				new EventDetailsFragmentDirections.ActionEventDetailsFragmentToPlayerFragment(0);
		action.args.put("rotateToExit", Boolean.TRUE);
		// requireView throws if the fragment has no view, unlike the getView calls used elsewhere.
		Navigation.findNavController(requireView()).navigate(action);
	}

	/**
	 * The emitted value is ignored; any change to reminders or npvrs only requeues the menu
	 * refresh.
	 */
	public final Observer<Object> observer = value ->
	{
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);
	};

	public void refreshMenuItems()
	{
		// The items depend on the current epgData and on isAccessRestricted(), so each refresh
		// reflects the current access state.
		ArrayList<MenuItemDataModel> menuItems = EpgUtils.buildEpgMenuItems(epgData,
				TVBoxApplication.instance.isAccessRestricted());
		menuAdapter.submitList(menuItems);
	}

	@Override
	public void onDismiss()
	{
		// Clearing the reference lets a later checkContentLock track a fresh dialog.
		notificationDialog = null;
	}

	@Override
	public void onConfirm()
	{
		notificationDialog = null;
		// After the temporary unlock, the menu is queued for a rebuild with the current access
		// state.
		TVBoxApplication.instance.contentAccessControl.unlockTemporarily();
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);
	}

	public void checkContentLock()
	{
		ContentAccessControl.LockStatus lockStatus = TVBoxApplication.instance.contentAccessControl
				.getLockStatus(new PlayableItemDataModel(epgData));

		// UNKNOWN is handled like UNLOCKED, so no dialog is shown for it.
		if(lockStatus == ContentAccessControl.LockStatus.UNLOCKED
				|| lockStatus == ContentAccessControl.LockStatus.UNKNOWN)
			return;

		if(lockStatus == ContentAccessControl.LockStatus.NEEDS_PIN)
			notificationDialog = new ContentNeedsPin(TVBoxApplication.instance.profileManager.getActiveProfile().pin,
					CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());
		else if(lockStatus == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION)
			notificationDialog = new NeedsConfirmationDialog(CoreUtils.isTvDevice());

		if(notificationDialog == null)
			return;

		// This fragment receives the dialog's onConfirm or onDismiss. The dialog is shown through
		// the activity's fragment manager.
		notificationDialog.resultListener = this;
		notificationDialog.showDialog(getActivity().getSupportFragmentManager());
	}
}
