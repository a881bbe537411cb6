/*
 * Runs the splash-time startup sequence. After a Wi-Fi gate and an account lookup, it uses stored
 * preference flags to decide whether to wipe the local database. It stops early for closed,
 * trial-closed or deleted accounts and for a PIN-locked profile, and stores device, payment and
 * purchase settings. It then takes either a full load (dictionaries, channels, EPG, an optional
 * VOD catalog) or a shorter refresh of user data. Each run writes PreferenceUtils keys that the
 * next run reads to pick its path. Most failed steps only send an "Error" Authorize analytics
 * event and the sequence goes on, ending in an EResp result code.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorkerMain;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.enums.EProviderId;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.async.SplashLoader;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ProfileUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

/**
 * Выполняет первоначальную загрузку данных для приложения под UC-пакеты
 */
public class SplashLoaderCU extends SplashLoader {
    private static final String TAG = "SplashLoaderCU";
    private static final String ERROR_AUTHORIZATION = "Error";
    private static final String SUCCESS_AUTHORIZATION = "Success";
    /**
     * Not read anywhere in this class.
     */
    private static final String KEY_PROVIDER_EXTERNAL_ID = "INTERNAL";

    /**
     * Firebase Analytics instance given to the constructor; sendAnalytics logs every Authorize
     * event through it.
     */
    private FirebaseAnalytics mTracker;

    /**
     * Used only to print server and device times in logs. format() is given a long, which
     * DateFormat accepts as a Number of epoch milliseconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Создает a new instance of SplashLoaderCU.
     * @param context контекст
     * @param handler обработчик
     */
    public SplashLoaderCU(Context context, Handler handler, FirebaseAnalytics firebaseAnalytics) {
        // The two extra base-class arguments are passed as null; the analytics tracker is the only
        // state this subclass adds.
        super(context, handler, null, null);

        this.mTracker = firebaseAnalytics;
    }

