/*
 * Holds the process-wide state of a television client: the middleware client, the player, and the
 * channel, EPG, bookmark, reminder, recording and wishlist data that screens observe through
 * LiveData, all reachable through the static instance. The middleware client reports results to
 * PuzzlewareClientListener, which converts remote data into models and publishes them. onChannels
 * also prunes EPG state, rebuilds channel subscription overrides and may stop or restart playback.
 * startPlayback is the central playback path: it chooses live, timeshift or recording, builds
 * stream and DRM URLs, records the current item through setCurrentItem and hands over to the
 * player. onCreate must run before most methods, since it creates settings, profiles, access
 * control and the handlers, and methods that call LiveData.setValue must run on the main thread.
 */
package com.torteria.tvbox.core;

import app.util.CallbackDispatcher;

import app.dispatch.CallbackRunnable;

import app.callbacks.FilterPredicate;

import app.notifications.NotificationAlarmTask;

import tasks.ReconnectTask;

import com.torteria.tvbox.core.net.ConnectivityCheckTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.soloader.SoLoader;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torteria.tvbox.AppConfig;
import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.bookmarks.BookmarkEpgMonitor;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.PlayerGeoblockedDialog;
import com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.core.helper.OrientationHelper;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.mw.requests.AddReminderRequest;
import com.torteria.tvbox.core.mw.requests.AddWishlistItemRequest;
import com.torteria.tvbox.core.mw.requests.DelNpvrRequest;
import com.torteria.tvbox.core.mw.requests.DelReminderRequest;
import com.torteria.tvbox.core.mw.requests.ProductGroupsRequest;
import com.torteria.tvbox.core.mw.requests.ProductItemsRequest;
import com.torteria.tvbox.core.mw.requests.SetBookmarkRequest;
import com.torteria.tvbox.core.mw.requests.SetNpvrRequest;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;
import com.torteria.tvbox.core.net.FbAnalytics;
import com.torteria.tvbox.core.net.NetStateMon;
import com.torteria.tvbox.core.preschedNotifications.NotificationManager;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.main.dranoto.DranotoTileInject;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DeviceAuthDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.torteria.tvbox.models.TimeshiftDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.models.WishlistItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.models.TrackDataModel;
import com.torteria.tvbox.player.origin.StreamVx;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import mv.medianet.app.android.R;

import okhttp3.OkHttpClient;
import okhttp3.internal.connection.RealCall;

import retrofit2.Call;

/**
 * The constructor casts this to TVBoxApplication, so every concrete subclass must be that type or
 * construction fails with a ClassCastException; the inner helpers are all handed that typed
 * reference.
 */
