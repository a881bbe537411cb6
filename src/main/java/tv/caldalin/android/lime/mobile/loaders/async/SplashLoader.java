package tv.caldalin.android.lime.mobile.loaders.async;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.BookmarkDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.CustomLanguagesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.dao.DAOFactory;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

/**
 * The splash loading. With a login and password it first links the device to that account
 * (4 when linked, 3 with the server's text when not); otherwise it runs loading, which here
 * confirms the account and subclasses extend into the full data load. A server error gives -1
 * with its text.
 */
public class SplashLoader extends BaseAsyncTaskLoader<EResp> {

    private static final String TAG = SplashLoader.class.getSimpleName();
    private static final int LINKED = 1;

    protected final String mLogin;
    protected final String mPassword;

    public SplashLoader(Context context, Handler handler, String login, String password) {
        super(context, handler);
        mLogin = login;
        mPassword = password;
    }

    @Override
    public EResp loadInBackgroundCustom() {
        try {
            if (!TextUtils.isEmpty(mLogin) && !TextUtils.isEmpty(mPassword)) {
                return linkDevice();
            }
            return loading(!PreferenceUtils.getBoolean("key_first_update", false));
        } catch (SdkException e) {
            Logger.e(TAG, "loadInBackgroundCustom: " + e.getMessage());
            return new EResp(-1, e.getMessage());
        }
    }

    private EResp linkDevice() throws SdkException {
        MetaDataManager.Companion.linkToGroup(MetaDataManager.Companion.getInst().getUID(), mLogin, mPassword, true);
        BasicResponse response = MetaDataManager.Companion.getBasicResponse();
        if (response != null && response.getCode() != null && response.getCode() == LINKED) {
            PreferenceUtils.putBoolean("key_first_update", false);
            return new EResp(4);
        }
        return new EResp(3, response == null ? null : response.getMessage());
    }

    /**
     * @param isFirstLoading true when nothing was loaded since the program was started or linked
     * @return the state of the account
     */
    protected EResp loading(boolean isFirstLoading) throws SdkException {
        AuthorizationDAO authorizationDAO = dao().getAuthorizationDAO();
        return checkServiceAccountState(authorizationDAO.getServiceAccount().getServiceAccountState());
    }

    /**
     * 0 lets the program start; 5 a fully blocked account, 19 a partly blocked one, 6, 22 and 23 a
     * closed, trial-closed and deleted one.
     */
    protected EResp checkServiceAccountState(ServiceAccountState state) {
        if (state == null) {
            return new EResp(0);
        }
        switch (state) {
            case FULLBLOCKED:
                return new EResp(5);
            case BLOCKED:
                return new EResp(19);
            case CLOSED:
                return new EResp(6);
            case TRIALCLOSED:
                return new EResp(22);
            case DELETED:
                return new EResp(23);
            default:
                return new EResp(0);
        }
    }

    protected static DAOFactory dao() {
        return MetaDataManager.Companion.getFactoryDAO();
    }

    private static Long curProfileId() {
        Profile profile = DataCache.getInst().getCurProfile();
        return profile == null ? null : profile.getId();
    }

    /**
     * Sends the favourites kept only on this device to the server, once; the current profile must
     * be known.
     */
    protected void tryFirstFavoriteMigration() {
        Long profileId = curProfileId();
        if (profileId == null || PreferenceUtils.getBoolean("key_favorites_migrated", false)) {
            return;
        }
        try {
            for (String type : new String[]{FavoritesDomain.ChannelsType, FavoritesDomain.MoviesType}) {
                List<FavoritesDomain> local = FavoritesDomain.load(getContext(), type, String.valueOf(profileId));
                if (local != null) {
                    List<Long> ids = new ArrayList<>();
                    for (FavoritesDomain favorite : local) {
                        ids.add(favorite.contentId);
                    }
                    FavoriteItem item = new FavoriteItem();
                    item.setProfileId(String.valueOf(profileId));
                    item.setType(type);
                    item.setValues(ids);
                    dao().getFavoritesDAO().setFavorites(item);
                }
            }
            PreferenceUtils.putBoolean("key_favorites_migrated", true);
        } catch (SdkException | SQLiteException e) {
            // SQLiteException: a new database has no local tables yet, so nothing to send.
            Logger.e(TAG, "tryFirstFavoriteMigration: " + e.getMessage());
        }
    }

    protected void loadFavoriteChannels() {
        ContentWorker.loadFavorites(FavoritesDomain.ChannelsType, getContext());
    }

    protected void loadFavoriteMovies() {
        ContentWorker.loadFavorites(FavoritesDomain.MoviesType, getContext());
    }

    /**
     * Replaces the stored language names with the server's language dictionary.
     */
    protected void loadCustomLanguages() {
        try {
            List<Dictionary> languages = dao().getMetaDictionaryDAO().getDictionary("language");
            CustomLanguagesDomain.removeAll(getContext().getContentResolver());
            CustomLanguagesDomain.insert(languages);
        } catch (SdkException e) {
            Logger.e(TAG, "loadCustomLanguages: " + e.getMessage());
        }
    }

    protected boolean loadMediaPositions() {
        return ContentWorker.loadMediaPositions(getContext());
    }

    /**
     * Replaces the stored audio-track choices with the current profile's on the server.
     */
    protected boolean loadContentAudioTracks() {
        try {
            List<AudioTrackInfo> audioTracks = dao().getAudioTracksDAO().getAudioTracks(curProfileId());
            AudioTracksDomain.removeAll(getContext().getContentResolver());
            AudioTracksDomain.insert(audioTracks);
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadContentAudioTracks: " + e.getMessage());
            return false;
        }
    }

    /**
     * Subtitle choices are kept on this device only: the server keeps none to load.
     */
    protected boolean loadContentSubtitles() {
        return true;
    }

    /**
     * Stores the current profile's bookmarks from the server.
     */
    protected boolean loadBookmarks() {
        try {
            BookmarkDomain.save(dao().getBookmarkDAO().getBookmarks(curProfileId()), getContext().getContentResolver());
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadBookmarks: " + e.getMessage());
            return false;
        }
    }

    /**
     * Removes the program's notifications from the status bar.
     */
    protected void clearNotificationsStatusBar(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