    /**
     * Runs on every splash start and returns the first stopping EResp, or the result of
     * checkServiceAccountState at the end. It throws SdkException from unguarded SDK calls such as
     * getServiceAccount, so a throw skips all later preference writes, including the reload flags.
     */
    @Override
    protected EResp loading(boolean isFirstLoading) throws SdkException {
        long startLoading = System.currentTimeMillis();
        Context context = getContext();
        // The Wi-Fi gate stops only once. It stores KEY_APP_USE_WITHOUT_WIFI as true before
        // returning code 20, so on the next start off Wi-Fi the first flag is already set and
        // loading continues.
        if (BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION && !BaseApp.getInstance().getConnectNetworkManager().isWifiConnected(context)) {
            boolean isUseWithoutWifi = PreferenceUtils.getBoolean("KEY_APP_USE_WITHOUT_WIFI", false);
            boolean isUseWithoutWifiAccept = PreferenceUtils.getBoolean("key_use_without_wifi_accept", false);

            if (!isUseWithoutWifi && !isUseWithoutWifiAccept) {
                PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", true);
                return new EResp(20, "");
            }
        }

        AuthorizationDAO authorizationDAO = MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();

        boolean isNotAuthorized = !authorizationDAO.isAuthorized();
        long lastUserTime = PreferenceUtils.getLong("key_last_user_time", 0L);
        // The current clock is saved as the user time only when the device is not yet authorized
        // or no time was stored (0). Otherwise the older stored value is kept and used in the
        // difference below.
        boolean isNeedSaveLastTime = isNotAuthorized | (lastUserTime == 0L);

        publishMessage(2, R.string.splash_screen_load_services);
        // Device settings are cleared here and stored again only after loadDeviceSettings runs
        // further down.
        PreferenceUtils.setDeviceSetting(null);

        ServiceAccount serviceAccount = authorizationDAO.getServiceAccount();

        if (isNeedSaveLastTime) {
            lastUserTime = System.currentTimeMillis();
            PreferenceUtils.putLong("key_last_user_time", lastUserTime);
        }

        // Seconds between the stored user time and the server time. For example, 3,725,000 ms
        // apart gives 3725 s, which the log below shows as 01:02:05.
        long differenceTimeSec = (lastUserTime - serviceAccount.getUnixtime()) / 1000;

        long lastCheckTime = PreferenceUtils.getLong("key_last_check_time", 0L);
        // Becomes true once CHECK_TIME has passed since key_last_check_time, measured from
        // lastUserTime. A missing stored check time (0) makes it true at once.
        boolean isCheckTimeExpired = (lastUserTime - lastCheckTime) > Constants.Companion.getCHECK_TIME();

        int appVersionNumber = PreferenceUtils.getInt("key_app_version_number", 0);
        boolean isAppVersionChanged = appVersionNumber < BaseApp.Companion.getVersion(context);

        // A full database clear happens on the first loading and whenever the stored version
        // number is lower than the running build. With no stored version (0), any positive version
        // counts as changed.
        boolean isReloadDB = isFirstLoading || isAppVersionChanged;
        // key_data_base_reload defaults to true, so a missing flag forces the local clear. Each
        // branch of loading writes it back: false on the short path, and on the full path false
        // only if the EPG loaded.
        boolean isUpdateDB = PreferenceUtils.getBoolean("key_data_base_reload", true) || isAppVersionChanged;

        tryFirstFavoriteMigration();

        if (isReloadDB) {
            BaseDbProvider.onClear();

            // Storing the current version makes isAppVersionChanged false on the next start, so
            // the full clear does not repeat.
            PreferenceUtils.putInt("key_app_version_number", BaseApp.Companion.getVersion(context));
        }
        if (isUpdateDB) {
            BaseDbProvider.onClearLocal();

            // The backend URL in use is saved together with the local clear.
            PreferenceUtils.putString("key_server_url", MetaDataManager.Companion.getBackendURL());
        }

        ContentWorker.loadDrmList();

        ContentWorker.loadContentProvidersFromUC(context);
        ContentWorker.loadUserServices();

        Logger.i(TAG, "loading: serviceAccountState: " + serviceAccount.getServiceAccountState().getText() + "; login: " + serviceAccount.getLogin());

        long second = differenceTimeSec % 60;
        long minutes = (differenceTimeSec % 3600) / 60;
        long hour = differenceTimeSec / 3600;
        // Hours are not capped, so a gap of 100000 s prints as 27:46:40.
        String differenceTime = String.format("%02d:%02d:%02d", hour, minutes, second);

        if (isNeedSaveLastTime) {
            Logger.i(TAG, "loading: serverTime = " + dateFormat.format(serviceAccount.getUnixtime()) + "; userSystemTime = " + dateFormat.format(lastUserTime) + "; differenceTime = " + differenceTime);
        }

        // Each of these three states stops loading with its own EResp code and an Error event.
        // This happens before device settings, purchases or profiles are touched.
        if (ServiceAccountState.CLOSED == serviceAccount.getServiceAccountState()) {
            sendAnalytics(ERROR_AUTHORIZATION);
            return new EResp(6);
        }

        if (ServiceAccountState.TRIALCLOSED == serviceAccount.getServiceAccountState()) {
            sendAnalytics(ERROR_AUTHORIZATION);
            return new EResp(22);
        }

        if (ServiceAccountState.DELETED == serviceAccount.getServiceAccountState()) {
            sendAnalytics(ERROR_AUTHORIZATION);
            return new EResp(23);
        }

        // May be null, because loadDeviceSettings returns null on any exception. That null goes
        // straight to the three PreferenceUtils setters below.
        DeviceSetting deviceSettings = loadDeviceSettings();

        PreferenceUtils.setPlayerSettings(deviceSettings);
        PreferenceUtils.setPaymentSettings(deviceSettings);
        PreferenceUtils.setLiveGamesPathSettings(deviceSettings);

        PreferenceUtils.putKeyServiceAccountNumber(serviceAccount.getServiceAccountNumber());
        PreferenceUtils.putString("key_app_currency_name", serviceAccount.getCurrency().getCurrencyCode());

        publishMessage(4, R.string.splash_screen_load_purchase_available);
        List<PurchaseAvailable> purchasedAvailables = ContentWorker.loadPurchasedAvailable();
        // A null list and an empty list both count as no purchases. Then the purchase flag is not
        // written here and the VOD dictionary branch depends only on key_app_is_load_vod.
        boolean havePurchases = null != purchasedAvailables && purchasedAvailables.size() > 0;

        if (havePurchases) {
            PreferenceUtils.putBoolean("key_purchased_content", true);

            // Flags the provider named by EProviderId. If several purchases match, the provider id
            // of the last one in list order is the one stored.
            for (PurchaseAvailable purchase : purchasedAvailables) {
                if (purchase.getContent().getProviderExternalId().equals(EProviderId.MEGOGO.getName())) {
                    PreferenceUtils.putBoolean("key_server_have_megogo_content", true);
                    PreferenceUtils.putLong("key_server_megogo_provider_id", purchase.getContent().getProviderId());
                }
            }
        }

        publishMessage(5, R.string.splash_screen_profile_settings);

        DataCache cache = DataCache.getInst();

        List<Profile> accountProfiles = ProfileUtils.sortProfiles(MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().getProfiles());

        cache.setAccountProfiles(accountProfiles);

        // The saved current profile id defaults to 0 when none is stored. DataCache.initCurProfile
        // picks the current profile from the sorted profiles set just before.
        long curId = PreferenceUtils.getLong("cur_p", 0L);
        cache.initCurProfile(curId);

        ProfileUtils.updateProfileParams(cache.getCurProfile());

        Profile curProfile = cache.getCurProfile();
        // A null pin flag counts as disabled. An enabled PIN stops loading with code 15 until
        // MetaDataManager reports the password as entered.
        if (curProfile.getPinEnable() != null && curProfile.getPinEnable() && !MetaDataManager.Companion.isPassEntered()) {
            return new EResp(15);
        }

        // A missing location id is treated as 0, the same default used when reading the stored
        // location. Both unknown gives no location change.
        long locationId = 0;
        if (serviceAccount.getLocationId() != null) {
            locationId = serviceAccount.getLocationId();
        }
        long lastLocationId = PreferenceUtils.getLong("key_app_location", 0L);

        long startLoadSdPartTime = System.currentTimeMillis();
        // The full load runs when content is not yet loaded, the account location changed, or
        // either clear above happened. Otherwise control skips to the shorter refresh after this
        // block.
        if (!ContentWorkerMain.isDataLoaded(context) || locationId != lastLocationId || isReloadDB || isUpdateDB) {
            PreferenceUtils.putBoolean("cur_p_a", false);
            // The new location is stored before any loading starts, so a later failure does not
            // make the next start see a location change again.
            PreferenceUtils.putLong("key_app_location", locationId);
            PreferenceUtils.setDefaultAspectRatioIfNotSet(getContext());

            publishMessage(7, R.string.splash_screen_load_channel_subjects);
            MetaDataManager.Companion.getInst().initServerDateTime();
            clearNotificationsStatusBar(context);

            Logger.i(SplashLoaderCU.class.getSimpleName(), "FIRST LOADING START");

            long startTime = System.currentTimeMillis();

            // Dictionary, subject and channel failures only send an Error event. Loading goes on
            // with whatever these steps left in the database.
            if (!ContentWorker.loadAccessLevelDictionary(context)) {
                sendAnalytics(ERROR_AUTHORIZATION);
            }

            Logger.i(SplashLoaderCU.class.getSimpleName(), "loadAccessLevelDictionary = " + (System.currentTimeMillis() - startTime) + " ms");
            publishMessage(5, R.string.splash_screen_access_level_dictionary);

            startTime = System.currentTimeMillis();

            if (!ChannelWorker.loadChannelSubjects(context)) {
                sendAnalytics(ERROR_AUTHORIZATION);
            }

            Logger.i(SplashLoaderCU.class.getSimpleName(), "loadChannelSubjects = " + (System.currentTimeMillis() - startTime) + " ms");
            publishMessage(10, R.string.splash_screen_load_channels);

            long startTimeLoadChannel = System.currentTimeMillis();

            if (!ChannelWorker.loadChannels(context)) {
                sendAnalytics(ERROR_AUTHORIZATION);
            }

            Logger.i(SplashLoaderCU.class.getSimpleName(), "loadChannels = " + (System.currentTimeMillis() - startTimeLoadChannel) + " ms");
            publishMessage(25, R.string.splash_screen_load_channel_epg);

            startTime = System.currentTimeMillis();

            boolean isLoadEpg = false;

            // Without a service account the EPG request is skipped and isLoadEpg stays false. That
            // sends an Error event below and keeps key_data_base_reload true.
            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD CHANNELS EPG");
            } else {
                long start = System.currentTimeMillis();

                // Channels keyed by id, used below to attach each EPG item's channel logo.
                LongSparseArray<ChannelDomain> channelDomains = ChannelWorker.getChannelsInMap(context);
                List<String> logos = new ArrayList<String>();
                List<tv.caldalin.android.sdk.sdp.objects.EPG> epgs = new ArrayList<tv.caldalin.android.sdk.sdp.objects.EPG>();
                List<EPGDomain> epgDomains = new ArrayList<EPGDomain>();
                ChannelDAO channelDAO = MetaDataManager.Companion.getFactoryDAO().getChannelDAO();

                try {
                    // All pages use the same DateInApp date window. Channel ids come from the
                    // locally stored channels loaded just above, so with no channels no request is
                    // made.
                    Date actualMinimumDate = DateInApp.getInst().getActualMinimumDate();
                    Date actualMaximumDate = DateInApp.getInst().getActualMaximumDate();

                    start = System.currentTimeMillis();
                    List<ChannelDomain> channels = ChannelWorker.getChannels(context);
                    List<Long> ids = new ArrayList<Long>();
                    for (ChannelDomain item : channels) {
                        ids.add(item.channel.getId());
                    }

                    if (!ids.isEmpty()) {

                        Integer fromIndex = 0;
                        Integer toIndex = 5000;
                        Integer maxAttempts = 4;

                        // EPG is requested in pages of 5000 items, at most 4 pages
                        List<tv.caldalin.android.sdk.sdp.objects.EPG> result = new ArrayList<tv.caldalin.android.sdk.sdp.objects.EPG>();
                        do {
                            result = channelDAO.getEpg(ids, actualMinimumDate, actualMaximumDate, fromIndex, toIndex);
                            epgs.addAll(result);

                            Logger.i(TAG, "loadChannelsEpg " + result.size() + " maxAttempts: " + maxAttempts + " = " +
                                    (System.currentTimeMillis() - start) + " ms");

                            // Each page starts where the last ended: 0–5000, then 5000–10000. A
                            // page of 3200 items ends the loop, and four full pages stop it at
                            // 20000 items.
                            fromIndex = toIndex;
                            toIndex = toIndex + 5000;
                            maxAttempts--;
                        } while (result.size() >= 5000 && maxAttempts > 0);
                    }

                    Logger.i(TAG, "loadChannelsEpg all size: " + epgs.size());
                    // Set only when every page request finished without an SdkException. An
                    // exception leaves any pages already fetched in epgs, but they are not saved.
                    isLoadEpg = true;
                } catch (SdkException e) {
                    e.printStackTrace();
                }
                // logos stays index-aligned with epgDomains, one entry per EPG item. The entry is
                // null when the item's channel is not in the local channel map.
                for (tv.caldalin.android.sdk.sdp.objects.EPG e : epgs) {
                    EPGDomain epgDomain = new EPGDomain(e);
                    epgDomains.add(epgDomain);

                    boolean found = false;
                    ChannelDomain channelDomain = channelDomains.get(e.getChannelId());
                    if (channelDomain != null) {
                        logos.add(channelDomain.channel.getLogo());
                        found = true;
                    }

                    if (!found) {
                        logos.add(null);
                    }
                }

                start = System.currentTimeMillis();
                if (isLoadEpg) {
                    EPGDomain.save(epgDomains, logos, context.getContentResolver());
                }

                // The periodic EPG update service starts even when the EPG save was skipped.
                ContentWorkerEpgUtils.startUpdateEpgInTimeService(context);
            }

            if (!isLoadEpg) {
                sendAnalytics(ERROR_AUTHORIZATION);
            }

            ProfileUtils.updateLockedChannelByProfile(context, cache.getCurProfile());
            NotificationService.Companion.start(-1L, 5);

            boolean isLoadVod = PreferenceUtils.getBoolean("key_app_is_load_vod", false);

            // Dictionaries load only for a UC catalog when VOD loading is on or the account has
            // purchases. Serials and movies also need the VOD flag.
            if (CheckCatalogUtil.isUCCatalog() && (isLoadVod || havePurchases)) {
                publishMessage(36, R.string.splash_screen_load_genres_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadContentGenresDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadContentGenresDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(38, R.string.splash_screen_load_categories_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadContentCategoriesDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadContentCategoriesDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(41, R.string.splash_screen_load_rubrics_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadContentRubricsDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadContentRubricsDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(44, R.string.splash_screen_load_awards_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadMovieAwardsDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadMovieAwardsDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(48, R.string.splash_screen_load_awards_nominations_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadContenAwardsNominationsTypesDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadContenAwardsNominationsTypesDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(52, R.string.splash_screen_load_countries_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadContentCountriesDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadContentCountriesDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(54, R.string.splash_screen_load_professions_dictionary);

                startTime = System.currentTimeMillis();
                if (!ContentWorker.loadContentProfessionsTypesDictionaryFromUC(context)) {
                    sendAnalytics(ERROR_AUTHORIZATION);
                }
                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadContentProfessionsTypesDictionaryFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                publishMessage(58, R.string.splash_screen_load_providers);
                Logger.i(SplashLoaderCU.class.getSimpleName(), "load providers");

                if (isLoadVod) {
                    publishMessage(60, R.string.splash_screen_load_meta_content);
                    publishMessage(60, R.string.splash_screen_load_serials);

                    Logger.i(SplashLoaderCU.class.getSimpleName(), "FIRST SERIALS");

                    startTime = System.currentTimeMillis();
                    // Only the first page is loaded: from index 0, CONTENT_PAGE_SIZE items.
                    if (!ContentWorker.loadSerialsFromUC(context, 0, MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), true)) {
                        sendAnalytics(ERROR_AUTHORIZATION);
                    }
                    Logger.i(SplashLoaderCU.class.getSimpleName(), "loadSerialsFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                    publishMessage(75, R.string.splash_screen_load_movies);

                    Logger.i(SplashLoaderCU.class.getSimpleName(), "FIRST MOVIES");

                    startTime = System.currentTimeMillis();
                    if (!ContentWorker.loadMoviesFromUC(context, 0, MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), true)) {
                        sendAnalytics(ERROR_AUTHORIZATION);
                    }
                    Logger.i(SplashLoaderCU.class.getSimpleName(), "loadMoviesFromUC = " + (System.currentTimeMillis() - startTime) + " ms");
                }
            }

            publishMessage(90, R.string.splash_screen_load_npvr);

            if (PreferenceUtils.getBoolean("key_app_is_load_npvr", false)) {
                startTime = System.currentTimeMillis();
                NpvrWorker.loadRecords();

                Logger.i(SplashLoaderCU.class.getSimpleName(), "loadRecords = " + (System.currentTimeMillis() - startTime) + " ms");
            }

            // Called a second time, after channels and content are in the database.
            tryFirstFavoriteMigration();

            loadFavoriteChannels();

            loadFavoriteMovies();

            loadCustomLanguages();

            if (!loadMediaPositions()) {
                sendAnalytics(ERROR_AUTHORIZATION);
            } else {
                Logger.i(TAG, "startMediaPositionService: ");
            }

            startTime = System.currentTimeMillis();
            readDevices();
            Logger.i(SplashLoaderCU.class.getSimpleName(), "readDevices = " + (System.currentTimeMillis() - startTime) + " ms");

            // These flags are written only after every step above has run. An exception earlier,
            // or an EPG that failed to load, leaves key_data_base_reload true, so the next start
            // takes the full reload again.
            PreferenceUtils.putBoolean("key_first_update", true);
            // Written as !isLoadEpg, so a missing EPG forces the full load path again on the next
            // start.
            PreferenceUtils.putBoolean("key_data_base_reload", !isLoadEpg);
            PreferenceUtils.putLong("key_last_update_time", DateInApp.getInst().getNewDateLong());

            Logger.i(SplashLoaderCU.class.getSimpleName(), "FIRST LOADING FINISHED");

            publishMessage(100, R.string.splash_screen_profile_settings);
            sendAnalytics(SUCCESS_AUTHORIZATION);

            // The time-desync check can replace a success result. It needs the check interval to
            // have expired, a response code of 0, and a clock gap above the stored limit (default
            // MAX_SECONDS_DESYNC). Then it stamps the check time and returns code 14.
            EResp eResp = checkServiceAccountState(serviceAccount.getServiceAccountState());

            long maxDesyncTime = PreferenceUtils.getLong("key_desync_time_value", Constants.Companion.getMAX_SECONDS_DESYNC());
            // Math.abs makes a device clock that runs behind the server count the same as one that
            // runs ahead.
            if (isCheckTimeExpired && 0 == eResp.getResp() && Math.abs(differenceTimeSec) > maxDesyncTime) {
                PreferenceUtils.putLong("key_last_check_time", System.currentTimeMillis());
                return new EResp(14);
            }

            Logger.i(SplashLoaderCU.class.getSimpleName(), "loading all time = " + (System.currentTimeMillis() - startLoading) + " ms");

            return eResp;
        }

        // Short refresh path. It reloads records, favorites, languages and media positions, as the
        // full path does, and also audio tracks, subtitles and bookmarks, which the full path does
        // not load.
        publishMessage(90, R.string.splash_screen_load_npvr);

        if (PreferenceUtils.getBoolean("key_app_is_load_npvr", false)) {
            Logger.i(TAG, "FIRST RECORDS");

            NpvrWorker.loadRecords();

            // The timing is measured from before the full-load decision, so it covers everything
            // since then, not only the record load.
            Logger.i(SplashLoaderCU.class.getSimpleName(), "loadRecords = " + (System.currentTimeMillis() - startLoadSdPartTime) + " ms");
        }

        tryFirstFavoriteMigration();

        loadFavoriteChannels();

        loadFavoriteMovies();

        loadCustomLanguages();

        if (!loadMediaPositions()) {
            sendAnalytics(ERROR_AUTHORIZATION);
        } else {
            Logger.i(TAG, "startMediaPositionService: ");
        }

        if (!loadContentAudioTracks()) {
            sendAnalytics(ERROR_AUTHORIZATION);
        } else {
            Logger.i(TAG, "content audio tracks loaded from server and saved to local DB");
        }

        if (!loadContentSubtitles()) {
            sendAnalytics(ERROR_AUTHORIZATION);
        } else {
            Logger.i(TAG, "subtitles loaded from server and saved to local DB");
        }

        if (!loadBookmarks()) {
            sendAnalytics(ERROR_AUTHORIZATION);
        } else {
            Logger.i(TAG, "bookmarks loaded from server and saved to local DB");
        }

        AccessLevelUtils.setupSortOrder(context);
        ProfileUtils.updateLockedChannelByProfile(context, cache.getCurProfile());

        // Cleared unconditionally here, unlike the full path, so the next start keeps the short
        // path unless another trigger fires.
        PreferenceUtils.putBoolean("key_data_base_reload", false);

        publishMessage(100, R.string.splash_screen_finish_loading);
        readDevices();
        sendAnalytics(SUCCESS_AUTHORIZATION);

        EResp eResp = checkServiceAccountState(serviceAccount.getServiceAccountState());

        long maxDesyncTime = PreferenceUtils.getLong("key_desync_time_value", Constants.Companion.getMAX_SECONDS_DESYNC());
        // Same desync check as on the full path. Without it this path would return the
        // account-state result even with the clocks far apart.
        if (isCheckTimeExpired && 0 == eResp.getResp() && Math.abs(differenceTimeSec) > maxDesyncTime) {
            PreferenceUtils.putLong("key_last_check_time", System.currentTimeMillis());
            return new EResp(14);
        }

        Logger.i(SplashLoaderCU.class.getSimpleName(), "loading all time = " + (System.currentTimeMillis() - startLoading) + " ms");

        return eResp;
    }

    /**
     * Catches every exception and returns null instead of throwing, so a failed settings request
     * never stops loading.
     */
    private DeviceSetting loadDeviceSettings() {
        try {
            return MetaDataManager.Companion.getFactoryDAO().getSettingDAO().getGetSettings();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error while load device settings: " + e.getMessage());
        }
        return null;
    }

    /**
     * Every event is named "Authorize" with the same fixed fields. Only the Action/ea values
     * change (Success or Error), and the server URL and UID are read from MetaDataManager at call
     * time.
     */
    private void sendAnalytics(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("method", "Authorize");
        bundle.putString("Action", action);
        bundle.putString("content", MetaDataManager.Companion.getInst().getServerUrl());
        bundle.putString("content_type", "image");
        bundle.putString("an", "DEMOTV");
        bundle.putString("av", "5.7.1");
        bundle.putString("cid", MetaDataManager.Companion.getInst().getUID());
        bundle.putString("tid", "UA-XXXXXXXX-X");
        bundle.putString("v", "1");
        bundle.putString("t", "event");
        bundle.putString("cd", "/mobile/ui/SplashActivity");
        bundle.putString("ec", "Authorize");
        bundle.putString("ea", action);
        bundle.putString("el", MetaDataManager.Companion.getInst().getServerUrl());
        bundle.putString("cd5", "ANDROID");
        mTracker.logEvent("Authorize", bundle);
        Logger.i(TAG, "sendAnalytics: Authorization " + bundle.toString());
    }

    private void readDevices() {
        // Starts as an empty list, so an SdkException still pushes an empty copy to DeviceWorker.
        // Only a null return from the DAO leaves the stored device list unchanged.
        List deviceList = new ArrayList<>();
        try {
            deviceList = MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().getDeviceList();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        if (deviceList != null) {
            // DeviceWorker gets a new ArrayList copy, not the list object the DAO returned.
            DeviceWorker.putDeviceList(new ArrayList<>(deviceList));
        }
    }
}