@SuppressLint("StaticFieldLeak")
public abstract class CoreApplication
	extends Application
	implements Application.ActivityLifecycleCallbacks, NetStateMon.OnStateChangedListener, ProfileManager.Listener
{
	/**
	 * Republishes the music stream volume on volumeSubject whenever the volume-changed broadcast
	 * arrives. It is registered in the lifecycle observer's onStart and unregistered in onStop, so
	 * it only reports while the app is in the foreground; audioManager is null until the end of
	 * onCreate, hence the null guard.
	 */
	public class VolumeChangeReceiver
		extends BroadcastReceiver
	{
		public final TVBoxApplication application;

		public VolumeChangeReceiver(TVBoxApplication application)
		{
			this.application = application;
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) return;

			final AudioManager audioManager = application.audioManager;
			if (audioManager == null) return;

			// getStreamVolume returns the stream's volume index, between 0 and the stream maximum,
			// not a percentage; subscribers of volumeSubject receive that raw index.
			final Integer volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			application.volumeSubject.onNext(volume);
		}
	}

	/**
	 * Attached to ProcessLifecycleOwner in onCreate, so onStart and onStop fire when the app as a
	 * whole enters or leaves the foreground, not per activity. Each start undoes what the matching
	 * stop did to the stop timeout, network monitoring and the volume receiver.
	 */
	public class CoreActivityLifecycleObserver
		implements DefaultLifecycleObserver
	{
		public final TVBoxApplication app;

		public CoreActivityLifecycleObserver(TVBoxApplication app)
		{
			this.app = app;
		}

		@Override
		public final void onStart(LifecycleOwner owner)
		{
			final Handler handler = app.mainHandler;
			// Cancels the stop timeout queued by the last onStop, so coming back within its 60
			// seconds keeps stopTimeoutTask from running.
			if (handler != null) handler.removeCallbacks(app.stopTimeoutTask);

			app.lock.lock();
			try
			{
				// Advances cycle under the shared lock and keeps it within 0..4; for example 4
				// becomes 0. onCreate seeds it with a random value in the same range.
				app.cycle = (app.cycle + 1) % 5;
			}
			finally
			{
				app.lock.unlock();
			}

			// Restart network state monitoring
			final NetStateMon monitor = app.netStateMonitor;
			// Resetting to UNKNOWN and cancelling the in-flight probe and the queued check first
			// means no result from before the app went to the background is reported as the
			// current state.
			monitor.updateState(NetStateMon.State.UNKNOWN, null);
			final RealCall pendingCall = monitor.activeCall;
			if (pendingCall != null)
			{
				pendingCall.cancel();
				monitor.activeCall = null;
			}
			final Handler monitorHandler = monitor.handler;
			final ConnectivityCheckTask checkTask = monitor.reconnectTask;
			monitorHandler.removeCallbacks(checkTask);
			// With no probe URL configured, monitoring is not restarted: no default-network
			// callback is registered here and the state stays UNKNOWN.
			if (!TextUtils.isEmpty(monitor.probeUrl))
			{
				final ConnectivityManager manager = monitor.connectivityManager;
				if (manager != null) manager.registerDefaultNetworkCallback(monitor.networkCallback);
				monitorHandler.post(checkTask);
			}

			app.foregrounded = true;
			app.puzzleware.setHyperactive(true);

			// Paired with the unregister in onStop; unregisterReceiver throws
			// IllegalArgumentException for a receiver that is not registered, so these two calls
			// must stay balanced.
			app.appContext.registerReceiver(app.volumeChangeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
		}

		@Override
		public final void onStop(LifecycleOwner owner)
		{
			final Handler handler = app.mainHandler;
			if (handler != null)
			{
				handler.removeCallbacks(app.stopTimeoutTask);
				// Restarts the 60-second stop timeout; onStart and any middleware state change
				// remove it again.
				app.mainHandler.postDelayed(app.stopTimeoutTask, 60 * 1000L);
			}

			app.inForeground = false;

			// Stop network state monitoring
			final NetStateMon monitor = app.netStateMonitor;
			monitor.updateState(NetStateMon.State.UNKNOWN, null);
			final RealCall pendingCall = monitor.activeCall;
			if (pendingCall != null)
			{
				pendingCall.cancel();
				monitor.activeCall = null;
			}
			// Reverses the start sequence: the probe is cancelled, the queued check removed and
			// the monitor's own network callback unregistered. The application's networkCallback
			// registered in onCreate stays active.
			monitor.handler.removeCallbacks(monitor.reconnectTask);
			final ConnectivityManager manager = monitor.connectivityManager;
			if (manager != null) manager.unregisterNetworkCallback(monitor.networkCallback);

			app.foregrounded = false;

			app.appContext.unregisterReceiver(app.volumeChangeReceiver);
		}
	}

	/**
	 * Callback target for the middleware client. Each callback converts remote data with toModel
	 * and publishes the result with setValue, so calls must arrive on the main thread. Full-list
	 * callbacks replace the published list; delete callbacks publish a fresh copy after removing
	 * the match, while add callbacks append to the list already held and set that same instance
	 * again.
	 */
	public class PuzzlewareClientListener
		implements PuzzlewareMW.MwStatusListener
	{
		public final TVBoxApplication app;

		public PuzzlewareClientListener(TVBoxApplication app)
		{
			this.app = app;
		}

		@Override
		public final void onReminderDeletedStatus(String name)
		{
			if (!TextUtils.isEmpty(name))
			{
				final MutableLiveData remindersLive = app.reminders;
				List reminders = (List) remindersLive.getValue();
				if (reminders == null) reminders = new ArrayList<>();

				for (int i = 0; i < reminders.size(); ++i)
				{
					if (((ReminderDataModel) reminders.get(i)).name.equals(name))
					{
						reminders.remove(i);

						ArrayList remindersUpdated = new ArrayList<>(reminders.size());
						remindersUpdated.addAll(reminders);

						remindersLive.setValue(remindersUpdated);

						return;
					}
				}
			}
		}

		/**
		 * Ignores an item whose stableId is already in the list, so repeated add notifications
		 * create no duplicates; with no list held yet, a new list is started.
		 */
		@Override
		public final void onWishlistItemAdded(RemoteAPI.PuzzlewareWishlistItemData wishlistItem)
		{
			final MutableLiveData wishlistLive = app.wishlist;
			List wishlist = (List) wishlistLive.getValue();
			if (wishlist == null) wishlist = new ArrayList<>();

			final WishlistItemDataModel wishlistItemModel = wishlistItem.toModel();

			for (WishlistItemDataModel wishlistModel : (List<WishlistItemDataModel>) wishlist)
			{
				if (wishlistModel.stableId == wishlistItemModel.stableId) return;
			}

			wishlist.add(wishlistItemModel);

			wishlistLive.setValue(wishlist);
		}

		/**
		 * A null list from the client publishes an empty list, so observers never receive null
		 * from this path.
		 */
		@Override
		public final void onWishlist(List wishlist)
		{
			ArrayList wishlistItems = new ArrayList<>();

			if (wishlist != null)
			{
				for (RemoteAPI.PuzzlewareWishlistItemData wishlistItem : (List<RemoteAPI.PuzzlewareWishlistItemData>) wishlist)
				{
					wishlistItems.add(wishlistItem.toModel());
				}
			}

			app.wishlist.setValue(wishlistItems);
		}

		/**
		 * Publishes an empty DeviceAuthDataModel when the client holds no response, so deviceAuth
		 * always gets a non-null value from here.
		 */
		@Override
		public final void onDeviceAuthStatus()
		{
			final RemoteAPI.PuzzlewareDeviceAuthResp resp = app.puzzleware.deviceAuthResp;
			if (resp == null)
			{
				app.deviceAuth.setValue(new DeviceAuthDataModel());
			}
			else
			{
				app.deviceAuth.setValue(resp.toModel());
			}
		}

		/**
		 * Both a null response and a response with null items publish an empty recording list.
		 */
		@Override
		public final void onNpvr(RemoteAPI.PuzzlewareNpvrResp npvr)
		{
			final ArrayList npvrModels = new ArrayList<>();

			if (npvr != null)
			{
				final List<RemoteAPI.PuzzlewareNpvrData> items = npvr.items;
				if (items != null)
				{
					for (RemoteAPI.PuzzlewareNpvrData item : items)
					{
						npvrModels.add(item.toModel());
					}
				}
			}

			app.npvrs.setValue(npvrModels);
		}

		/**
		 * Resyncs profiles without avatars, so selectedProfileData keeps its current value.
		 */
		@Override
		public final void onProfilesChanged()
		{
			syncProfiles(app, false);
		}

		@Override
		public final void onBookmarks(List bookmarks)
		{
			ArrayList bookmarksList = new ArrayList<>();
			if (bookmarks != null)
			{
				for (RemoteAPI.PuzzlewareBookmarkData bookmark : (List<RemoteAPI.PuzzlewareBookmarkData>) bookmarks)
				{
					bookmarksList.add(bookmark.toModel());
				}
			}

			app.bookmarks.setValue(bookmarksList);
		}

		@Override
		public final void onReminders(List reminders)
		{
			ArrayList remindersList = new ArrayList<>();
			if (reminders != null)
			{
				for (RemoteAPI.PuzzlewareReminderData reminder : (List<RemoteAPI.PuzzlewareReminderData>) reminders)
				{
					remindersList.add(reminder.toModel());
				}
			}

			app.reminders.setValue(remindersList);
		}

		@Override
		public final void onReminderAdd(RemoteAPI.PuzzlewareReminderData reminder)
		{
			final MutableLiveData remindersLive = app.reminders;
			List reminders = (List) remindersLive.getValue();
			if (reminders == null) reminders = new ArrayList<>();

			final ReminderDataModel reminderModel = reminder.toModel();

			for (ReminderDataModel model : (List<ReminderDataModel>) reminders)
			{
				if (model.name.equals(reminderModel.name)) return;
			}

			reminders.add(reminderModel);

			remindersLive.setValue(reminders);
		}

		/**
		 * Converts the loaded items and hands them to the notification manager on its own executor
		 * rather than processing them on the calling thread.
		 */
		@Override
		public final void onListLoaded(List list)
		{
			final ArrayList listModel = new ArrayList<>();

			if (list != null)
			{
				for (RemoteAPI.PuzzlewareNotificationItem item : (List<RemoteAPI.PuzzlewareNotificationItem>) list)
				{
					listModel.add(item.toModel());
				}
			}

			final NotificationManager manager = app.notificationManager;
			manager.executor.execute(new CallbackRunnable(10, manager, listModel));
		}

		/**
		 * intStatus is compared with each item's stableId; only the first match is removed and a
		 * new list published, and no match leaves the value untouched.
		 */
		@Override
		public final void onWishlistItemDeleted(int intStatus)
		{
			final MutableLiveData wishlistLive = app.wishlist;
			List wishlist = (List) wishlistLive.getValue();
			if (wishlist == null) wishlist = new ArrayList<>();

			for (int i = 0; i < wishlist.size(); ++i)
			{
				if (((WishlistItemDataModel) wishlist.get(i)).stableId == intStatus)
				{
					wishlist.remove(i);

					ArrayList wishlistUpdated = new ArrayList<>(wishlist.size());
					wishlistUpdated.addAll(wishlist);

					wishlistLive.setValue(wishlistUpdated);

					break;
				}
			}
		}

		/**
		 * If the loaded channel is the one playing, the bookmark monitor is refreshed first.
		 * Pinned results only update currentEpgPair or lastEpgPair when that pair already names
		 * the channel: pinned EPG for channel 7 while currentEpgPair is (7, null) makes it (7,
		 * list), but if neither pair names 7 the list is dropped. Unpinned results go to epgCache,
		 * and epgLoaded emits the channel id in every case.
		 */
		@Override
		public final void onEpg(long channelId, boolean pinned, List epg)
		{
			final PlayableItemDataModel currentItem = app.currentItem;
			if ((currentItem != null) &&
				currentItem.hasChannelOrEpg() &&
				(app.currentItem.getItemId() == channelId))
			{
				app.bookmarkEpgMonitor.refresh();
			}

			ArrayList epgList = new ArrayList<>();
			if ((epg != null) && !epg.isEmpty())
			{
				for (RemoteAPI.PuzzlewareEpgData event : (List<RemoteAPI.PuzzlewareEpgData>) epg)
				{
					epgList.add(event.toModel());
				}
			}

			if (pinned)
			{
				if ((Long) app.currentEpgPair.first == channelId) app.currentEpgPair = new Pair<>(channelId, epgList);
				if ((Long) app.lastEpgPair.first == channelId) app.lastEpgPair = new Pair<>(channelId, epgList);
			}
			else
			{
				app.epgCache.put(channelId, epgList);
			}

			app.epgLoaded.setValue(channelId);
		}

		/**
		 * Publishes the state before anything else, then cancels the stop timeout. In an active
		 * state profiles are rebuilt with avatars and, on non-TV devices whose customer has no
		 * registered token, an FCM token is requested for tokenListener. Returning to IDLE clears
		 * session data, the active profile, the player and its auth token.
		 */
		@Override
		public final void onStateChanged(MwClientState state)
		{
			app.clientState.setValue(state);

			final Handler handler = app.mainHandler;
			if (handler != null) handler.removeCallbacks(app.stopTimeoutTask);

			if (MwUtils.isActiveState((MwClientState) app.clientState.getValue()))
			{
				syncProfiles(app, true);

				if (!CoreUtils.isTvDevice() && !app.settings.isFcmTokenRegisteredFor(app.getCustomerId()))
				{
					// FirebaseApp.getApps is empty when initialization failed in onCreate, and
					// FirebaseMessaging.getInstance would then throw, so the token request is
					// skipped.
					if (!FirebaseApp.getApps(app).isEmpty())
					{
						FirebaseMessaging.getInstance().getToken().addOnCompleteListener(app.tokenListener);
					}
				}
			}
			else if (state == MwClientState.IDLE)
			{
				app.resetData(true);

				app.profileManager.setActiveProfile(null);

				app.player.releasePlayer(false);
				app.player.clearAuthToken();
			}
		}

		/**
		 * Order matters here: genres are published first, then the new channel list is built and
		 * compared with the still-published old list to drop EPG of removed channels, to decide
		 * whether the current playback stops or restarts, and to rebuild channel subscription
		 * overrides; only then are channels published and the filtered lists refreshed.
		 */
		@Override
		public final void onChannels(List genres, List channels)
		{
			Log.w("TVBoxCore", "Channel list loaded...");

			ArrayList genresList = new ArrayList<>();
			if (genres != null)
			{
				for (RemoteAPI.PuzzlewareGenreData genre : (List<RemoteAPI.PuzzlewareGenreData>) genres)
				{
					genresList.add(genre.toModel());
				}
			}
			app.genres.setValue(genresList);

			ArrayList channelsList = new ArrayList<>();
			// lastFound keeps lastChannel only if its id is still in the new list; currentChannel
			// becomes the new model for the playing item's id.
			boolean lastFound = false;
			ChannelDataModel currentChannel = null;
			if (channels != null)
			{
				for (RemoteAPI.PuzzlewareChannelData channel : (List<RemoteAPI.PuzzlewareChannelData>) channels)
				{
					final ChannelDataModel model = channel.toModel();

					channelsList.add(model);
					if ((app.lastChannel != null) && (app.lastChannel.id == model.id)) lastFound = true;
					if ((app.currentItem != null) && (app.currentItem.getItemId() == model.id)) currentChannel = model;
				}
			}

			// Drop cached EPG of channels that are no longer in the list
			final MutableLiveData channelsLive = app.channels;
			final List oldChannels = (List) channelsLive.getValue();
			if (oldChannels != null)
			{
				ArrayList garbage = new ArrayList<>();
				oldLoop:
				for (ChannelDataModel oldChannel : (List<ChannelDataModel>) oldChannels)
				{
					for (ChannelDataModel newChannel : (ArrayList<ChannelDataModel>) channelsList)
					{
						if (oldChannel.id == newChannel.id) continue oldLoop;
					}
					garbage.add(oldChannel);
				}
				for (ChannelDataModel oldChannel : (ArrayList<ChannelDataModel>) garbage)
				{
					final long id = oldChannel.id;

					// A pair that named a removed channel resets to (-1, null), the same empty
					// marker the constructor uses.
					if ((Long) app.currentEpgPair.first == id) app.currentEpgPair = new Pair<>(-1L, null);
					if ((Long) app.lastEpgPair.first == id) app.lastEpgPair = new Pair<>(-1L, null);
					app.epgCache.remove(Long.valueOf(id));
				}
			}

			if (!lastFound) app.lastChannel = null;

			// Stop the playback of a channel that is missing or no longer subscribed
			if ((app.currentItem != null) && app.currentItem.hasChannelOrEpg() && ((currentChannel == null) || !currentChannel.subscribed))
			{
				app.stopCurrentPlayback();
				currentChannel = null;
			}

			if ((app.currentItem != null) && app.currentItem.hasChannelOrEpg() && (currentChannel != null))
			{
				// findChannel still reads the old published list, because channels is only set
				// further down; comparing its liveUrl with the new model detects a URL change for
				// the playing channel.
				final ChannelDataModel match = app.findChannel(currentChannel.id);

				// Restart the playback if the current channel changed its URL
				if ((match != null) && !match.liveUrl.equals(currentChannel.liveUrl))
				{
					CoreUtils.showSnackbarRes(R.string.notify_of_stream_restart_on_new_network);
					// An EPG item restarts at the player's position, or at playbackStart when the
					// player reports under 1 ms; a plain channel restarts live through
					// Long.MAX_VALUE. Demo users see the message but get no restart.
					if (app.currentItem.hasEpg())
					{
						long startTime = app.player.getCurrentPosition();
						if (startTime < 1L) startTime = app.playbackStart;
						if (!app.isDemoUser())
						{
							app.startPlayback(new PlayableItemDataModel(currentChannel), startTime);
						}
					}
					else if (!app.isDemoUser())
					{
						app.startPlayback(new PlayableItemDataModel(currentChannel), Long.MAX_VALUE);
					}
				}

				// archived marks the playing channel in the list, the same flag
				// refreshCurrentChannel maintains.
				currentChannel.archived = true;
			}

			// The list is sorted with LcnComparator before publishing, so observers receive
			// channels in that order.
			Collections.sort(channelsList, new ChannelDataModel.LcnComparator());

			final ContentAccessControl contentAccessControl = app.contentAccessControl;
			final SubscriptionOverride.ContentType type = SubscriptionOverride.ContentType.CHANNEL;
			// Overrides matched by FilterPredicate for the channel type are removed, then one
			// override per channel is put from its subscribed flag; put replaces any override
			// already stored under the same key.
			contentAccessControl.overrides.values().removeIf(new FilterPredicate(type, 1));
			for (ChannelDataModel channel : (ArrayList<ChannelDataModel>) channelsList)
			{
				if (channel == null) continue;

				final SubscriptionOverride override = new SubscriptionOverride(type, channel.id, channel.subscribed);
				app.contentAccessControl.overrides.put(override.getKey(), override);
			}

			// refreshFilteredLists reads channels.getValue, so the new list must be published
			// before it runs.
			channelsLive.setValue(channelsList);

			app.refreshFilteredLists();
		}

		/**
		 * Skips an entry whose id is already in the list; otherwise appends it and republishes the
		 * same list instance.
		 */
		@Override
		public final void onNpvrAdded(RemoteAPI.PuzzlewareNpvrPostResp npvr)
		{
			final MutableLiveData npvrsLive = app.npvrs;
			List npvrs = (List) npvrsLive.getValue();
			if (npvrs == null) npvrs = new ArrayList<>();

			final EpgDataModel npvrModel = npvr.npvr.toModel();

			for (NpvrDataModel npvrModelAdded : (List<NpvrDataModel>) npvrs)
			{
				if (npvrModelAdded.id == npvrModel.id) return;
			}

			npvrs.add(npvrModel);

			npvrsLive.setValue(npvrs);
		}

		/**
		 * Appends the new bookmark to the held list; when no list is held, setValue receives null.
		 */
		@Override
		public final void onBookmarkSet(RemoteAPI.PuzzlewareBookmarkData bookmark)
		{
			final MutableLiveData bookmarksLive = app.bookmarks;
			List bookmarks = (List) bookmarksLive.getValue();
			if (bookmarks != null) bookmarks.add(bookmark.toModel());

			bookmarksLive.setValue(bookmarks);
		}

		/**
		 * A recording is removed only when its id equals sessionId and its channel equals
		 * channelId; the first such entry goes and a new list is published.
		 */
		@Override
		public final void onNpvrDeleted(long channelId, long sessionId)
		{
			final MutableLiveData npvrsLive = app.npvrs;
			List npvrs = (List) npvrsLive.getValue();
			if (npvrs == null) npvrs = new ArrayList<>();

			for (int i = 0; i < npvrs.size(); ++i)
			{
				final EpgDataModel npvrProgram = (NpvrDataModel) npvrs.get(i);

				if ((npvrProgram.id == sessionId) && (npvrProgram.channelId == channelId))
				{
					npvrs.remove(i);

					ArrayList npvrsUpdated = new ArrayList<>(npvrs.size());
					npvrsUpdated.addAll(npvrs);

					npvrsLive.setValue(npvrsUpdated);

					break;
				}
			}
		}

		/**
		 * Each entry is converted as customer avatar data and the list is published to
		 * selectedProfileData, the same LiveData syncProfiles fills when it collects avatars.
		 */
		@Override
		public final void onNotifications(List notifications)
		{
			ArrayList notificationsList = new ArrayList<>();
			if (notifications != null)
			{
				for (RemoteAPI.PuzzlewareCustomerAvatarData avatar : (List<RemoteAPI.PuzzlewareCustomerAvatarData>) notifications)
				{
					notificationsList.add(avatar.toModel());
				}
			}

			app.profileManager.selectedProfileData.setValue(notificationsList);
		}
	}

	/**
	 * Static, so it holds no application object and reaches the notification manager through
	 * CoreApplication.instance, which the constructor sets.
	 */
	public static class NotificationAlarmReceiver
		extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			CoreApplication.instance.notificationManager.loadNotification(intent);
		}
	}

	/**
	 * Registered in onCreate for ACTION_LOCALE_CHANGED; reapplies the middleware language
	 * parameters, re-initialises date formats and recreates the reminder and generic notification
	 * channels.
	 */
	public class LocaleChangedReceiver
		extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()))
			{
				updateLocaleParams();

				DateUtils.initFormats(true);

				NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL, null);
				NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL, null);
			}
		}
	}

	/**
	 * Levels passed to onEpgVisibilityChanged: INVISIBLE and VISIBLE set a channel's EPG load
	 * priority, FOCUSED pins its EPG into lastEpgPair.
	 */
	public enum EpgVisibility
	{
		INVISIBLE,
		VISIBLE,
		FOCUSED
	}

	public class PlayerAuthProvider
	{
		public final TVBoxApplication application;

		public PlayerAuthProvider(TVBoxApplication application)
		{
			this.application = application;
		}
	}

	public class PlayerHttpClientBuilderProvider
	{
	}

	public class PlayerSettingsProvider
	{
		public final TVBoxApplication application;

		public PlayerSettingsProvider(TVBoxApplication application)
		{
			this.application = application;
		}
	}

	/**
	 * Set by the constructor and cleared at the end of onTerminate; static helpers and the static
	 * notification receiver read it, so they rely on running within that span.
	 */
	public static TVBoxApplication instance;
	/**
	 * Weak, so the application does not keep a finished activity alive; the lifecycle callbacks
	 * keep it on the last created or resumed activity.
	 */
	public WeakReference activityRef;
	public DranotoTileInject dranotoTileInject;
	public Context appContext = null;
	public Handler mainHandler = null;
	public ExecutorService executor = null;
	public PuzzlewareMW puzzleware = null;
	public TVBoxPlayer player = null;
	public StreamVx streamVx = null;
	public SpriteLoader spriteLoader = null;
	public String deviceId = null;
	public Stats stats = null;
	public boolean inForeground = false;
	public ContentAccessControl contentAccessControl = null;
	public final BookmarkEpgMonitor bookmarkEpgMonitor = new BookmarkEpgMonitor();
	public PlayableItemDataModel currentItem = null;
	/**
	 * Long.MAX_VALUE means live. Otherwise the start position handed to setCurrentItem, which for
	 * channel and EPG items is a wall-clock time in milliseconds; startPlayback compares it with a
	 * new position to avoid restarting the same playback.
	 */
	public long playbackStart = Long.MAX_VALUE;
	public ChannelDataModel lastChannel = null;
	/**
	 * System.nanoTime taken by setCurrentItem; saveBookmark bookmarks channel content only once
	 * more than 30 seconds have passed since then, and the monotonic clock keeps wall-clock
	 * changes out of that check.
	 */
	public long playStartNanos = 0L;
	/**
	 * Unpinned EPG lists keyed by channel id; Hashtable synchronizes each access. EPG lookups
	 * consult currentEpgPair and lastEpgPair before this cache.
	 */
	public final Hashtable epgCache = new Hashtable<>();
	public EncryptedSharedPreferences securePrefs = null;
	public PCSettings settings = null;
	public FbAnalytics analytics = null;
	/**
	 * Filled in onCreate; liveUrls holds, at each index, the no-auth URL of the mwUrls entry at
	 * the same index, or that MW URL itself when the no-auth entry is empty.
	 */
	public ArrayList liveUrls = null;
	public ArrayList mwUrls = null;
	public ProfileManager profileManager = null;
	public ConnectivityManager connectivityManager = null;
	public OrientationHelper orientationHelper = null;
	public NetStateMon netStateMonitor = null;
	public NotificationManager notificationManager = null;
	// Start of the current app session
	public long startTime;
	/**
	 * Starts at -1, is seeded with a random 0..4 in onCreate and advanced modulo 5 on each
	 * foreground start; read and written under lock.
	 */
	public int cycle;
	public boolean foregrounded;
	/**
	 * All ReconnectTask runnables are built in the constructor with distinct integer arguments;
	 * this class only posts them on mainHandler and removes them, and never runs them directly.
	 */
	public final ReconnectTask stopTimeoutTask;
	public final CoreActivityLifecycleObserver lifecycleObserver;
	public final PuzzlewareClientListener clientListener;
	public final ReconnectTask currentItemTask;
	public final ReconnectTask reloadTask;
	public final ReconnectTask releaseTask;
	public final ReconnectTask channelRefreshTask;
	public final ReconnectTask pendingTask;
	public final ReconnectTask epgRefreshTask;
	public final ReconnectTask idleCheckTask;
	public final ReconnectTask idleTimeoutTask;
	public final MutableLiveData clientState;
	public final MutableLiveData channels;
	public final MutableLiveData npvrs;
	/**
	 * (channelId, EPG list) pairs, with -1 and null meaning none. currentEpgPair follows the
	 * playing channel and lastEpgPair the focused EPG channel; findEpg and getBookmarkList try
	 * current, then last, then epgCache.
	 */
	public Pair currentEpgPair;
	public Pair lastEpgPair;
	public final MutableLiveData bookmarks;
	public final MutableLiveData genres;
	public final MutableLiveData filteredChannels;
	public final MutableLiveData filteredGenres;
	public final MutableLiveData recordings;
	public final MutableLiveData lockStatus;
	public final MutableLiveData busy;
	public final MutableLiveData mutedState;
	/** The player's track list (TrackDataModel) and video format, published by the player listener */
	public final MutableLiveData tracks = new MutableLiveData<>(new ArrayList());
	public final MutableLiveData videoFormat = new MutableLiveData<>();
	/** The player's state (Player.STATE_*) */
	public final MutableLiveData playerState = new MutableLiveData<>();
	public final MutableLiveData orientation;
	public final MutableLiveData netState;
	public final MutableLiveData pendingLive;
	public final PublishSubject eventSubject;
	public final MutableLiveData deviceAuth;
	public final MutableLiveData reminders;
	public final MutableLiveData wishlist;
	public final MutableLiveData epgLoaded;
	/**
	 * Filled in onCreate for all seven template types; types without a glow drawable map to null.
	 */
	public HashMap templateDrawables;
	/**
	 * Guards startTime and cycle; onTerminate sets it to null.
	 */
	public ReentrantLock lock;
	public final PublishSubject epgSelectSubject;
	public final MutableLiveData pendingProfileLive;
	public AudioManager audioManager;
	public final VolumeChangeReceiver volumeChangeReceiver;
	public final PublishSubject volumeSubject;
	public final PublishSubject focusSubject;
	public final PublishSubject epgSubject;
	public final ConnectivityManager.NetworkCallback networkCallback;
	public final CallbackDispatcher tokenListener;
	public final TVBoxPlayer.EventListener playerEventListener;
	public final AppConfig config;

	/**
	 * Builds only objects that need no Context: tasks, LiveData with their initial values,
	 * subjects and listeners. Context-dependent setup, including appContext, mainHandler and the
	 * system services, waits for onCreate.
	 */
	public CoreApplication(AppConfig config)
	{
		final Long noChannel = -1L;
		startTime = -1L;
		cycle = -1;
		foregrounded = false;
		final TVBoxApplication application = (TVBoxApplication) this;
		stopTimeoutTask = new ReconnectTask(application, 0);
		lifecycleObserver = new CoreActivityLifecycleObserver(application);
		clientListener = new PuzzlewareClientListener(application);
		currentItemTask = new ReconnectTask(application, 1);
		reloadTask = new ReconnectTask(application, 2);
		releaseTask = new ReconnectTask(application, 3);
		channelRefreshTask = new ReconnectTask(application, 4);
		pendingTask = new ReconnectTask(application, 5);
		epgRefreshTask = new ReconnectTask(application, 6);
		idleCheckTask = new ReconnectTask(application, 7);
		idleTimeoutTask = new ReconnectTask(application, 8);
		clientState = new MutableLiveData<>(MwClientState.IDLE);
		channels = new MutableLiveData<>(new ArrayList());
		npvrs = new MutableLiveData<>(new ArrayList());
		currentEpgPair = new Pair<>(noChannel, null);
		lastEpgPair = new Pair<>(noChannel, null);
		bookmarks = new MutableLiveData<>(new ArrayList());
		genres = new MutableLiveData<>(new ArrayList());
		filteredChannels = new MutableLiveData<>(new ArrayList());
		filteredGenres = new MutableLiveData<>(new ArrayList());
		recordings = new MutableLiveData<>(new ArrayList());
		lockStatus = new MutableLiveData<>(ContentAccessControl.LockStatus.UNKNOWN);
		busy = new MutableLiveData<>(Boolean.FALSE);
		mutedState = new MutableLiveData<>();
		orientation = new MutableLiveData<>();
		netState = new MutableLiveData<>();
		pendingLive = new MutableLiveData<>(null);
		eventSubject = PublishSubject.create();
		deviceAuth = new MutableLiveData<>();
		reminders = new MutableLiveData<>();
		wishlist = new MutableLiveData<>();
		epgLoaded = new MutableLiveData<>();
		templateDrawables = new HashMap<>();
		lock = new ReentrantLock();
		epgSelectSubject = PublishSubject.create();
		pendingProfileLive = new MutableLiveData<>();
		audioManager = null;
		volumeChangeReceiver = new VolumeChangeReceiver(application);
		volumeSubject = PublishSubject.create();
		focusSubject = PublishSubject.create();
		epgSubject = PublishSubject.create();
		// Registered for the default network in onCreate. On a new network it binds the whole
		// process to it, so later sockets use that network, asks the middleware to refresh genres
		// at once, and makes the player re-measure bandwidth and reapply its resolution limit for
		// the current view size.
		networkCallback = new ConnectivityManager.NetworkCallback()
		{
			@Override
			public final void onAvailable(final @Nullable Network network) {
				Log.d("TVBoxCore", "New network: " + (network == null ? "???" : network.toString()));
				if (network == null) return;
				application.connectivityManager.bindProcessToNetwork(network);
				final PuzzlewareMW puzzleware = application.puzzleware;
				if (puzzleware != null) {
					Log.d("TVBoxCore", "Device network changed, refresh");
					puzzleware.scheduleGenresRefresh(0, true);
				}
				final TVBoxPlayer player = application.player;
				if (player != null) {
					player.needsBandwidthInit = true;
					final View playerView = player.playerView;
					if (playerView != null) player.applyResolutionLimit(playerView.getWidth(), player.playerView.getHeight());
				}
			}

			@Override
			public final void onLost(final @Nullable Network network) {
				Log.d("TVBoxCore", "Lost network: " + (network == null ? "???" : network.toString()));
			}
		};
		tokenListener = new CallbackDispatcher(application, 23);
		playerEventListener = new TVBoxPlayer.EventListener()
		{
			@Override
			public final void onReady() {
			}

			@Override
			public final void onUnsupportedTracks() {
				final Context context = application.getCurrentActivity();
				if (context != null) CoreUtils.showSnackbar(0, context.getString(R.string.notify_of_player_unsupported_track));
			}

			@Override
			public final void onLowerQualityAvailable(boolean isDecodingPossible) {
			}

			@Override
			public final void onPlaybackEnded() {
				application.stopCurrentPlayback();
			}

			// Track ids are the current item's stableId plus the group index, so ids differ
			// between items: with stableId 1000 and three groups the tracks get 1000, 1001 and
			// 1002 and the reset entry 1003. Video groups are never marked selected in this list.
			@Override
			public final void onTracksChanged(@NonNull Tracks newTracks) {
				final PlayableItemDataModel currentItem = application.currentItem;
				long idOffset = currentItem != null ? currentItem.getStableId() : 0;

				final List<TrackDataModel> trackList = new ArrayList<>();
				boolean isSubtitleActive = false;
				ImmutableList<Tracks.Group> groups = newTracks.getGroups();
				for (int gIdx = 0; gIdx < groups.size(); gIdx++) {
					final Tracks.Group g = groups.get(gIdx);
					final TrackGroup tg = g.getMediaTrackGroup();
					final TrackDataModel t = new TrackDataModel(tg, idOffset + gIdx);
					if (t.getType() != TrackDataModel.Type.VIDEO && g.isSelected()) t.setSelected(true);
					trackList.add(t);
					if (t.getType() == TrackDataModel.Type.SUBTITLES && t.selected) isSubtitleActive = true;
				}

				// Last item is to be used to reset subtitle track
				if (groups.size() > 0) {
					// Has no track group and is selected only when no subtitle group is. An empty
					// group list gets no reset entry, so the observers receive an empty list.
					TrackDataModel t = new TrackDataModel(null, idOffset + groups.size());
					t.setSelected(!isSubtitleActive);
					trackList.add(t);
				}

				application.tracks.setValue(trackList);
			}

			@Override
			public final void onVideoFormatChanged(Format format) {
				application.videoFormat.setValue(format);
			}

			@Override
			public final void onError(final boolean isFatal, final boolean isDrmFailure, final boolean isBehindLiveWindow, final TVBoxPlayer.PlayerError type) {

				// Player errors are reported to stats with the active profile and whichever of
				// channel, VOD or trailer id applies; the others stay -1. Fatal errors stop
				// playback before any dialog or snackbar, and a dialog is shown only when no
				// dialog of its class is already in the fragment manager, so repeated errors do
				// not stack dialogs.
				final Stats stats = application.stats;
				if (stats != null){
					final ProfileDataModel profile = application.profileManager.getActiveProfile();

					final int profileSortOrder = profile.sortOrder;
					long channelId = -1;
					long vodId = -1;
					long trailerId = -1;
					boolean isStartover = false;

					if (application.currentItem != null){
						if (application.currentItem.hasPlayableContent()){
							final ChannelDataModel currentChannel = application.getChannelOf(application.currentItem);

							// A playbackStart other than Long.MAX_VALUE marks startover playback.
							isStartover = application.playbackStart != Long.MAX_VALUE;
							channelId = currentChannel.id;
						} else if (application.currentItem.hasVodItem()){
							vodId = application.currentItem.vodItem.getId();
						} else if (application.currentItem.hasTrailer()){
							trailerId = application.currentItem.trailer.getId();
						}
					}

					application.stats.track(
						new StatsMessages.PlayerErrorMessage(
							BaseAppConfig.getDeviceType(),
							"8.04.0",
							profileSortOrder,
							profile.profileId,
							isFatal,
							type.code,
							isBehindLiveWindow,
							channelId,
							vodId,
							trailerId,
							isStartover
						)
					);
				}

				if (isFatal) application.stopCurrentPlayback();

				final Context validContext = application.getCurrentActivity();
				if (isFatal) {
					if (validContext == null) {
						// We can't show anything to the user
						// NOP
					} else if (type == TVBoxPlayer.PlayerError.BLOCKED) {
						if (validContext instanceof FragmentActivity) {
							final FragmentManager fm = ((FragmentActivity)validContext).getSupportFragmentManager();
							final NotificationDialog d = new PlayerGeoblockedDialog();
							if (d.findDialogFragment(fm, PlayerGeoblockedDialog.class) == null) d.showDialog(fm);
						}
					} else if (type == TVBoxPlayer.PlayerError.NO_LICENSE || type == TVBoxPlayer.PlayerError.NO_LICENSE_RENEWAL) {
						final Activity activity = application.getCurrentActivity();
						if (activity instanceof FragmentActivity) {
							final FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
							final NotificationDialog d = new PlayerSessionLimitDialog();
							if (d.findDialogFragment(fm, PlayerSessionLimitDialog.class) == null) d.showDialog(fm);
						}
					} else {
						// Unknown error, so just show generic "something bad happened"
						CoreUtils.showSnackbar(0, validContext.getString(R.string.notify_of_player_failed));
					}
				} else if (isDrmFailure && validContext != null) {
					CoreUtils.showSnackbar(0, validContext.getString(R.string.notify_of_drm_failed));
				}
			}
		};
		// instance is set here, before onCreate, so it is already non-null while the
		// Context-dependent fields are still null.
		instance = application;
		this.config = config;
		streamVx = new StreamVx();
	}

	/**
	 * Rebuilds the profile models from the client's raw profiles and publishes them. Avatars are
	 * collected only with withAvatars, deduplicated by id and skipping Integer.MAX_VALUE: avatar
	 * ids 3, 3, 5 give [3, 5]. When no profile carries the master flag, the first model is
	 * replaced by a copy flagged as master. The active profile is then rebound to the fresh model
	 * with the same profileId; if none matches it keeps the old object.
	 */
	public static void syncProfiles(TVBoxApplication application, boolean withAvatars)
	{
		ArrayList avatars = new ArrayList<>();
		ArrayList profiles = new ArrayList<>();
		final List profilesData = application.puzzleware.profiles;
		if ((profilesData != null) && (profilesData.size() > 0))
		{
			boolean masterFound = false;
			profileLoop:
			for (RemoteAPI.PuzzlewareCustomerProfileData data : (List<RemoteAPI.PuzzlewareCustomerProfileData>) profilesData)
			{
				if (data.masterFlag) masterFound = true;

				final ProfileDataModel profile = data.toModel();
				profiles.add(profile);

				if (withAvatars)
				{
					final AvatarDataModel avatar = profile.avatar;
					final int avatarId = avatar.id;
					if (avatarId != Integer.MAX_VALUE)
					{
						for (AvatarDataModel known : (ArrayList<AvatarDataModel>) avatars)
						{
							// continue moves to the next profile once the avatar id is known; the
							// profile itself has already been added by then.
							if (known.id == avatarId) continue profileLoop;
						}
						avatars.add(new AvatarDataModel(avatar));
					}
				}
			}

			if (!masterFound)
			{
				Log.w("TVBoxCore", "No master profile?!");

				// Promote the first profile to master
				final RemoteAPI.PuzzlewareCustomerProfileData data = (RemoteAPI.PuzzlewareCustomerProfileData) profilesData.get(0);
				final RemoteAPI.PuzzlewareCustomerAvatarData avatar = data.avatar;
				final ProfileDataModel master = new ProfileDataModel(data.id, true,
					(avatar == null) ? null : new AvatarDataModel(avatar.toModel()), data.age,
					data.name, data.pin, data.canBuy, data.creationDate, data.customerId, data.needsPinToLogin);
				// profiles was filled in the same order as profilesData, so index 0 in both is the
				// same profile.
				profiles.set(0, master);
			}
		}

		final ProfileManager manager = application.profileManager;
		manager.profilesData.setValue(profiles);
		if (manager.activeProfile != null)
		{
			for (ProfileDataModel profile : (ArrayList<ProfileDataModel>) profiles)
			{
				if (manager.activeProfile.profileId == profile.profileId)
				{
					manager.activeProfile = profile;
					break;
				}
			}
		}

		if (withAvatars) application.profileManager.selectedProfileData.setValue(avatars);
	}

	/**
	 * Reads the filtered channel list through the static instance. A channel is in the group when
	 * its tags contain groupId, when its lastUpdate equals groupId, or when groupId is 65535,
	 * which puts every channel in. Each result is a copy whose archived flag is true only for
	 * currentChannelId, so the published models stay unchanged.
	 */
	public static ArrayList getChannelsInGroup(long groupId, long currentChannelId)
	{
		final CoreApplication application = instance;

		ArrayList currentChannels = new ArrayList<>();

		final List allChannelsList = (List) application.filteredChannels.getValue();
		if ((allChannelsList != null) && !allChannelsList.isEmpty())
		{
			application.settings.getFavoriteChannels();
			for (ChannelDataModel channel : (List<ChannelDataModel>) allChannelsList)
			{
				boolean inGroup = channel.tags.contains(groupId);
				if (!inGroup) inGroup = (channel.lastUpdate == groupId) || (groupId == 65535L);

				if (inGroup)
				{
					ChannelDataModel current = new ChannelDataModel(channel);
					current.archived = currentChannelId == current.id;
					currentChannels.add(new ChannelDataModel(current));
				}
			}
		}

		return currentChannels;
	}

	/**
	 * Returns the player's duration, not its current position, and 0 when no player exists.
	 */
	public final long getPlayerPosition()
	{
		if (player != null)
		{
			return player.getDuration();
		}

		return 0L;
	}

	/**
	 * Precedence is EPG, recording, timeshift, then the programme airing now on the channel taken
	 * from loaded EPG; null when no loaded EPG covers the current time or the item has none of
	 * these.
	 */
	public final EpgDataModel getEpgFor(PlayableItemDataModel item)
	{
		if (item.hasEpg())
		{
			return item.epg;
		}
		else if (item.hasNpvr())
		{
			return item.npvr;
		}
		else if (item.hasTimeshift())
		{
			return item.timeshift;
		}
		else if (item.hasChannel())
		{
			return findEpgForChannel(item.channel, System.currentTimeMillis());
		}
		return null;
	}

	/**
	 * Integer.MIN_VALUE means no wishlist item for the group; groups are matched on their groupId
	 * string.
	 */
	public final int getWishlistIdByGroup(final String id)
	{
		final List wishlistItems = (List) wishlist.getValue();

		if (wishlistItems == null) return Integer.MIN_VALUE;

		for (WishlistItemDataModel wishlistItem : (List<WishlistItemDataModel>) wishlistItems)
		{
			final WishlistItemDataModel.WishlistGroupDataModel group = wishlistItem.groupItem;

			if ((group != null) && (group != null ? group.groupId : "").equals(id))
			{
				return wishlistItem.stableId;
			}
		}

		return Integer.MIN_VALUE;
	}

	/**
	 * Matches vodId against refId and providerId against rating; Integer.MIN_VALUE when nothing
	 * matches or no list is held.
	 */
	public final int getWishlistIdByVod(final VodItemDataModel vodItem)
	{
		final List wishlistItems = (List) wishlist.getValue();

		if (wishlistItems == null) return Integer.MIN_VALUE;

		for (WishlistItemDataModel wishlistItem : (List<WishlistItemDataModel>) wishlistItems)
		{
			final WishlistItemDataModel.WishlistVodItemDataModel wishlistVodItem = wishlistItem.vodItem;

			if ((wishlistVodItem != null) && (wishlistVodItem.vodId == vodItem.refId) && (wishlistVodItem.providerId == vodItem.rating))
			{
				return wishlistItem.stableId;
			}
		}

		return Integer.MIN_VALUE;
	}

	/**
	 * Never returns null: VOD, group and trailer metadata come first, then the metadata of the EPG
	 * from getEpgFor, and otherwise a new empty ItemMetadataData.
	 */
	public final ItemMetadataData getItemMetadata(PlayableItemDataModel item)
	{
		if (item.hasVodItem())
		{
			return item.vodItem.metadata;
		}
		if (item.hasGroup())
		{
			return item.group.metadata;
		}
		if (item.hasTrailer())
		{
			return item.trailer.metadata;
		}

		final EpgDataModel epg = getEpgFor(item);
		if (epg != null)
		{
			return epg.metadata;
		}

		return new ItemMetadataData();
	}

	public final boolean isDemoUser()
	{
		return (puzzleware != null) &&
			(puzzleware.userData != null) && puzzleware.userData.isDemo;
	}

	/**
	 * -1 when the client or its user data is missing; getFormattedDrmId clamps that to 0.
	 */
	public final long getCustomerId()
	{
		return (puzzleware == null) ||
			(puzzleware.userData == null) ? -1L : puzzleware.userData.customerId;
	}

	/**
	 * Matches a reminder whose epg id equals startTime and whose epg channel equals channelId;
	 * null when none matches or no list is held.
	 */
	public final ReminderDataModel findReminder(long channelId, long startTime)
	{
		final List reminders = (List) this.reminders.getValue();

		if (reminders == null) return null;

		for (ReminderDataModel reminder : (List<ReminderDataModel>) reminders)
		{
			if ((reminder.epg.id == startTime) && (reminder.epg.channelId == channelId))
			{
				return reminder;
			}
		}

		return null;
	}

	/**
	 * Only the 16:9 and 2:3 tile templates get a glow drawable; NONE, SCREEN_WIDE, ROW and any
	 * other type get null.
	 */
	public final Drawable getTemplateDrawable(GroupDataModel.TemplateType type)
	{
		Drawable drawable = null;
		if ((type != GroupDataModel.TemplateType.NONE) &&
			(type != GroupDataModel.TemplateType.SCREEN_WIDE) &&
			(type != GroupDataModel.TemplateType.ROW))
		{
			if ((type == GroupDataModel.TemplateType.MEDIUM_16_9) || (type == GroupDataModel.TemplateType.BIG_16_9))
				drawable = AppCompatResources.getDrawable(this.appContext, R.drawable.tile_glow_16_9);
			else if ((type == GroupDataModel.TemplateType.MEDIUM_2_3) || (type == GroupDataModel.TemplateType.BIG_2_3))
				drawable = AppCompatResources.getDrawable(this.appContext, R.drawable.tile_glow_2_3);
		}
		return drawable;
	}

	/**
	 * Uses the first non-empty format string from drm_user_id_format, or %d when there is none,
	 * with a negative customer id clamped to 0: with no formats, customer 42 yields 42 and a
	 * logged-out client yields 0.
	 */
	public final String getFormattedDrmId()
	{
		long id = getCustomerId();
		if (id < 0L) id = 0L;

		String formatString = null;
		TypedArray drmFormats = appContext.getResources().obtainTypedArray(R.array.drm_user_id_format);
		for (int i = 0; i < drmFormats.length(); ++i)
		{
			formatString = drmFormats.getString(i);
			if (!TextUtils.isEmpty(formatString)) break;
		}
		drmFormats.recycle();

		return String.format(TextUtils.isEmpty(formatString) ? "%d" : formatString, id);
	}

	public final boolean isAccessRestricted()
	{
		return !isDemoUser();
	}

	@SuppressWarnings("UnusedReturnValue")
	public final boolean isPlayerPlaying()
	{
		return (player != null) && (player.exoPlayer != null) && player.exoPlayer.isPlaying();
	}

	public final boolean hasCurrentItem()
	{
		return currentItem != null;
	}

	/**
	 * Only the first text renderer that has track groups decides, by whether its first group has a
	 * selection override; with no player, selector or mapped track info the answer is false.
	 */
	public final boolean hasSubtitleTrack()
	{
		if (player == null) return false;

		final MappingTrackSelector trackSelector = player.trackSelector;
		if ((trackSelector == null) ||
			(player.exoPlayer == null)) return false;

		final MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (trackInfo == null) return false;

		for (int i = 0; i < trackInfo.getRendererCount(); ++i)
		{
			final TrackGroupArray tracks = trackInfo.getTrackGroups(i);
			if ((player.exoPlayer.getRendererType(i) != C.TRACK_TYPE_TEXT) ||
				(tracks.length == 0)) continue;

			return player.trackSelector.getParameters().overrides.get(tracks.get(0)) != null;
		}

		return false;
	}

	/**
	 * Muting sets player volume to 0 and unmuting to 1; the player and mutedState are each touched
	 * only when their value differs, so observers get no repeated notifications.
	 */
	public final void setMuted(boolean muted)
	{
		if ((player != null) && (player.muted != muted))
		{
			player.muted = muted;
			if (player.exoPlayer != null) player.exoPlayer.setVolume(muted ? 0.0f : 1.0f);
		}

		if (!Objects.equals(this.mutedState.getValue(), muted))
		{
			this.mutedState.setValue(muted);
		}
	}

	/**
	 * Records where to resume: a live position of Long.MAX_VALUE is replaced by the current
	 * wall-clock time, so a later resume plays from the pause moment. The player is then paused
	 * without being released.
	 */
	public final void pausePlayback()
	{
		if (player == null) return;

		final long position = player.getCurrentPosition();
		playbackStart = (position == Long.MAX_VALUE) ? System.currentTimeMillis() : position;

		player.lastKnownLiveTime = System.currentTimeMillis();
		final Player exoPlayer = player.exoPlayer;
		if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
	}

	/**
	 * position is Long.MAX_VALUE for live, a wall-clock time in milliseconds for channel content
	 * and the start position for VOD. Channel content may be turned into a timeshift or recording
	 * item, gets its stream URL built from the channel templates and is not restarted when
	 * position and URLs match what is playing. VOD and trailers restart unless the same item is
	 * current. Each branch that starts the player releases the old one first and then schedules
	 * the idle timeout.
	 */
	public final void startPlayback(PlayableItemDataModel originalItem, long position)
	{
		PlayableItemDataModel item = originalItem;
		if (originalItem == null) return;

		if (originalItem.hasPlayableContent())
		{
			ChannelDataModel channel = getChannelOf(originalItem);
			final long currentTime = System.currentTimeMillis();
			// channel.index acts here as the length of the archive window in milliseconds.
			final long index = channel.index;

			// Positions outside the archive window or within the last 30 seconds play live
			if (originalItem.hasPlayableContent() && (position != Long.MAX_VALUE))
			{
				// Example with now = T and a one-hour window: T - 600000 is kept, T - 10000 is
				// within 30 seconds and becomes live, T - 7200000 lies outside the window and a
				// future time fails position <= now, so both of those become live as well.
				if ((position >= 0L) && (currentTime - position < index) && (position <= currentTime))
				{
					if (position > currentTime - 30 * 1000L) position = Long.MAX_VALUE;
				}
				else
				{
					position = Long.MAX_VALUE;
				}
			}

			final boolean live = (position == Long.MAX_VALUE);
			// A live request for an item that offers catch-up is replaced by its bare channel.
			if (live && originalItem.isCatchUpAvailable())
			{
				item = new PlayableItemDataModel(getChannelOf(originalItem));
			}

			if (item.hasChannelOrEpg() && !live)
			{
				EpgDataModel epgItem;
				if (item.hasEpg()) epgItem = item.epg;
				else if (item.hasTimeshift()) epgItem = item.timeshift;
				else epgItem = findEpgForChannel(channel, position);

				// A programme that started before the archive window counts as missing, so the
				// call logs and returns with nothing changed.
				if ((epgItem != null) && (epgItem.startTime < currentTime - index)) epgItem = null;

				if (epgItem == null)
				{
					Log.e("TVBoxCore", "Cannot seek without EPG!");

					return;
				}

				// Running programs are played as timeshift, finished ones as recordings
				item = (currentTime < epgItem.endTime) ?
					new PlayableItemDataModel(new TimeshiftDataModel(epgItem)) :
					new PlayableItemDataModel(new NpvrDataModel(epgItem));

				channel = getChannelOf(item);
			}

			// Defaults are the channel's catch-up template and live URL; the branches below
			// rewrite streamUrl for recordings and timeshift and leave the live URL otherwise.
			String catchupTemplate = channel.catchupUrl;
			String streamUrl = channel.liveUrl;
			if (item.hasNpvr())
			{
				final EpgDataModel npvrItem = item.npvr;
				if (TextUtils.isEmpty(catchupTemplate)) catchupTemplate = streamUrl;

				// A recording starting at S seconds and lasting 3600 seconds fills {{from}} and
				// {{to}} with the formatted times of S*1000 and (S+3600)*1000. The URL is built
				// only once more than 30 seconds have passed since the start and the programme
				// lasts at least 30 seconds, and the template must hold both placeholders;
				// otherwise streamUrl stays null.
				final long startSeconds = npvrItem.startTime / 1000L;
				final long durationSeconds = (npvrItem.endTime - npvrItem.startTime) / 1000L;

				streamUrl = null;
				if (!TextUtils.isEmpty(catchupTemplate) &&
					(System.currentTimeMillis() / 1000L - startSeconds > 30) && (durationSeconds >= 30))
				{
					if (catchupTemplate.contains("{{from}}") && catchupTemplate.contains("{{to}}"))
					{
						final String from = StreamVx.formatTimestamp(startSeconds * 1000L);
						final String to = StreamVx.formatTimestamp((startSeconds + durationSeconds) * 1000L);
						streamUrl = catchupTemplate.replace("{{from}}", from).replace("{{to}}", to);
					}

					if (TextUtils.isEmpty(streamUrl))
					{
						Log.e("TVBoxPlayer", "Do not know how to mangle!");

						streamUrl = null;
					}
				}
			}
			else if (item.hasTimeshift())
			{
				final EpgDataModel timeshiftItem = item.timeshift;
				// timeshiftUrl takes precedence over the catch-up template; with neither set, the
				// live URL is used as the template.
				if (!TextUtils.isEmpty(channel.timeshiftUrl)) catchupTemplate = channel.timeshiftUrl;
				if (!TextUtils.isEmpty(catchupTemplate)) streamUrl = catchupTemplate;

				final long startSeconds = timeshiftItem.startTime / 1000L;

				if (!TextUtils.isEmpty(streamUrl) && (System.currentTimeMillis() / 1000L - startSeconds > 30))
				{
					// When the template has no {{from}}, templated is null, parsing fails and the
					// catch leaves streamUrl null.
					final String templated = streamUrl.contains("{{from}}") ?
						streamUrl.replace("{{from}}", StreamVx.formatTimestamp(startSeconds * 1000L)) : null;
					try
					{
						// Timeshift streams are open-ended, so the end time is dropped
						final Uri uri = Uri.parse(templated);
						final Set<String> queryParameterNames = uri.getQueryParameterNames();
						// The query is rebuilt without timeEnd, matched ignoring case:
						// from=A&timeEnd=B&t=C becomes from=A&t=C. Uri returns one value per
						// parameter name, the first one.
						final Uri.Builder builder = uri.buildUpon().clearQuery();
						for (String param : queryParameterNames)
						{
							if ("timeEnd".equalsIgnoreCase(param)) continue;

							builder.appendQueryParameter(param, uri.getQueryParameter(param));
						}
						streamUrl = builder.build().toString();
					}
					catch (Exception e)
					{
						Log.e("TVBoxPlayer", "Cannot parse URL?! (" + e.getMessage() + ")");

						streamUrl = null;
					}

					if (TextUtils.isEmpty(streamUrl))
					{
						Log.e("TVBoxPlayer", "Do not know how to mangle!");

						streamUrl = null;
					}
				}
				else
				{
					streamUrl = null;
				}
			}

			// urlChanged compares with the channel of the item playing now; no current channel, or
			// any change in live, catch-up or DRM URL, forces a restart.
			final ChannelDataModel currentChannel = findChannel(getCurrentItemId());
			final String catchupUrl = channel.catchupUrl;
			final String drmUrl = channel.drmUrl;
			final boolean urlChanged = (currentChannel == null) ||
				!currentChannel.liveUrl.equals(streamUrl) ||
				!TextUtils.equals(currentChannel.catchupUrl, catchupUrl) ||
				!currentChannel.drmUrl.equals(drmUrl);

			// A matching start position with unchanged URLs only resumes a paused player; for
			// live, both sides are Long.MAX_VALUE.
			if ((playbackStart == position) && !urlChanged)
			{
				Log.d("TVBoxCore", "Not restarting the same playback");

				resumeIfPaused();
			}
			else
			{
				// clearPendingChannel and saveBookmark must run before setCurrentItem, since both
				// read the outgoing currentItem.
				clearPendingChannel();

				saveBookmark();

				final long channelId = channel.id;
				// When the new channel is not in currentEpgPair, the focused pair is reused if it
				// names the same channel; otherwise the pair starts empty and an EPG load is
				// queued.
				if ((Long) currentEpgPair.first != channelId)
				{
					if ((Long) this.lastEpgPair.first == channelId)
					{
						currentEpgPair = new Pair<>((Long) lastEpgPair.first, (List) lastEpgPair.second);
					}
					else
					{
						currentEpgPair = new Pair<>(channelId, null);

						puzzleware.queueEpgLoad(channelId, (int) channel.index);
					}
				}

				// Positions too close to now fall back to live
				if (item.hasChannelOrEpg())
				{
					if ((position == Long.MAX_VALUE) || (position < 0L) ||
						(position > System.currentTimeMillis() - 30 * 1000L))
					{
						if (item.hasEpg())
						{
							item = new PlayableItemDataModel(getChannelOf(item));
						}
						position = Long.MAX_VALUE;
					}
				}

				setCurrentItem(item, position);

				// The channel is remembered per profile under lastViewedChannel_ plus the profile
				// id, only for non-demo users with a valid profile and item, and only when it
				// differs from the stored value.
				if (!isDemoUser())
				{
					final int currentProfileId = profileManager.getActiveProfile().profileId;
					final long currentId = getCurrentItemId();
					if ((currentProfileId != Integer.MAX_VALUE) && (currentId != Long.MAX_VALUE) &&
						(currentId != settings.getLastViewedChannel(currentProfileId)))
					{
						if ((currentProfileId >= 0) && (currentProfileId != Integer.MAX_VALUE))
						{
							final String key = "lastViewedChannel_" + currentProfileId;
							final Long lastViewed = currentId;
							settings.storage.put(lastViewed, key);
						}
					}
				}

				player.releasePlayer(true);

				final String channelLanguage = settings.getChannelLanguage(true, channelId);
				final String language = LangUtils.currentLanguage(null);
				final String audioLanguage = settings.getAudioLanguage(true);
				final String subtitleLanguage = settings.getAudioLanguage(false);
				// LinkedHashSet keeps insertion order and drops duplicates: the per-channel
				// language first, then the candidates from app, audio and subtitle settings.
				final Set languageCandidates = new LinkedHashSet<>();
				if (!TextUtils.isEmpty(channelLanguage)) languageCandidates.add(channelLanguage);
				languageCandidates.addAll(LangUtils.languageCandidates(language, audioLanguage, subtitleLanguage, false));

				// The player expects an offset into the recording or timeshift: position 20:15 in
				// a programme starting at 20:00 becomes 900000 ms.
				if (item.hasNpvr())
				{
					position -= item.npvr.startTime;
				}
				else if (item.hasTimeshift())
				{
					position -= item.timeshift.startTime;
				}

				// Channel DRM URIs carry ch_id but no VOD parameters; a secondary DRM URI is built
				// only when the channel has a secondary URL.
				final Uri drmUri = buildStreamUri(drmUrl, channelId, -1, -1, VodItemDataModel.Type.NONE);
				final String secondaryDrmUrl = channel.secondaryDrmUrl;
				player.startPlayback(streamUrl, catchupUrl,
					drmUri,
					!TextUtils.isEmpty(secondaryDrmUrl) ?
						buildStreamUri(secondaryDrmUrl, channelId, -1, -1, VodItemDataModel.Type.NONE) : null,
					(String[]) languageCandidates.toArray(new String[0]),
					settings.getChannelLanguage(false, channelId),
					position,
					item.hasChannelOrEpg(),
					channel.sourceId
				);

				scheduleIdleTimeout();
			}
		}
		else if (originalItem.hasVodItem())
		{
			final VodItemDataModel vodItem = originalItem.vodItem;
			if (vodItem != null)
			{
				clearPendingChannel();

				saveBookmark();

				// Same stableId, slug and summary mean the VOD is already current;
				// clearPendingChannel and saveBookmark have already run when this returns early.
				if ((currentItem != null) && (originalItem.stableId == currentItem.stableId) &&
					vodItem.slug.equals(currentItem.vodItem.slug) && vodItem.summary.equals(currentItem.vodItem.summary))
				{
					Log.d("TVBoxCore", "Not restarting the same playback");

					return;
				}

				setCurrentItem(originalItem, position);

				player.releasePlayer(true);

				final Set languages = LangUtils.languageCandidates(
					LangUtils.currentLanguage(null),
					settings.getAudioLanguage(true), settings.getAudioLanguage(false),
					false
				);
				final Uri drmUri = buildStreamUri(null, -1L, vodItem.refId, vodItem.rating, vodItem.type);
				// The subtitle language preference is stored per VOD under vodItemSubtLanguage_
				// plus refId, empty when unset.
				final String subtitleLanguage = settings.storage.getString("vodItemSubtLanguage_" + (long) vodItem.refId, "");
				player.startPlayback(
					vodItem.slug, null,
					drmUri, null,
					(String[]) languages.toArray(new String[0]),
					subtitleLanguage,
					position,
					false,
					null
				);

				scheduleIdleTimeout();
			}
		}
		else if (originalItem.hasTrailer())
		{
			final TrailerDataModel trailerItem = originalItem.trailer;
			if (trailerItem != null)
			{
				clearPendingChannel();

				saveBookmark();

				if ((currentItem != null) && (originalItem.stableId == currentItem.stableId) &&
					trailerItem.title.equals(currentItem.trailer.title))
				{
					Log.d("TVBoxCore", "Not restarting the same playback");

					return;
				}

				// A trailer always starts at 0; its title is passed to the player as the stream
				// location, and an empty title leaves the item current without starting the
				// player.
				setCurrentItem(originalItem, 0L);

				if (!TextUtils.isEmpty(trailerItem.title))
				{
					player.releasePlayer(true);

					final Set languages = LangUtils.languageCandidates(
						LangUtils.currentLanguage(null),
						settings.getAudioLanguage(true), settings.getAudioLanguage(false),
						false
					);
					player.startPlayback(trailerItem.title, null,
						buildStreamUri(null, -1L, -1, -1, VodItemDataModel.Type.NONE), null,
						(String[]) languages.toArray(new String[0]),
						null,
						0L,
						false,
						null
					);

					scheduleIdleTimeout();
				}
			}
		}
		else
		{
			Log.w("TVBoxCore", "Which type is this?!");
		}
	}

	/**
	 * For EPG and recording items the start is the programme start, or with keepLive the programId
	 * of the latest TV bookmark for that channel and programme when Bookmarks.overlapsEpg reports
	 * false. VOD starts at 0 unless keepLive finds a bookmark for which isResumable reports false.
	 * Trailers start at 0 and any other item plays live.
	 */
	public final void resumeFromBookmark(PlayableItemDataModel item, boolean keepLive)
	{
		if (item == null) return;

		BookmarkDataModel match = null;
		long resumePosition;
		if (item.hasEpg() || item.hasNpvr())
		{
			if (keepLive)
			{
				final EpgDataModel epg = getEpgFor(item);
				final BookmarkDataModel found = Bookmarks.findLatestEpgBookmark(
					Bookmarks.filterBookmarks((List) bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, epg.channelId), epg);
				if (!Bookmarks.overlapsEpg(found, epg)) match = found;
			}

			resumePosition = (match != null) ? match.programId : getEpgFor(item).startTime;
		}
		else
		{
			resumePosition = 0L;
			if (item.hasVodItem())
			{
				if (keepLive)
				{
					final BookmarkDataModel found = Bookmarks.findLatestVodBookmark((List) bookmarks.getValue(), item.vodItem);
					if (!Bookmarks.isResumable(found, item.vodItem)) match = found;
				}
				if (match != null) resumePosition = match.programId;
			}
			else if (!item.hasTrailer())
			{
				resumePosition = Long.MAX_VALUE;
			}
		}

		startPlayback(item, resumePosition);
	}

	/**
	 * Computes deviceId once; later calls return while it is set. The Widevine device id bytes are
	 * Base64 encoded without line breaks; an empty id, or any exception from MediaDrm, gives a
	 * random UUID instead. release sits in finally, so the MediaDrm object is freed even when
	 * reading the property throws.
	 */
	@SuppressWarnings("deprecation")
	public final void initDeviceId()
	{
		if (deviceId != null) return;

		try
		{
			final MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
			final byte[] id;
			try
			{
				id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
			}
			finally
			{
				mediaDrm.release();
			}

			if (id.length < 1)
			{
				deviceId = UUID.randomUUID().toString();
			}
			else
			{
				deviceId = Base64.encodeToString(id, Base64.NO_WRAP);
			}
		}
		catch (Exception ignore)
		{
			deviceId = null;
			try
			{
				deviceId = UUID.randomUUID().toString();
			}
			catch (Exception ignore1)
			{
			}
		}
	}

	// Registers the FCM token for the current customer
	public final void registerEquipment(String token)
	{
		// Nothing is enqueued unless the client is in an active state and the customer has no
		// registered token yet.
		if (!MwUtils.isActiveState((MwClientState) this.clientState.getValue())) return;

		final long customerId = getCustomerId();

		if (settings.isFcmTokenRegisteredFor(customerId)) return;

		try
		{
			Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED).build();

			Data inputData = new Data.Builder().
				putString("token", token).
				putLong("customerId", customerId).
				build();

			OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(FcmRegistrator.class);
			workBuilder.setConstraints(constraints);
			WorkRequest.Builder timedBuilder = workBuilder.setInitialDelay(0L, TimeUnit.MILLISECONDS);
			timedBuilder.setInputData(inputData);
			OneTimeWorkRequest equipmentWork = (OneTimeWorkRequest) timedBuilder.build();

			// Unique work named TVBoxCore.registerEquipment with REPLACE, so a newer token
			// replaces a request still waiting; the work needs a connected network and gets token
			// and customerId as input. Failures to build or enqueue are only logged.
			new WorkContinuationImpl(
				WorkManagerImpl.getInstance(instance.appContext),
				"TVBoxCore.registerEquipment",
				ExistingWorkPolicy.REPLACE,
				Collections.singletonList(equipmentWork)
			).enqueue();
		}
		catch (Exception e)
		{
			Log.e("TVBoxCore", "Cannot create equipment work?! (" + e.getMessage() + ")");
		}
	}

	/**
	 * The position is clamped against the current time by the player's StreamVx before the sprite
	 * loader receives it.
	 */
	public final void loadSprite(long itemId, long position, boolean timeshift)
	{
		spriteLoader.setPlaybackPosition(itemId, true, timeshift, TVBoxPlayer.Companion.getStreamVx().clampLength(position, System.currentTimeMillis()));
	}

	/**
	 * Restarts the 60-second idle countdown; each playback start pushes it back and
	 * stopCurrentPlayback removes it. Before onCreate mainHandler is null and nothing is
	 * scheduled.
	 */
	public final void scheduleIdleTimeout()
	{
		final Handler handler = mainHandler;
		if (handler == null) return;

		handler.removeCallbacks(idleTimeoutTask);
		mainHandler.postDelayed(idleTimeoutTask, 60 * 1000L);
	}

	/**
	 * Removes any queued pendingTask and posts it again, so exactly one copy is queued and it runs
	 * soon on the main looper.
	 */
	public final synchronized void cancelPendingTask()
	{
		mainHandler.removeCallbacks(pendingTask);
		mainHandler.post(pendingTask);
	}

	/**
	 * Stores a copy of the item and resets state tied to the previous one: the channel marker,
	 * start time, recordings and lock status. Renderers are disabled before updateAccessStatus
	 * runs; since lockStatus was just set to UNKNOWN, they come back on only if the computed
	 * status is UNLOCKED. currentItemTask runs one second after the latest call.
	 */
	public final void setCurrentItem(PlayableItemDataModel item, long startTimestamp)
	{
		currentItem = new PlayableItemDataModel(item);

		refreshCurrentChannel();

		playStartNanos = System.nanoTime();

		playbackStart = startTimestamp;

		if (recordings != null)
		{
			recordings.setValue(new ArrayList<>());
		}

		bookmarkEpgMonitor.refresh();

		if (lockStatus != null)
		{
			lockStatus.setValue(ContentAccessControl.LockStatus.UNKNOWN);
		}

		if (player != null)
		{
			player.disableRenderers = true;
			player.applyTrackSelection();
		}

		contentAccessControl.lastActivityTime = System.currentTimeMillis();

		final long itemId = currentItem.stableId;
		if (contentAccessControl.pendingTimestamp != itemId)
		{
			contentAccessControl.pendingTimestamp = itemId;
		}

		updateAccessStatus();

		if (mainHandler != null)
		{
			mainHandler.removeCallbacks(currentItemTask);
			mainHandler.postDelayed(currentItemTask, 1000L);
		}
	}

	/**
	 * INVISIBLE and VISIBLE only set a priority for channels not yet in epgCache:
	 * Integer.MAX_VALUE when hidden, 1 when visible. Focusing channel 7 copies currentEpgPair into
	 * lastEpgPair when it names 7; otherwise lastEpgPair becomes (7, null) and a load is queued.
	 * Focusing the channel already in lastEpgPair does nothing.
	 */
	public final void onEpgVisibilityChanged(ChannelDataModel channel, EpgVisibility visibility)
	{
		if ((puzzleware == null) || (channel == null)) return;

		final long channelId = channel.id;
		if (visibility == EpgVisibility.INVISIBLE)
		{
			if (!epgCache.containsKey(channelId))
			{
				puzzleware.setEpgPriority(Integer.MAX_VALUE, channelId, false);
			}
		}
		else if (visibility == EpgVisibility.VISIBLE)
		{
			if (!epgCache.containsKey(channelId))
			{
				puzzleware.setEpgPriority(1, channelId, false);
			}
		}
		else if ((Long) lastEpgPair.first != channelId)
		{
			if ((Long) currentEpgPair.first == channelId)
			{
				lastEpgPair = new Pair<>((Long) currentEpgPair.first, (List) currentEpgPair.second);
			}
			else
			{
				lastEpgPair = new Pair<>(channelId, null);

				puzzleware.queueEpgLoad(channelId, (int) channel.index);
			}
		}
	}

	/**
	 * Settings values fall back to und when empty. The parameters are written to the client, and
	 * only when one of them changed does it resync bookmarks, refresh genres and drop a queued
	 * npvrRunnable, so a locale broadcast with no effective change costs nothing.
	 */
	public final void updateLocaleParams()
	{
		if (puzzleware == null) return;

		String language = LangUtils.currentLanguage(getCurrentActivity());
		final String audioLanguage = settings.getAudioLanguage(true);
		final String subtitleLanguage = settings.getAudioLanguage(false);
		final String countryCode = puzzleware.countryCode,
			subtitleLang = puzzleware.subtitleLang,
			audioLang = puzzleware.audioLang;

		if (TextUtils.isEmpty(language)) language = "und";

		puzzleware.countryCode = language;
		puzzleware.subtitleLang = !TextUtils.isEmpty(audioLanguage) ? audioLanguage : "und";
		puzzleware.audioLang = !TextUtils.isEmpty(subtitleLanguage) ? subtitleLanguage : "und";

		if (!language.equals(countryCode) ||
			!puzzleware.subtitleLang.equals(subtitleLang) ||
			!puzzleware.audioLang.equals(audioLang))
		{
			puzzleware.scheduleBookmarkSync(0);
			puzzleware.scheduleGenresRefresh(0, true);
			puzzleware.handler.removeCallbacks(puzzleware.npvrRunnable);
		}
	}

	/**
	 * Stores the credentials and skipOfflineAccess on the client, then updateServices applies
	 * them; nothing happens before the client exists.
	 */
	public final void setMwCredentials(String username, String password, boolean skipOfflineAccess)
	{
		if (puzzleware == null) return;

		puzzleware.username = username;
		puzzleware.password = password;
		puzzleware.skipOfflineAccess = skipOfflineAccess;
		puzzleware.updateServices();
	}

	/**
	 * A null item sends nothing; otherwise the message carries the device type, the active
	 * profile's sort order and id, the type and the item.
	 */
	public final void sendUnsubscribedStats(PlayableItemDataModel item, StatsMessages.UnsubscribedMessage.Type type)
	{
		if (item == null) return;

		final ProfileDataModel currentProfile = profileManager.getActiveProfile();

		stats.track(new StatsMessages.UnsubscribedMessage(
			BaseAppConfig.getDeviceType(),
			"8.04.0",
			currentProfile.sortOrder,
			currentProfile.profileId,
			type,
			item
		));
	}

	public final void setPlayerViews(PlayerView playerView, View statsOverlayView)
	{
		if (player != null) player.attachPlayerView(playerView, statsOverlayView);
	}

	/**
	 * Finds the channel by id and wraps at both ends: in [A, B, C], forward from C gives A and
	 * backward from A gives C. A channel not in the list, an empty list or a null argument gives
	 * null.
	 */
	public final ChannelDataModel getAdjacentChannel(List channels, ChannelDataModel channel, boolean forward)
	{
		if ((channels == null) || channels.isEmpty() || (channel == null)) return null;

		final int size = channels.size();

		for (int i = 0; i < size; ++i)
		{
			if (((ChannelDataModel) channels.get(i)).id != channel.id) continue;

			// Channel switching wraps around at both ends
			if (forward)
			{
				if (++i >= size) return (ChannelDataModel) channels.get(0);

				return (ChannelDataModel) channels.get(i);
			}

			if (i > 0) return (ChannelDataModel) channels.get(i - 1);

			return (ChannelDataModel) channels.get(size - 1);
		}

		return null;
	}

	/**
	 * Ensures deviceId is set, then logs in with the client id at index 1 of mw_client_ids on TV
	 * devices and index 0 elsewhere; a missing entry logs in with an empty id.
	 */
	public final void registerClient()
	{
		if (puzzleware == null) return;

		initDeviceId();

		final PuzzlewareMW client = puzzleware;
		final int index = CoreUtils.isTvDevice() ? 1 : 0;
		TypedArray values = getResources().obtainTypedArray(R.array.mw_client_ids);
		final String clientId = values.getString(index);
		values.recycle();

		client.startLogin(clientId == null ? "" : clientId);
	}

	/**
	 * Returns the instance held in the published list, not a copy; negative ids and
	 * Long.MAX_VALUE, the no-item id, return null without searching.
	 */
	public final ChannelDataModel findChannel(long channelId)
	{
		if ((channelId < 0L) || (channelId == Long.MAX_VALUE)) return null;

		final MutableLiveData channels = this.channels;
		if ((channels == null) || (channels.getValue() == null)) return null;

		for (ChannelDataModel channel : (List<ChannelDataModel>) channels.getValue())
		{
			if (channel.id == channelId) return channel;
		}

		return null;
	}

	/**
	 * Queues a NotificationAlarmTask on the notification manager's executor, then releases the
	 * middleware client if one exists.
	 */
	public final void shutdownClient()
	{
		final NotificationManager manager = notificationManager;
		if (manager != null)
		{
			manager.executor.execute(new NotificationAlarmTask(manager, 0));
		}

		if (puzzleware != null)
		{
			puzzleware.release();
		}
	}

	/**
	 * A player position under 1 ms is passed as Long.MAX_VALUE. Renderers are switched on for
	 * UNLOCKED and off otherwise, but only when the status differs from the published one, so an
	 * unchanged status leaves the player alone.
	 */
	public final void updateAccessStatus()
	{
		if ((currentItem != null) && (contentAccessControl != null))
		{
			final long currentChunk = player.getCurrentPosition();
			final ContentAccessControl.LockStatus status =
				contentAccessControl.computeLockStatus(
					currentItem,
					(currentChunk < 1L) ? Long.MAX_VALUE : currentChunk,
					true
				);
			if (status != lockStatus.getValue())
			{
				lockStatus.setValue(status);

				// Renderers are enabled only for unlocked content
				if (status == ContentAccessControl.LockStatus.UNLOCKED)
				{
					player.disableRenderers = false;
					player.applyTrackSelection();
				}
				else
				{
					player.disableRenderers = true;
					player.applyTrackSelection();
				}
			}
		}
	}

	/**
	 * Stops the bookmark monitor, saves the bookmark while currentItem still exists, then clears
	 * it. Renderers are disabled and the lock status reset, the current-item and idle tasks are
	 * removed so neither fires for the stopped item, and the player is released last.
	 */
	public final void stopCurrentPlayback()
	{
		final BookmarkEpgMonitor monitor = bookmarkEpgMonitor;
		monitor.handler.removeCallbacks(monitor.monitorTask);
		monitor.currentEpg = null;
		monitor.startTimeNanos = 0L;

		saveBookmark();

		currentItem = null;

		refreshCurrentChannel();

		if (lockStatus != null)
		{
			lockStatus.setValue(ContentAccessControl.LockStatus.UNKNOWN);
		}

		if (player != null)
		{
			player.disableRenderers = true;
			player.applyTrackSelection();
		}

		contentAccessControl.lastActivityTime = 0L;

		if (recordings != null)
		{
			recordings.setValue(new ArrayList<>());
		}

		if (mainHandler != null) mainHandler.removeCallbacks(currentItemTask);

		if (mainHandler != null) mainHandler.removeCallbacks(idleTimeoutTask);

		if (player != null)
		{
			player.releasePlayer(false);
		}
	}

	/**
	 * invalidateSession also clears session data: device auth, profiles, genres, channels and EPG
	 * state; the user lists are cleared on every call. Each LiveData is set only when it holds
	 * null or a non-empty value, so observers hear nothing about a list that is already empty.
	 */
	public final void resetData(boolean invalidateSession)
	{
		if (invalidateSession)
		{
			final DeviceAuthDataModel oldAuthData = (DeviceAuthDataModel) deviceAuth.getValue();
			// Device auth is kept only when it has both a code and a web address.
			if ((oldAuthData == null) || TextUtils.isEmpty(oldAuthData.code) || TextUtils.isEmpty(oldAuthData.webAddress))
			{
				deviceAuth.setValue(new DeviceAuthDataModel());
			}

			final MutableLiveData profilesData = profileManager.profilesData;
			if ((profilesData.getValue() == null) || !((List) profilesData.getValue()).isEmpty())
			{
				profilesData.setValue(new ArrayList<>());
			}

			final MutableLiveData avatars = profileManager.selectedProfileData;
			if ((avatars.getValue() == null) || !((List) avatars.getValue()).isEmpty())
			{
				avatars.setValue(new ArrayList<>());
			}

			final MutableLiveData profileSelected = profileManager.hasActiveProfile;
			if ((profileSelected.getValue() == null) || !profileSelected.getValue().equals(Boolean.FALSE))
			{
				profileSelected.setValue(Boolean.FALSE);
			}

			if ((genres.getValue() == null) || !((List) genres.getValue()).isEmpty())
			{
				genres.setValue(new ArrayList<>());
			}

			if ((filteredGenres.getValue() == null) || !((List) filteredGenres.getValue()).isEmpty())
			{
				filteredGenres.setValue(new ArrayList<>());
			}

			if ((channels.getValue() == null) || !((List) channels.getValue()).isEmpty())
			{
				channels.setValue(new ArrayList<>());
			}

			if ((filteredChannels.getValue() == null) || !((List) filteredChannels.getValue()).isEmpty())
			{
				filteredChannels.setValue(new ArrayList<>());
			}

			if ((epgLoaded.getValue() == null) || !epgLoaded.getValue().equals(0L))
			{
				epgLoaded.setValue(0L);
			}

			currentEpgPair = new Pair<>(-1L, null);
			lastEpgPair = new Pair<>(-1L, null);
			epgCache.clear();
		}

		if ((bookmarks.getValue() == null) || !((List) bookmarks.getValue()).isEmpty())
		{
			bookmarks.setValue(new ArrayList<>());
		}

		if ((npvrs.getValue() == null) || !((List) npvrs.getValue()).isEmpty())
		{
			npvrs.setValue(new ArrayList<>());
		}

		if ((reminders.getValue() == null) || !((List) reminders.getValue()).isEmpty())
		{
			reminders.setValue(new ArrayList<>());
		}

		if ((wishlist.getValue() == null) || !((List) wishlist.getValue()).isEmpty())
		{
			wishlist.setValue(new ArrayList<>());
		}

		if (pendingProfileLive.getValue() != null)
		{
			pendingProfileLive.setValue(null);
		}
	}

	/**
	 * Does nothing while the player is playing. playbackStart is updated first because
	 * getPlaybackPosition reads it; a channel item then goes back through startPlayback at that
	 * position unless it is 0, while other items just resume the existing player.
	 */
	public final void resumeIfPaused()
	{
		if ((player == null) || (currentItem == null)) return;

		final Player exoPlayer = player.exoPlayer;
		if ((exoPlayer == null) || exoPlayer.isPlaying()) return;

		final long position = player.getCurrentPosition();
		playbackStart = (position < 1L) ? System.currentTimeMillis() : position;

		if (currentItem.hasChannelOrEpg())
		{
			final long playbackPosition = getPlaybackPosition();
			if (playbackPosition == 0L) return;

			startPlayback(currentItem, playbackPosition);
		}
		else
		{
			player.lastKnownLiveTime = Long.MAX_VALUE;
			final Player resumedPlayer = player.exoPlayer;
			if ((resumedPlayer != null) && !resumedPlayer.isPlaying()) player.exoPlayer.setPlayWhenReady(true);
		}
	}

	/**
	 * Sends nothing without a service or a profile id of 0 or more, or when itemId, groupId and
	 * query are all empty.
	 */
	public final void addWishlistItem(Integer itemId, Integer groupId, String query)
	{
		final PuzzlewareMW client = puzzleware;
		if (client == null) return;

		final int profileId = profileManager.getActiveProfile().profileId;
		if ((client.service != null) && (profileId >= 0) && ((itemId != null) || (groupId != null) || !TextUtils.isEmpty(query)))
		{
			final AddWishlistItemRequest request = new AddWishlistItemRequest();
			request.service = client.service;
			request.listener = client;
			request.profileId = profileId;
			request.itemId = itemId;
			request.groupId = groupId;
			request.query = query;
			request.execute();
		}
	}

	/**
	 * Detaches the view when the one passed is currently attached; otherwise reattaches the
	 * current view, keeping the stats overlay in both cases.
	 */
	public final void togglePlayerView(PlayerView playerView)
	{
		if (player != null)
		{
			final boolean toggle = (playerView != null) && (playerView == player.playerView);

			player.attachPlayerView(
				toggle ? null : player.playerView,
				player.statsOverlay
			);
		}
	}

	/**
	 * Takes the end time first. Any earlier recording request still pending is cancelled even when
	 * the new one is not sent; the new one needs a service, a profile id of 0 or more and
	 * non-negative times, and its Call is kept in npvrCall so the next request can cancel it.
	 */
	public final void setNpvr(long endTime, long startTime)
	{
		final ProfileDataModel currentProfile = profileManager.getActiveProfile();
		final PuzzlewareMW client = puzzleware;
		final int profileId = currentProfile.profileId;

		final Call pendingCall = client.npvrCall;
		if (pendingCall != null)
		{
			pendingCall.cancel();
			client.npvrCall = null;
		}

		final RemoteAPI.PuzzlewareService service = client.service;
		if ((service != null) && (profileId >= 0) && (startTime >= 0L) && (endTime >= 0L))
		{
			final String language = LangUtils.buildLanguageParam(client.countryCode, client.subtitleLang, client.audioLang, true);
			final SetNpvrRequest request = new SetNpvrRequest();
			request.service = service;
			request.listener = client;
			request.profileId = profileId;
			request.startTime = startTime;
			request.endTime = endTime;
			request.language = language;
			client.npvrCall = request.execute();
		}
	}

	/**
	 * VOD is bookmarked at the player position on every call. Channel content needs more than 30
	 * seconds since setCurrentItem, that is 30,000,000,000 ns; channel and EPG items use the
	 * player position, while recordings add the programme start to turn the offset back into
	 * wall-clock time.
	 */
	public final void saveBookmark()
	{
		if (currentItem == null) return;

		if (currentItem.hasVodItem())
		{
			setBookmark(currentItem.vodItem.refId, BookmarkDataModel.Type.VOD, player.getCurrentPosition());
		}
		else if (currentItem.hasPlayableContent())
		{
			// Only playbacks longer than 30 seconds are bookmarked
			if ((playStartNanos > 0L) && ((System.nanoTime() - playStartNanos) > 30L * 1000L * 1000L * 1000L))
			{
				if (currentItem.hasChannelOrEpg())
				{
					setBookmark(
						getChannelOf(currentItem).id,
						BookmarkDataModel.Type.TVRADIO,
						player.getCurrentPosition()
					);
				}
				else if (currentItem.hasRecording())
				{
					final EpgDataModel epg = getEpgFor(currentItem);
					if (epg != null)
					{
						setBookmark(
							getChannelOf(currentItem).id,
							BookmarkDataModel.Type.TVRADIO,
							epg.startTime + player.getCurrentPosition()
						);
					}
				}
			}
		}
	}

	/**
	 * An earlier reminder request still pending is cancelled first; the new one needs a service, a
	 * profile id of 0 or more and non-negative channel and time, and its Call is kept for the next
	 * cancellation.
	 */
	public final void addReminder(long channelId, long timestamp)
	{
		final ProfileDataModel currentProfile = profileManager.getActiveProfile();
		final PuzzlewareMW client = puzzleware;
		final int profileId = currentProfile.profileId;

		final Call pendingCall = client.addReminderCall;
		if (pendingCall != null)
		{
			pendingCall.cancel();
			client.addReminderCall = null;
		}

		final RemoteAPI.PuzzlewareService service = client.service;
		if ((service != null) && (profileId >= 0) && (timestamp >= 0L) && (channelId >= 0L))
		{
			final String language = LangUtils.buildLanguageParam(client.countryCode, client.subtitleLang, client.audioLang, true);
			final AddReminderRequest request = new AddReminderRequest();
			request.service = service;
			request.listener = client;
			request.profileId = profileId;
			request.timestamp = timestamp;
			request.channelId = channelId;
			request.language = language;
			client.addReminderCall = request.execute();
		}
	}

	// Filtered lists hold the channels visible to the active profile and the genres they use
	public final void refreshFilteredLists()
	{
		// Hidden are channels that are disabled with no access override, and, for profiles aged 1
		// to 17, channels whose priority exceeds the age: a 12-year-old profile hides priority 16,
		// while age 0 or 18 and above applies no age limit. A genre stays when some visible
		// channel's lastUpdate equals its id. With no genre list, nothing is published.
		if (channels.getValue() == null) return;

		ArrayList filteredChannelsList = new ArrayList<>();

		final List channels = (List) this.channels.getValue();
		final int profileAge = profileManager.getActiveProfile().age;
		for (ChannelDataModel channel : (List<ChannelDataModel>) channels)
		{
			if ((!contentAccessControl.getChannelOverride(channel) && !channel.enabled) ||
				((profileAge < 18) && (profileAge > 0) && (profileAge < channel.priority))
			) continue;

			filteredChannelsList.add(channel);
		}

		ArrayList filteredGenresList = new ArrayList<>();

		final List genres = (List) this.genres.getValue();
		if (genres == null) return;
		for (GenreDataModel genre : (List<GenreDataModel>) genres)
		{
			final long genreId = genre.id;

			for (ChannelDataModel channel : (ArrayList<ChannelDataModel>) filteredChannelsList)
			{
				if (genreId == channel.lastUpdate)
				{
					filteredGenresList.add(genre);

					break;
				}
			}
		}

		this.filteredChannels.setValue(filteredChannelsList);
		this.filteredGenres.setValue(filteredGenresList);
	}

	/**
	 * Cancels an earlier pending delete, then sends one only with a service, a profile id of 0 or
	 * more and a non-negative channel id.
	 */
	public final void deleteNpvr(long channelId, long sessionId)
	{
		final ProfileDataModel currentProfile = profileManager.getActiveProfile();
		final PuzzlewareMW client = puzzleware;
		final int profileId = currentProfile.profileId;

		final Call pendingCall = client.deleteNpvrCall;
		if (pendingCall != null)
		{
			pendingCall.cancel();
			client.deleteNpvrCall = null;
		}

		final RemoteAPI.PuzzlewareService service = client.service;
		if ((service != null) && (profileId >= 0) && (channelId >= 0L))
		{
			final DelNpvrRequest request = new DelNpvrRequest();
			request.service = service;
			request.listener = client;
			request.profileId = profileId;
			request.sessionId = sessionId;
			request.channelId = channelId;
			client.deleteNpvrCall = request.execute();
		}
	}

	// Marks the channel of the current item in the channel list
	public final void refreshCurrentChannel()
	{
		// archived marks the playing channel. Only channels whose flag must change are copied and
		// flipped, unchanged ones are reused, and a new list is published before the filtered
		// lists are refreshed.
		final MutableLiveData channelsLive = this.channels;
		if (channelsLive.getValue() == null) return;

		final long currentId = getCurrentItemId();
		ArrayList newList = new ArrayList<>();
		for (ChannelDataModel channel : (List<ChannelDataModel>) channelsLive.getValue())
		{
			if (channel.archived)
			{
				if (channel.id != currentId)
				{
					channel = new ChannelDataModel(channel);
					channel.archived = false;
				}
			}
			else if (channel.id == currentId)
			{
				channel = new ChannelDataModel(channel);
				channel.archived = true;
			}

			newList.add(channel);
		}

		channelsLive.setValue(newList);

		refreshFilteredLists();
	}

	public final void deleteReminder(String id)
	{
		// Requires a selected profile and a non-empty id; an earlier delete still pending is
		// cancelled before the new one is sent.
		if (!profileManager.isProfileSelected() || TextUtils.isEmpty(id)) return;

		final PuzzlewareMW client = puzzleware;
		if (!TextUtils.isEmpty(id))
		{
			final Call pendingCall = client.deleteReminderCall;
			if (pendingCall != null)
			{
				pendingCall.cancel();
				client.deleteReminderCall = null;
			}

			if ((client.service != null) && !TextUtils.isEmpty(id))
			{
				final DelReminderRequest request = new DelReminderRequest();
				request.service = client.service;
				request.listener = client;
				request.reminderId = id;
				client.deleteReminderCall = request.execute();
			}
		}
	}

	/**
	 * Drops the EPG priority of the channel remembered last time to Integer.MAX_VALUE, then
	 * remembers the current item's channel; called before a switch, lastChannel ends up as the
	 * channel being left.
	 */
	public final void clearPendingChannel()
	{
		final ChannelDataModel channel = lastChannel;
		if ((channel != null) && (puzzleware != null))
		{
			puzzleware.setEpgPriority(Integer.MAX_VALUE, channel.id, true);
		}

		if (currentItem == null) return;

		if (currentItem.hasPlayableContent())
		{
			lastChannel = getChannelOf(currentItem);
		}
	}

	/**
	 * finished must be a CoreProductBaseFragment or the cast throws, and the client's user data
	 * must be set since customerId is read from it. A null language becomes an empty string.
	 * Returns the Call, or null without a client.
	 */
	public final Call requestProductGroups(ProductGroupsRequest.RequestFinished finished, Long productId, Long groupId, Long itemId, Integer count)
	{
		final PuzzlewareMW client = puzzleware;
		if (client == null) return null;

		final String language = LangUtils.buildLanguageParam(client.countryCode, client.subtitleLang, client.audioLang, true);
		final ProductGroupsRequest request = new ProductGroupsRequest();
		request.language = null;
		request.productId = null;
		request.groupId = null;
		request.itemId = null;
		request.count = null;
		request.service = client.service;
		request.fragment = (CoreProductBaseFragment) finished;
		request.customerId = client.userData.customerId;
		request.language = (language == null) ? "" : language;
		request.productId = productId;
		request.groupId = groupId;
		request.itemId = itemId;
		request.count = count;
		return request.execute();
	}

	/**
	 * Writes the session start under the same lock that guards cycle.
	 */
	public final void setStartTime(long systemTime)
	{
		lock.lock();
		try
		{
			startTime = systemTime;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * A null language becomes an empty string; returns the Call, or null without a client.
	 */
	public final Call requestProductItems(ProductItemsRequest.RequestFinished listener, long groupId)
	{
		final PuzzlewareMW client = puzzleware;
		if (client == null) return null;

		final String language = LangUtils.buildLanguageParam(client.countryCode, client.subtitleLang, client.audioLang, true);
		final ProductItemsRequest request = new ProductItemsRequest();
		request.language = null;
		request.service = client.service;
		request.listener = listener;
		request.groupId = groupId;
		request.language = (language == null) ? "" : language;
		return request.execute();
	}

	/**
	 * Only TV and VOD types are sent, as tv and vod. The offset is cut to whole seconds, 95500 ms
	 * giving 95, and the item id is cast to int; negative results, a missing service or a negative
	 * profile id send nothing. An earlier pending bookmark request is cancelled first.
	 */
	public final void setBookmark(long itemId, BookmarkDataModel.Type itemType, long offset)
	{
		final ProfileDataModel profile = profileManager.getActiveProfile();

		final String type;
		if (itemType == BookmarkDataModel.Type.TVRADIO)
			type = "tv";
		else if (itemType == BookmarkDataModel.Type.VOD)
			type = "vod";
		else
			return;

		final PuzzlewareMW client = puzzleware;
		final int profileId = profile.profileId;
		final int id = (int) itemId;
		final int offsetSeconds = (int) (offset / 1000L);

		final Call pendingCall = client.bookmarkCall;
		if (pendingCall != null)
		{
			pendingCall.cancel();
			client.bookmarkCall = null;
		}

		if ((client.service != null) && (profileId >= 0) && (id >= 0) && (offsetSeconds >= 0) && !TextUtils.isEmpty(type))
		{
			final SetBookmarkRequest request = new SetBookmarkRequest();
			request.service = client.service;
			request.listener = client;
			request.profileId = profileId;
			request.itemId = id;
			request.type = type;
			request.offset = offsetSeconds;
			client.bookmarkCall = request.execute();
		}
	}

	/**
	 * finished must be a Fragment or the cast throws; the language parameter is built with false
	 * as its last argument, unlike the product requests.
	 */
	public final Call requestVodPlayParams(long vodId, VodPlayParamsRequest.RequestFinished finished)
	{
		final PuzzlewareMW client = puzzleware;
		if (client == null) return null;

		final String language = LangUtils.buildLanguageParam(client.countryCode, client.subtitleLang, client.audioLang, false);
		final VodPlayParamsRequest request = new VodPlayParamsRequest();
		request.language = null;
		request.service = client.service;
		request.fragment = (Fragment) finished;
		request.vodId = vodId;
		request.language = (language == null) ? "" : language;
		return request.execute();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.i("TVBoxCore", "Starting " + getPackageName() + ", version: 8.04.0-release");

		try
		{
			// Firebase failures are only logged; onStateChanged checks FirebaseApp.getApps before
			// requesting a token.
			FirebaseApp.initializeApp(this);
			FirebaseCrashlytics.getInstance().sendUnsentReports();
		}
		catch (Exception e)
		{
			Log.w("TVBoxCore", "Cannot initialize firebase: " + e);
		}

		registerActivityLifecycleCallbacks(this);

		ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

		appContext = getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
		// A single-thread pool, so tasks submitted to executor run one after another.
		executor = Executors.newFixedThreadPool(1);

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) connectivityManager.registerDefaultNetworkCallback(networkCallback);

		liveUrls = new ArrayList<>();
		mwUrls = new ArrayList<>();

		TypedArray values;
		try
		{
			// Missing or entirely empty MW URLs abort startup with IllegalArgumentException.
			values = getResources().obtainTypedArray(R.array.mw_urls);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("MW URLs are not present");
		}
		for (int i = 0; i < values.length(); ++i)
		{
			final String mwUrl = values.getString(i);
			if (!TextUtils.isEmpty(mwUrl)) mwUrls.add(mwUrl);
		}
		values.recycle();
		if (mwUrls.isEmpty()) throw new IllegalArgumentException("MW URLs must be configured!");

		// Each MW URL has a no-auth counterpart; an empty one falls back to the MW URL
		try
		{
			values = getResources().obtainTypedArray(R.array.mw_noauth_urls);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("MW URLs are not present (no auth)");
		}
		// mw_urls [A, B] with mw_noauth_urls ["", C] gives liveUrls [A, C]; arrays of different
		// length abort startup.
		if (values.length() != mwUrls.size())
			throw new IllegalArgumentException("MW URLs must come in pairs!");
		for (int i = 0; i < values.length(); ++i)
		{
			final String liveUrl = values.getString(i);
			if (!TextUtils.isEmpty(liveUrl)) liveUrls.add(liveUrl);
			else liveUrls.add((String) mwUrls.get(i));
		}
		values.recycle();

		try
		{
			MasterKey masterKey = new MasterKey.Builder(this).
				setKeyScheme(MasterKey.KeyScheme.AES256_GCM).
				build();
			// If the encrypted preferences cannot be created the error is logged and PCSettings
			// receives a null preferences object.
			securePrefs = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(appContext, "tvbox_secure_prefs", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
		}
		catch (Exception e)
		{
			Log.e("TVBoxCore", "No  SharedPreferences? (" + e.getMessage() + ")");
		}
		settings = new PCSettings(securePrefs);

		final PCSettingsStorage storage = settings.storage;
		// The first installed version is written only once; the latest installed version is
		// rewritten whenever it differs from this build's value.
		if (storage.getInt("firstInstalledVersion", 0) <= 0)
		{
			storage.put(8000400, "firstInstalledVersion");
		}
		final PCSettingsStorage versionStorage = settings.storage;
		if (versionStorage.getInt("latestInstalledVersion", 0) != 8000400)
		{
			versionStorage.put(8000400, "latestInstalledVersion");
		}

		profileManager = new ProfileManager();
		final ArrayList profileListeners = profileManager.listeners;
		if (!profileListeners.contains(this)) profileListeners.add(this);

		contentAccessControl = new ContentAccessControl(profileManager);

		notificationManager = new NotificationManager();

		startTime = System.currentTimeMillis();

		lock.lock();
		try
		{
			cycle = new Random().nextInt(5);
		}
		finally
		{
			lock.unlock();
		}

		appContext.registerReceiver(
			new LocaleChangedReceiver(),
			new IntentFilter(Intent.ACTION_LOCALE_CHANGED)
		);

		try
		{
			// A SoLoader failure is rethrown and aborts startup.
			SoLoader.init(this, false);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen off pauses playback through pausePlayback, which stores the resume position.
		registerReceiver(
			new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					pausePlayback();
				}
			},
			screenFilter
		);
		// Screen off also ends the profile session and slows the middleware client down
		registerReceiver(new ScreenOffReceiver(this), screenFilter);

		int screenRotation;
		try
		{
			DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			screenRotation = dm.getDisplay(Display.DEFAULT_DISPLAY).getRotation();
		}
		catch (Exception ex)
		{
			Log.w("TVBoxCore", "Cannot get display rotation?! (" + ex + ")");
			screenRotation = Surface.ROTATION_0;
		}

		final float screenAspect = UiUtils.getScreenDimension(appContext, false) /
			Math.max(UiUtils.getScreenDimension(appContext, true), 1.0F);
		// At rotation 0 or 180 shouldSwitch is true when the dimension ratio is above 1, at 90 or
		// 270 when it is at most 1; a ratio of 1.78 at rotation 0 gives true. The divisor is at
		// least 1, so the division never divides by zero.
		final boolean shouldSwitch = (screenRotation != Surface.ROTATION_0) && (screenRotation != Surface.ROTATION_180) ? (screenAspect <= 1.0F) : (screenAspect > 1.0F);
		orientationHelper = new OrientationHelper(
			appContext,
			mainHandler,
			shouldSwitch
		);
		orientationHelper.application = this;
		orientation.setValue(orientationHelper.initialOrientation);
		orientationHelper.enable();

		// Only the first net state URL is used; an empty one leaves the monitor without a probe,
		// which onStart then never restarts.
		TypedArray netStateUrls = instance.appContext.getResources().obtainTypedArray(R.array.netstatemon_urls);
		final String netStateUrl = netStateUrls.getString(0);
		netStateUrls.recycle();
		netStateMonitor = new NetStateMon(
			appContext,
			TextUtils.isEmpty(netStateUrl) ? "" : netStateUrl
		);
		final ArrayList netStateListeners = netStateMonitor.listeners;
		if (!netStateListeners.contains(this)) netStateListeners.add(this);
		netState.setValue(netStateMonitor.getStateInfo());

		if (templateDrawables == null)
		{
			templateDrawables = new HashMap<>();
		}
		// Every template type is cached, including those whose drawable is null.
		templateDrawables.put(GroupDataModel.TemplateType.NONE, getTemplateDrawable(GroupDataModel.TemplateType.NONE));
		templateDrawables.put(GroupDataModel.TemplateType.ROW, getTemplateDrawable(GroupDataModel.TemplateType.ROW));
		templateDrawables.put(GroupDataModel.TemplateType.SCREEN_WIDE, getTemplateDrawable(GroupDataModel.TemplateType.SCREEN_WIDE));
		templateDrawables.put(GroupDataModel.TemplateType.MEDIUM_16_9, getTemplateDrawable(GroupDataModel.TemplateType.MEDIUM_16_9));
		templateDrawables.put(GroupDataModel.TemplateType.BIG_16_9, getTemplateDrawable(GroupDataModel.TemplateType.BIG_16_9));
		templateDrawables.put(GroupDataModel.TemplateType.MEDIUM_2_3, getTemplateDrawable(GroupDataModel.TemplateType.MEDIUM_2_3));
		templateDrawables.put(GroupDataModel.TemplateType.BIG_2_3, getTemplateDrawable(GroupDataModel.TemplateType.BIG_2_3));

		final OkHttpClient client = MwUtils.createHttpClient(this.appContext.getCacheDir()).build();
		// Picasso uses the middleware HTTP client with the app cache directory;
		// setSingletonInstance throws when a singleton already exists, so this runs once.
		Picasso picasso = new Picasso.Builder(appContext).downloader(new OkHttp3Downloader(client)).build();
		Picasso.setSingletonInstance(picasso);

		// audioManager is assigned last; VolumeChangeReceiver ignores broadcasts until then.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * After the client and player, the lifecycle observer, profile listener, network callback and
	 * orientation helper are detached, then the lock is dropped. instance is cleared only after
	 * super.onTerminate, so code running during teardown can still reach it.
	 */
	@Override
	public final void onTerminate()
	{
		// The client goes first: its release reports IDLE, which resets the player.
		if (puzzleware != null)
		{
			puzzleware.release();
			puzzleware = null;
		}

		if (player != null)
		{
			player.releasePlayer(false);
			player = null;
		}

		streamVx = null;

		ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);

		if (profileManager != null)
		{
			final ArrayList profileListeners = profileManager.listeners;
			if (profileListeners.contains(this)) profileListeners.remove(this);
			profileManager = null;
		}

		if (connectivityManager != null)
		{
			connectivityManager.unregisterNetworkCallback(networkCallback);
		}

		if (orientationHelper != null)
		{
			orientationHelper.application = null;
			orientationHelper.handler.removeCallbacks(orientationHelper.runnableDispatcher);
			orientationHelper = null;
		}

		// Only the holding thread may unlock a ReentrantLock, so the check keeps unlock from
		// throwing IllegalMonitorStateException.
		if (lock.isHeldByCurrentThread()) lock.unlock();
		lock = null;

		super.onTerminate();

		instance = null;
	}

	/**
	 * EPG comes from currentEpgPair, then lastEpgPair, then epgCache, as in findEpg, and the
	 * channel's TV bookmarks are attached to it. The result is read-only, or null when
	 * attachBookmarks returns null.
	 */
	public final List getBookmarkList(long channelId)
	{
		final List epg;
		if (((Long) currentEpgPair.first == channelId) && (currentEpgPair.second != null))
		{
			epg = (List) currentEpgPair.second;
		}
		else if (((Long) lastEpgPair.first == channelId) && (lastEpgPair.second != null))
		{
			epg = (List) lastEpgPair.second;
		}
		else
		{
			epg = (List) epgCache.get(channelId);
		}

		final List bookmarksWithEpg = Bookmarks.attachBookmarks(epg, (bookmarks.getValue() == null) ? new ArrayList() :
			Bookmarks.filterBookmarks((List) bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, channelId));
		return (bookmarksWithEpg == null) ? null : Collections.unmodifiableList(bookmarksWithEpg);
	}

	/**
	 * Returns a copy of the programme whose start is at or before time and whose end is after it;
	 * with programmes 20:00 to 21:00 and 21:00 to 22:00, time 21:00 selects the second.
	 * Long.MAX_VALUE means now; no loaded EPG gives null.
	 */
	public final EpgDataModel findEpg(long channelId, long time)
	{
		final List epg;
		if (((Long) currentEpgPair.first == channelId) && (currentEpgPair.second != null))
		{
			epg = (List) currentEpgPair.second;
		}
		else if (((Long) lastEpgPair.first == channelId) && (lastEpgPair.second != null))
		{
			epg = (List) lastEpgPair.second;
		}
		else
		{
			epg = (List) epgCache.get(channelId);
		}

		if (epg == null) return null;

		if (time == Long.MAX_VALUE) time = System.currentTimeMillis();

		EpgDataModel result = null;

		for (EpgDataModel program : (List<EpgDataModel>) epg)
		{
			if ((time >= program.startTime) && (time < program.endTime))
			{
				result = new EpgDataModel(program);

				break;
			}
		}

		return result;
	}

	public final EpgDataModel findEpgForChannel(ChannelDataModel channel, long time)
	{
		if (channel == null) return null;

		return findEpg(channel.id, time);
	}

	/**
	 * For channel and EPG items the time is now when live, else the player position; when loaded
	 * EPG has nothing, an EPG item's own programme is used only if it covers that time. Recordings
	 * and timeshift return a copy of their programme.
	 */
	public final EpgDataModel getCurrentEpg()
	{
		if (currentItem == null) return null;

		EpgDataModel currentEpg = null;

		if (currentItem.hasChannelOrEpg())
		{
			final long time = (playbackStart == Long.MAX_VALUE) ? System.currentTimeMillis() : player.getCurrentPosition();
			currentEpg = findEpgForChannel(getChannelOf(currentItem), time);

			if ((currentEpg == null) && currentItem.hasEpg())
			{
				currentEpg = getEpgFor(currentItem);
				if ((currentEpg == null) || (time < currentEpg.startTime) || (time >= currentEpg.endTime))
				{
					currentEpg = null;
				}
			}
		}
		else if (currentItem.hasNpvr())
		{
			currentEpg = new EpgDataModel(Objects.requireNonNull(currentItem.npvr));
		}
		else if (currentItem.hasTimeshift())
		{
			currentEpg = new EpgDataModel(Objects.requireNonNull(currentItem.timeshift));
		}

		return currentEpg;
	}

	public final Activity getCurrentActivity()
	{
		return (activityRef == null) ? null : (Activity) activityRef.get();
	}

	public final ChannelDataModel getChannelOf(PlayableItemDataModel item)
	{
		final ChannelDataModel channel = resolveChannel(item);

		// Falls back to an empty channel when none can be resolved
		return (channel != null) ? channel : new ChannelDataModel();
	}

	/**
	 * A channel item returns its own model; EPG, timeshift and recording items look up their
	 * channelId in the published list, so they resolve to null until channels are loaded.
	 */
	public final ChannelDataModel resolveChannel(PlayableItemDataModel item)
	{
		if (item.hasChannel())
		{
			return item.channel;
		}
		else if (item.hasEpg())
		{
			return findChannel(item.epg.channelId);
		}
		else if (item.hasTimeshift())
		{
			return findChannel(item.timeshift.channelId);
		}

		return item.hasNpvr() ? findChannel(item.npvr.channelId) : null;
	}

	/**
	 * Long.MAX_VALUE stands for no current item, which findChannel rejects.
	 */
	public final long getCurrentItemId()
	{
		return (currentItem != null) ? currentItem.getItemId() : Long.MAX_VALUE;
	}

	/**
	 * Live returns now. Otherwise a player position of 0 becomes playbackStart, or 0 for
	 * recordings, and recordings and timeshift add the programme start to turn the offset into
	 * wall-clock time: 600000 ms into a programme starting at S gives S + 600000. Channel items
	 * never return less than playbackStart.
	 */
	public final long getPlaybackPosition()
	{
		if (playbackStart == Long.MAX_VALUE) return System.currentTimeMillis();

		long currentPosition = player.getCurrentPosition();

		if ((currentPosition == 0L) && hasCurrentItem())
		{
			currentPosition = currentItem.hasRecording() ? 0L : playbackStart;
		}

		if (hasCurrentItem())
		{
			if (currentItem.hasNpvr())
			{
				currentPosition += currentItem.npvr.startTime;
			}
			else if (currentItem.hasTimeshift())
			{
				currentPosition += currentItem.timeshift.startTime;
			}
			else if (currentItem.hasChannelOrEpg())
			{
				if (currentPosition < playbackStart) return playbackStart;
			}
		}

		return currentPosition;
	}

	// Builds the DRM license URI for the given stream
	public final Uri buildStreamUri(String name, long channelId, int vodId, int vodProvider, VodItemDataModel.Type vodType)
	{
		// Without a name the first non-empty drm_urls entry is used, and none gives null. Name L
		// with channel 12 becomes L with user_id, device_type, device_id when set, and ch_id=12
		// appended; negative ids omit their parameter, vod_type is added only for S_VOD and T_VOD,
		// and a parse failure returns null.
		if (TextUtils.isEmpty(name))
		{
			TypedArray drmList = appContext.getResources().obtainTypedArray(R.array.drm_urls);
			for (int i = 0; i < drmList.length(); ++i)
			{
				name = drmList.getString(i);
				if (!TextUtils.isEmpty(name)) break;
			}
			drmList.recycle();
		}

		if (TextUtils.isEmpty(name)) return null;

		try
		{
			Uri.Builder builder = Uri.parse(name).buildUpon();
			builder.appendQueryParameter("user_id", getFormattedDrmId());
			builder.appendQueryParameter("device_type", String.valueOf(BaseAppConfig.getDeviceType()));
			final String deviceId = this.deviceId;
			if (!TextUtils.isEmpty(deviceId)) builder.appendQueryParameter("device_id", deviceId);
			if (channelId >= 0L) builder.appendQueryParameter("ch_id", String.valueOf(channelId));
			if (vodId >= 0) builder.appendQueryParameter("vod_id", String.valueOf(vodId));
			if (vodProvider >= 0) builder.appendQueryParameter("vod_provider_id", String.valueOf(vodProvider));
			if (vodType == VodItemDataModel.Type.S_VOD) builder.appendQueryParameter("vod_type", "svod");
			else if (vodType == VodItemDataModel.Type.T_VOD) builder.appendQueryParameter("vod_type", "tvod");
			else if (vodType != VodItemDataModel.Type.NONE) Log.w("TVBoxCore", "Which vod type is this?!");
			return builder.build();
		}
		catch (Exception ignore)
		{
			return null;
		}
	}

	/** The current activity (getCurrentActivity) is the one created or resumed last */
	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public final void onActivityDestroyed(Activity activity)
	{
		// Clears the reference only when the destroyed activity is the current one, so destroying
		// an older activity keeps the newer one.
		if (getCurrentActivity() == activity) activityRef = null;
	}

	@Override
	public final void onActivityPaused(Activity activity)
	{
	}

	@Override
	public final void onActivityResumed(Activity activity)
	{
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public final void onActivityStarted(Activity activity)
	{
	}

	@Override
	public final void onActivityStopped(Activity activity)
	{
	}
}
