package com.torteria.tvbox.core.mw;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.mw.data.PrioritisableData;
import com.torteria.tvbox.core.mw.data.QueuedEpgLoad;
import com.torteria.tvbox.core.mw.requests.AddReminderRequest;
import com.torteria.tvbox.core.mw.requests.AddWishlistItemRequest;
import com.torteria.tvbox.core.mw.requests.BookmarksRequest;
import com.torteria.tvbox.core.mw.requests.CustomerAvatarsRequest;
import com.torteria.tvbox.core.mw.requests.CustomerProfilesRequest;
import com.torteria.tvbox.core.mw.requests.DelNpvrRequest;
import com.torteria.tvbox.core.mw.requests.DelReminderRequest;
import com.torteria.tvbox.core.mw.requests.DeviceAuthRequest;
import com.torteria.tvbox.core.mw.requests.EpgRequest;
import com.torteria.tvbox.core.mw.requests.GenresRequest;
import com.torteria.tvbox.core.mw.requests.LoginRequest;
import com.torteria.tvbox.core.mw.requests.NotificationsRequest;
import com.torteria.tvbox.core.mw.requests.NpvrRequest;
import com.torteria.tvbox.core.mw.requests.RemindersRequest;
import com.torteria.tvbox.core.mw.requests.SetBookmarkRequest;
import com.torteria.tvbox.core.mw.requests.SetCustomerProfileRequest;
import com.torteria.tvbox.core.mw.requests.SetNpvrRequest;
import com.torteria.tvbox.core.mw.requests.SetUserInfoRequest;
import com.torteria.tvbox.core.mw.requests.UserInfoRequest;
import com.torteria.tvbox.core.mw.requests.WishlistRequest;
import com.torteria.tvbox.common.LangUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the middleware (RemoteAPI): logs in (user name and password, device code, or a saved
 * refresh token), loads the user data and profiles, then keeps channels, EPG, recordings,
 * reminders, bookmarks, wishlist and notifications loaded and reports them to its status
 * listeners. Calls go to the first mw_urls entry; their callbacks arrive on the main thread.
 */
