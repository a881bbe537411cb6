package tv.caldalin.android.lime.mobile.content;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.DAOFactory;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.Service;

/**
 * The account's content and settings beyond channels: loaded from the server into the local
 * database, or kept in memory where nothing stores them. A failed load is logged and reported
 * by the return value.
 */
public final class ContentWorker {

    private static final String TAG = ContentWorker.class.getSimpleName();

    private static List<Dictionary> sDrmList = new ArrayList<>();
    private static List<Dictionary> sContentProviders = new ArrayList<>();
    private static List<Service> sUserServices = new ArrayList<>();

    private ContentWorker() {
    }

    private static DAOFactory dao() {
        return MetaDataManager.Companion.getFactoryDAO();
    }

    /**
     * Reads the DRM resources (license servers, whether tokens are needed) and keeps them.
     */
    public static boolean loadDrmList() {
        try {
            sDrmList = dao().getMetaDictionaryDAO().getDictionary("drm");
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadDrmList: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return the DRM resource with the id, or null when none was loaded
     */
    public static Dictionary getDrmResourceById(Long drmId) {
        for (Dictionary drm : sDrmList) {
            if (drm.getId() != null && drm.getId().equals(drmId)) {
                return drm;
            }
        }
        return null;
    }

    /**
     * Reads the content providers of the catalog and keeps them.
     *
     * @return the providers; the ones kept before when the request fails
     */
    public static List<Dictionary> loadContentProvidersFromUC(Context context) {
        try {
            sContentProviders = dao().getMetaDictionaryDAO().getDictionary("contentProvider");
        } catch (SdkException e) {
            Logger.e(TAG, "loadContentProvidersFromUC: " + e.getMessage());
        }
        return sContentProviders;
    }

    public static List<Dictionary> getContentProviderList() {
        return sContentProviders;
    }

    /**
     * Reads the account's services, keeps them and stores them in the local database.
     */
    public static boolean loadUserServices() {
        try {
            sUserServices = dao().getUserServicesDAO().getServices();
            List<ServiceDomain> domains = new ArrayList<>();
            for (Service service : sUserServices) {
                domains.add(new ServiceDomain(service));
            }
            ServiceDomain.save(domains, BaseApp.getInstance().getContentResolver());
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadUserServices: " + e.getMessage());
            return false;
        }
    }

    public static List<Service> getUserServices() {
        return sUserServices;
    }

    /**
     * @return the purchases the account may watch, or null when the request fails
     */
    public static List<PurchaseAvailable> loadPurchasedAvailable() {
        try {
            return dao().getMetaContentDAO().getAvailablePurchases();
        } catch (SdkException e) {
            Logger.e(TAG, "loadPurchasedAvailable: " + e.getMessage());
            return null;
        }
    }

    public static boolean loadAccessLevelDictionary(Context context) {
        try {
            AccessLevelDictionaryDomain.save(dao().getMetaDictionaryDAO().getDictionary("accessLevel"), context.getContentResolver());
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadAccessLevelDictionary: " + e.getMessage());
            return false;
        }
    }

    public static boolean loadContentGenresDictionaryFromUC(Context context) {
        return loadDictionary("genre", MetaGenresDictionaryContract.TABLE_NAME);
    }

    public static boolean loadContentCategoriesDictionaryFromUC(Context context) {
        return loadDictionary("category", MetaCategoriesDictionaryContract.TABLE_NAME);
    }

    public static boolean loadContentRubricsDictionaryFromUC(Context context) {
        return loadDictionary("rubric", MetaRubricsDictionaryContract.TABLE_NAME);
    }

    public static boolean loadMovieAwardsDictionaryFromUC(Context context) {
        return loadDictionary("award", MetaAwardDictionaryContract.TABLE_NAME);
    }

    public static boolean loadContenAwardsNominationsTypesDictionaryFromUC(Context context) {
        return loadDictionary("awardNomination", MetaAwardNominationTypeDictContract.TABLE_NAME);
    }

    public static boolean loadContentCountriesDictionaryFromUC(Context context) {
        return loadDictionary("country", MetaCountriesDictionaryContract.TABLE_NAME);
    }

    public static boolean loadContentProfessionsTypesDictionaryFromUC(Context context) {
        return loadDictionary("profession", MetaMovieProfessionDictionaryContract.TABLE_NAME);
    }

    /**
     * Stores the entries of a server dictionary, id and name, in the table.
     */
    private static boolean loadDictionary(String name, String tableName) {
        try {
            List<ContentValues> rows = new ArrayList<>();
            for (Dictionary dictionary : dao().getMetaDictionaryDAO().getDictionary(name)) {
                ContentValues values = new ContentValues();
                values.put("id", dictionary.getId());
                values.put("name", dictionary.getName());
                rows.add(values);
            }
            BaseDbProvider.bulkInsert(tableName, rows);
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadDictionary " + name + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean loadMoviesFromUC(Context context, int from, int to, boolean isFirst) {
        return loadMetaContent(MetaContentType.video, from, to);
    }

    public static boolean loadSerialsFromUC(Context context, int from, int to, boolean isFirst) {
        return loadMetaContent(MetaContentType.series, from, to);
    }

    /**
     * Stores one page of catalogue items of the type.
     */
    private static boolean loadMetaContent(MetaContentType type, int from, int to) {
        try {
            List<ContentValues> rows = new ArrayList<>();
            for (MetaContent metaContent : dao().getMetaContentDAO().getContent(type, from, to)) {
                ContentValues values = new ContentValues();
                values.put("_id", metaContent.getId());
                values.put("type", type.name());
                values.put("name", metaContent.getName());
                rows.add(values);
            }
            BaseDbProvider.bulkInsert(MetaContentContract.TABLE_NAME, rows);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "loadMetaContent " + type + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the stored media positions with the current profile's on the server.
     */
    public static boolean loadMediaPositions(Context context) {
        Profile profile = DataCache.getInst().getCurProfile();
        try {
            MediaPositionDomain.save(dao().getMediaPositionsDAO().getMediaPositions(profile == null ? null : profile.getId()),
                    context.getContentResolver());
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadMediaPositions: " + e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the stored favourites of the type with the current profile's on the server.
     */
    public static boolean loadFavorites(String type, Context context) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null || profile.getId() == null) {
            return false;
        }
        try {
            String profileId = String.valueOf(profile.getId());
            FavoriteItem favoriteItem = dao().getFavoritesDAO().getFavorites(type, profileId);
            FavoritesDomain.removeAll(context.getContentResolver(), type, profileId);
            if (favoriteItem != null) {
                favoriteItem.setType(type);
                favoriteItem.setProfileId(profileId);
                FavoritesDomain.save(favoriteItem, context.getContentResolver());
            }
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadFavorites: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads a DRM token for a content (contentType "channel" or "meta") and an action (live, tstv,
     * npvr, pauselive), for the content's own DRM resource.
     */
    public static DRMToken loadDRMToken(Context context, String drmType, String contentType, long contentId, Long assetId, String action) throws SdkException {
        Long drmId = null;
        if ("channel".equals(contentType) || "remote_channel".equals(contentType)) {
            ChannelDomain channel = ChannelWorker.getChannelById(context, contentId);
            if (channel != null) {
                drmId = channel.channel.getDrmId() != null ? channel.channel.getDrmId() : channel.channel.getDvrDrmId();
            }
        }
        return loadDRMToken(context, drmId, drmType, contentType, contentId, assetId, action);
    }

    public static DRMToken loadDRMToken(Context context, Long drmId, String drmType, String contentType, long contentId, Long assetId, String action) throws SdkException {
        return dao().getChannelDAO().getDrmToken(drmId, drmType, contentType, contentId, assetId, action);
    }

    /**
     * @return the name of the channel category, or null for none (all channels)
     */
    public static String getCategoryName(Context context, long categoryId) {
        for (ChannelSubjectDomain subject : ChannelWorker.getChannelSubjects(context)) {
            if (subject.subject.getId() != null && subject.subject.getId() == categoryId) {
                return subject.subject.getName();
            }
        }
        return null;
    }
}