public class PuzzlewareMW implements AddReminderRequest.RequestFinished, AddWishlistItemRequest.RequestFinished,
	BookmarksRequest.RequestFinished, CustomerAvatarsRequest.RequestFinished, DelNpvrRequest.RequestFinished,
	DelReminderRequest.RequestFinished, NotificationsRequest.RequestFinished, NpvrRequest.RequestFinished,
	RemindersRequest.RequestFinished, SetBookmarkRequest.RequestFinished, SetNpvrRequest.RequestFinished,
	SetUserInfoRequest.RequestFinished, WishlistRequest.RequestFinished
{
	/** Receives what the client loads; CoreApplication mirrors it into its LiveData. */
	public interface MwStatusListener
	{
		void onStateChanged(MwClientState state);

		void onDeviceAuthStatus();

		void onProfilesChanged();

		void onChannels(List genres, List channels);

		void onEpg(long channelId, boolean pinned, List epg);

		void onBookmarks(List bookmarks);

		void onBookmarkSet(RemoteAPI.PuzzlewareBookmarkData bookmark);

		void onReminders(List reminders);

		void onReminderAdd(RemoteAPI.PuzzlewareReminderData reminder);

		void onReminderDeletedStatus(String name);

		void onNpvr(RemoteAPI.PuzzlewareNpvrResp npvr);

		void onNpvrAdded(RemoteAPI.PuzzlewareNpvrPostResp npvr);

		void onNpvrDeleted(long channelId, long sessionId);

		void onWishlist(List wishlist);

		void onWishlistItemAdded(RemoteAPI.PuzzlewareWishlistItemData wishlistItem);

		void onWishlistItemDeleted(int wishlistId);

		void onNotifications(List avatars);

		void onListLoaded(List notifications);
	}

	/** Reconnects the server-sent event stream of the session (SseServiceTask) */
	public class SSEService
	{
		public Call<okhttp3.ResponseBody> call = null;

		public final void connect()
		{
			disconnect();
		}

		public final void disconnect()
		{
			if (call != null) call.cancel();
			call = null;
		}
	}

	public static final String GRANT_DEVICE_CODE = "urn:ietf:params:oauth:grant-type:device_code";

	public final CoreApplication app;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final ArrayList<MwStatusListener> statusListeners = new ArrayList<>();
	public final SSEService sseService = new SSEService();

	public RemoteAPI.OauthService oauthService = null;
	public RemoteAPI.PuzzlewareService service = null;
	public MwClientState state = MwClientState.IDLE;
	public MwLoginError lastError = null;

	// Credentials of the next login; none means a device code login
	public String username = null;
	public String password = null;
	public boolean skipOfflineAccess = false;
	public String clientId = "";
	public String accessToken = null;
	public String refreshToken = null;

	public RemoteAPI.PuzzlewareDeviceAuthResp deviceAuthResp = null;
	public long deviceAuthExpiry = 0L;
	public RemoteAPI.PuzzlewareUserData userData = null;
	public List profiles = null;
	/** Genres of the channel list, loaded before the channels */
	public List channelList = null;
	public int profileId = -1;

	public String countryCode = "und";
	public String subtitleLang = "und";
	public String audioLang = "und";

	public int channelsVersion = 0;
	public int vodVersion = 0;
	public int recordingsVersion = 0;
	public int favoritesVersion = 0;

	// One call of each kind in flight
	public Call loginCall = null;
	public Call npvrCall = null;
	public Call addReminderCall = null;
	public Call deleteNpvrCall = null;
	public Call deleteReminderCall = null;
	public Call bookmarkCall = null;
	public Call customerAvatarsCall = null;
	public Call epgCall = null;

	/** EPG loads waiting, lowest priority value first */
	public final ArrayList<QueuedEpgLoad> epgQueue = new ArrayList<>();

	public final Runnable refreshTask = () -> loadGenres();
	public final Runnable bookmarkRunnable = () -> loadBookmarks();
	public final Runnable npvrRunnable = () -> loadRecordings();
	public final Runnable subscriptionsRunnable = () -> loadGenres();
	public final Runnable wishlistRunnable = () -> loadWishlist();
	public final Runnable notificationsRunnable = () -> loadNotifications();
	public final Runnable tokenPollTask = () -> pollDeviceToken();

	public PuzzlewareMW(CoreApplication app)
	{
		this.app = app;
		updateServices();
	}

	// region Session

	/** Builds the services on the first middleware URL; calls carry the session's bearer token. */
	public final void updateServices()
	{
		final String baseUrl = (app.mwUrls != null) && !app.mwUrls.isEmpty() ? (String) app.mwUrls.get(0) : null;
		if (TextUtils.isEmpty(baseUrl)) return;

		final OkHttpClient client = MwUtils.createHttpClient(app.getCacheDir()).build();
		final Retrofit.Builder builder = new Retrofit.Builder()
			.baseUrl(baseUrl)
			.addConverterFactory(GsonConverterFactory.create())
			// dranoto and search answer RxJava Singles
			.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
			.callbackExecutor(handler::post);
		oauthService = builder.client(client).build().create(RemoteAPI.OauthService.class);
		service = builder.client(client.newBuilder().addInterceptor(new AuthInterceptor()).build()).build().create(RemoteAPI.PuzzlewareService.class);
	}

	public class AuthInterceptor implements Interceptor
	{
		@Override
		public Response intercept(Chain chain) throws IOException
		{
			final String token = accessToken;
			final Request request = chain.request();
			if (TextUtils.isEmpty(token)) return chain.proceed(request);
			return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
		}
	}

	public final String getAccessToken()
	{
		return accessToken;
	}

	public final void setState(MwClientState newState)
	{
		if (state == newState) return;
		state = newState;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onStateChanged(newState);
	}

	/**
	 * Logs in with the credentials set by setMwCredentials, or, without them, starts a device code
	 * login.
	 */
	public final void startLogin(String clientId)
	{
		cancelLogin();
		this.clientId = clientId;
		lastError = null;
		setState(MwClientState.LOGGING_IN);

		if (TextUtils.isEmpty(username))
		{
			new DeviceAuthRequest(oauthService, this, clientId).sendDeviceAuth();
		}
		else
		{
			new LoginRequest(oauthService, this, false, null, username, password, false, clientId).performLogin();
		}
	}

	/**
	 * Continues the saved session: the refresh token is traded for a new access token. Without a
	 * saved session, or for another client id, the client stays IDLE.
	 */
	public final void tryRestoreSession(String clientId)
	{
		final PCSettingsStorage storage = app.settings.storage;
		final String savedRefresh = storage.getString("refreshToken", "");
		final String savedClient = storage.getString("clientId", "");
		this.clientId = clientId;
		if (TextUtils.isEmpty(savedRefresh) || (oauthService == null)) return;
		if (!TextUtils.equals(savedClient, clientId))
		{
			app.settings.saveAuthTokens("", "", "", clientId);
			return;
		}

		lastError = null;
		setState(MwClientState.LOGGING_IN);
		oauthService.refreshToken(clientId, "refresh_token", savedRefresh, "offline_access").enqueue(new retrofit2.Callback<RemoteAPI.PuzzlewareTokenResp>()
		{
			@Override
			public void onResponse(Call<RemoteAPI.PuzzlewareTokenResp> call, retrofit2.Response<RemoteAPI.PuzzlewareTokenResp> response)
			{
				final RemoteAPI.PuzzlewareTokenResp tokenResp = response.body();
				if (MwUtils.isSuccessCode(response.code()) && (tokenResp != null) && (tokenResp.accessToken != null))
				{
					onTokenResult(true, tokenResp, null);
				}
				else
				{
					// The saved session is over: log in again
					app.settings.saveAuthTokens("", "", "", PuzzlewareMW.this.clientId);
					setState(MwClientState.IDLE);
				}
			}

			@Override
			public void onFailure(Call<RemoteAPI.PuzzlewareTokenResp> call, Throwable t)
			{
				if (call.isCanceled()) return;
				lastError = new MwLoginError(MwLoginError.ErrType.REFRESH, MwLoginError.MainCode.SERVER_ERROR);
				setState(MwClientState.FAILED);
			}
		});
	}

	public final void onDeviceAuth(boolean success, RemoteAPI.PuzzlewareDeviceAuthResp resp)
	{
		if (state != MwClientState.LOGGING_IN) return;
		if (!success || (resp == null))
		{
			lastError = new MwLoginError(MwLoginError.ErrType.LOGIN, MwLoginError.MainCode.SERVER_ERROR);
			setState(MwClientState.FAILED);
			return;
		}
		deviceAuthResp = resp;
		deviceAuthExpiry = System.currentTimeMillis() + resp.expiresIn * 1000L;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onDeviceAuthStatus();
		handler.postDelayed(tokenPollTask, Math.max(resp.interval, 1) * 1000L);
	}

	public final void pollDeviceToken()
	{
		if ((state != MwClientState.LOGGING_IN) || (deviceAuthResp == null)) return;
		if (System.currentTimeMillis() > deviceAuthExpiry)
		{
			// The code expired unused: ask for a new one
			new DeviceAuthRequest(oauthService, this, clientId).sendDeviceAuth();
			return;
		}
		new LoginRequest(oauthService, this, true, deviceAuthResp, null, null, false, clientId).performLogin();
	}

	/**
	 * Token endpoint answer. A pending device code keeps polling; other errors fail the login.
	 */
	public final void onTokenResult(boolean success, RemoteAPI.PuzzlewareTokenResp tokenResp, RemoteAPI.PuzzlewareTokenErrResp errResp)
	{
		if (state != MwClientState.LOGGING_IN) return;
		if (success)
		{
			handler.removeCallbacks(tokenPollTask);
			accessToken = tokenResp.accessToken;
			refreshToken = tokenResp.refreshToken;
			if (!skipOfflineAccess) app.settings.saveAuthTokens(tokenResp.accessToken, tokenResp.tokenType, tokenResp.refreshToken, clientId);
			final UserInfoRequest request = new UserInfoRequest();
			request.service = service;
			request.listener = this;
			request.username = app.deviceId;
			request.password = null;
			loginCall = request.send();
			return;
		}

		final MwLoginError error = (errResp != null) ? new MwLoginError(errResp.error, errResp.errorReason) : new MwLoginError(MwLoginError.ErrType.LOGIN, MwLoginError.MainCode.SERVER_ERROR);
		if ((deviceAuthResp != null) && TextUtils.isEmpty(username) && (error.mainCode == MwLoginError.MainCode.AUTHORIZATION_PENDING))
		{
			handler.postDelayed(tokenPollTask, Math.max(deviceAuthResp.interval, 1) * 1000L);
			return;
		}
		lastError = error;
		setState(MwClientState.FAILED);
	}

	public final void onUserData(boolean success, RemoteAPI.PuzzlewareUserData data, MwLoginError error)
	{
		if (state != MwClientState.LOGGING_IN) return;
		if (!success)
		{
			lastError = error;
			setState(MwClientState.FAILED);
			return;
		}
		userData = data;
		loadProfiles();
	}

	public final void loadProfiles()
	{
		final CustomerProfilesRequest request = new CustomerProfilesRequest();
		request.mw = this;
		request.service = service;
		request.sendCustomerProfiles();
	}

	public final void onCustomerProfiles(List customerProfiles, boolean success)
	{
		if (!success)
		{
			if (state == MwClientState.LOGGING_IN)
			{
				lastError = new MwLoginError(MwLoginError.ErrType.PROFILES, MwLoginError.MainCode.SERVER_ERROR);
				setState(MwClientState.FAILED);
			}
			return;
		}
		profiles = (customerProfiles == null) ? new ArrayList<>() : customerProfiles;
		if (state == MwClientState.LOGGING_IN)
		{
			setState(app.foregrounded ? MwClientState.HYPERACTIVE : MwClientState.ACTIVE);
			scheduleGenresRefresh(0, true);
		}
		else
		{
			for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onProfilesChanged();
		}
	}

	/** Archive activation and other changes of the user data (SetUserInfoRequest) */
	@Override
	public final void onUserInfo(boolean success, RemoteAPI.PuzzlewareUserData data)
	{
		if (success && (data != null)) userData = data;
	}

	/** HYPERACTIVE while the app is in the foreground, ACTIVE in the background */
	public final void setHyperactive(boolean hyperactive)
	{
		if (!MwUtils.isActiveState(state)) return;
		setState(hyperactive ? MwClientState.HYPERACTIVE : MwClientState.ACTIVE);
	}

	public final void cancelLogin()
	{
		handler.removeCallbacks(tokenPollTask);
		if (loginCall != null) loginCall.cancel();
		loginCall = null;
		deviceAuthResp = null;
	}

	/** Ends the session: calls and scheduled loads stop, the saved tokens are dropped. */
	public final void release()
	{
		cancelLogin();
		handler.removeCallbacksAndMessages(null);
		for (Call call : new Call[]{npvrCall, addReminderCall, deleteNpvrCall, deleteReminderCall, bookmarkCall, customerAvatarsCall, epgCall})
		{
			if (call != null) call.cancel();
		}
		npvrCall = addReminderCall = deleteNpvrCall = deleteReminderCall = bookmarkCall = customerAvatarsCall = epgCall = null;
		epgQueue.clear();
		sseService.disconnect();
		accessToken = null;
		refreshToken = null;
		userData = null;
		profiles = null;
		app.settings.saveAuthTokens("", "", "", clientId);
		setState(MwClientState.IDLE);
	}

	// endregion

	// region Profiles

	/** Creates (id Integer.MAX_VALUE), changes or deletes a customer profile */
	public final void setCustomerProfile(RemoteAPI.PuzzlewareCustomerProfileData profile, boolean delete)
	{
		final SetCustomerProfileRequest request = new SetCustomerProfileRequest();
		request.profile = profile;
		request.delete = delete;
		request.listener = this;
		request.service = service;
		request.send();
	}

	public final void updateCustomerProfile(RemoteAPI.PuzzlewareCustomerProfileData profile, boolean delete)
	{
		setCustomerProfile(profile, delete);
	}

	public final void onCustomerProfileSet(boolean success, RemoteAPI.PuzzlewareCustomerProfileData profile, boolean delete)
	{
		// The profile list is loaded again either way, so it shows what the server holds
		loadProfiles();
	}

	public final void onNotificationsResult(List avatars)
	{
		customerAvatarsCall = null;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onNotifications(avatars);
	}

	// endregion

	// region Versions: 0 drops what was loaded for the profile and loads it again

	public final void setChannelsVersion(int version)
	{
		channelsVersion = version;
		if ((version == 0) && (profileId >= 0)) scheduleGenresRefresh(0, true);
	}

	public final void setVodVersion(int version)
	{
		vodVersion = version;
		if ((version == 0) && (profileId >= 0)) handler.post(wishlistRunnable);
	}

	public final void setRecordingsVersion(int version)
	{
		recordingsVersion = version;
		if ((version == 0) && (profileId >= 0)) handler.post(npvrRunnable);
	}

	public final void setFavoritesVersion(int version)
	{
		favoritesVersion = version;
		if ((version == 0) && (profileId >= 0)) scheduleBookmarkSync(0);
	}

	// endregion

	// region Channels and EPG

	public final String language(boolean withTracks)
	{
		return LangUtils.buildLanguageParam(countryCode, subtitleLang, audioLang, withTracks);
	}

	/** Loads genres and then channels after delaySeconds; force drops a load already waiting. */
	public final void scheduleGenresRefresh(int delaySeconds, boolean force)
	{
		if (!MwUtils.isActiveState(state)) return;
		if (force) handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, delaySeconds * 1000L);
	}

	public final void loadGenres()
	{
		if (!MwUtils.isActiveState(state)) return;
		final GenresRequest request = new GenresRequest();
		request.categoryId = countryCode;
		request.service = service;
		request.mw = this;
		request.loadGenres();
	}

	public final void onChannelsResult(List channels, boolean success)
	{
		if (!success)
		{
			scheduleGenresRefresh(5, false);
			return;
		}
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onChannels(channelList, channels);
	}

	/** Queues the EPG of a channel around now; a queued load of the channel is not repeated. */
	public final void queueEpgLoad(long channelId, int priority)
	{
		final QueuedEpgLoad load = new QueuedEpgLoad(channelId, System.currentTimeMillis(), false);
		load.priority = priority;
		if (!epgQueue.contains(load)) epgQueue.add(load);
		Collections.sort(epgQueue, new PrioritisableData.PrioritisableDataComparator());
		loadNextEpg();
	}

	/** Changes the priority of a queued load; pinned loads the channel at once, kept aside. */
	public final void setEpgPriority(int priority, long channelId, boolean pinned)
	{
		for (QueuedEpgLoad load : epgQueue)
		{
			if (load.channelId == channelId) load.priority = priority;
		}
		if (pinned)
		{
			final QueuedEpgLoad load = new QueuedEpgLoad(channelId, System.currentTimeMillis(), true);
			load.priority = Integer.MIN_VALUE;
			epgQueue.remove(load);
			epgQueue.add(0, load);
		}
		Collections.sort(epgQueue, new PrioritisableData.PrioritisableDataComparator());
		loadNextEpg();
	}

	public final void loadNextEpg()
	{
		if ((epgCall != null) || epgQueue.isEmpty() || (service == null)) return;
		final QueuedEpgLoad load = epgQueue.remove(0);
		final long day = 24L * 3600L;
		final long now = load.startTime / 1000L;
		final EpgRequest request = new EpgRequest();
		request.service = service;
		request.mw = this;
		request.channelId = (int) load.channelId;
		request.startTime = (int) (now - day);
		request.hours = (int) (now + day);
		request.date = language(false);
		request.includeAdult = load.refresh;
		epgCall = request.loadEpg();
	}

	public final void onEpgResult(boolean success, int channelId, boolean pinned, List events)
	{
		epgCall = null;
		if (success)
		{
			for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onEpg(channelId, pinned, events);
		}
		loadNextEpg();
	}

	// endregion

	// region Bookmarks, recordings, reminders, wishlist, notifications

	public final void scheduleBookmarkSync(int delaySeconds)
	{
		handler.removeCallbacks(bookmarkRunnable);
		handler.postDelayed(bookmarkRunnable, delaySeconds * 1000L);
	}

	public final void loadBookmarks()
	{
		if (!MwUtils.isActiveState(state) || (profileId < 0)) return;
		final BookmarksRequest request = new BookmarksRequest();
		request.service = service;
		request.page = profileId;
		request.callback = this;
		request.sendBookmarks();
	}

	public final void onBookmarksResult(List bookmarks, boolean success)
	{
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onBookmarks(bookmarks);
	}

	public final void onBookmarkSet(boolean success, RemoteAPI.PuzzlewareBookmarkData bookmark)
	{
		bookmarkCall = null;
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onBookmarkSet(bookmark);
	}

	/** Recordings and reminders of the profile */
	public final void loadRecordings()
	{
		if (!MwUtils.isActiveState(state) || (profileId < 0)) return;
		final NpvrRequest npvrRequest = new NpvrRequest();
		npvrRequest.service = service;
		npvrRequest.recordId = profileId;
		npvrRequest.action = language(true);
		npvrRequest.listener = this;
		npvrRequest.loadNpvr();

		final RemindersRequest remindersRequest = new RemindersRequest();
		remindersRequest.service = service;
		remindersRequest.channelId = profileId;
		remindersRequest.reminderType = language(true);
		remindersRequest.listener = this;
		remindersRequest.loadReminders();
	}

	public final void onNpvrResult(boolean success, RemoteAPI.PuzzlewareNpvrResp npvr)
	{
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onNpvr(npvr);
	}

	public final void onNpvrAdded(boolean success, RemoteAPI.PuzzlewareNpvrPostResp npvr)
	{
		npvrCall = null;
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onNpvrAdded(npvr);
	}

	public final void onNpvrDeleted(long channelId, long sessionId, boolean success)
	{
		deleteNpvrCall = null;
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onNpvrDeleted(channelId, sessionId);
	}

	public final void onRemindersResult(List reminders, boolean success)
	{
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onReminders(reminders);
	}

	public final void onReminderAdded(boolean success, RemoteAPI.PuzzlewareReminderData reminder)
	{
		addReminderCall = null;
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onReminderAdd(reminder);
	}

	public final void onReminderDeleted(String reminderId, boolean success)
	{
		deleteReminderCall = null;
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onReminderDeletedStatus(reminderId);
	}

	public final void loadWishlist()
	{
		if (!MwUtils.isActiveState(state) || (profileId < 0)) return;
		final WishlistRequest request = new WishlistRequest();
		request.profileId = profileId;
		request.listener = this;
		request.service = service;
		request.send();
	}

	public final void onWishlistResult(List items, boolean success)
	{
		if (!success) return;
		for (MwStatusListener listener : new ArrayList<>(statusListeners)) listener.onWishlist(items);
	}

	public final void scheduleNotifications(int delaySeconds)
	{
		handler.removeCallbacks(notificationsRunnable);
		handler.postDelayed(notificationsRunnable, delaySeconds * 1000L);
	}

	public final void loadNotifications()
	{
		if (!MwUtils.isActiveState(state) || (profileId < 0)) return;
		final NotificationsRequest request = new NotificationsRequest();
		request.page = profileId;
		request.type = language(false);
		request.service = service;
		request.listener = this;
		request.loadNotifications();
	}

	// endregion
}
