package tv.caldalin.android.lime.mobile.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaGenresDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.DAOFactory;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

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
            PreferenceUtils.putBoolean("key_app_is_load_vod", hasVodService(sUserServices));
            PreferenceUtils.putBoolean("key_app_is_load_npvr", hasNpvrService(sUserServices));
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadUserServices: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return whether the operator offers films on demand: a service whose delivery rule is a VOD
     * one (SVOD, TVOD...), subscribed or not, so the catalogue is read and its films may be bought
     */
    static boolean hasVodService(List<Service> services) {
        if (services != null) {
            for (Service service : services) {
                String rule = service.getContentDeliveryRule();
                if (rule != null && rule.toUpperCase(java.util.Locale.ROOT).endsWith("VOD")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return whether the operator offers network recordings (an NPVR channel package), so the
     * start reads the account's recordings
     */
    static boolean hasNpvrService(List<Service> services) {
        if (services != null) {
            for (Service service : services) {
                if (service.getType() == ServiceType.NPVRCHANNELPACKAGE) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<Service> getUserServices() {
        return sUserServices;
    }

    /**
     * Buys content for the current profile through one of its purchase offers.
     *
     * @return null when the purchase went through, else the server's refusal
     */
    public static SdkException purchase(long purchaseOfferId) {
        Profile profile = DataCache.getInst().getCurProfile();
        try {
            dao().getMetaContentDAO().purchase(profile == null ? null : profile.getId(), purchaseOfferId);
            return null;
        } catch (SdkException e) {
            Logger.e(TAG, "purchase: " + e.getMessage());
            return e;
        }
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
        return loadMetaContent(context, MetaContentType.video, from, to, isFirst ? "key_server_have_movie" : null);
    }

    public static boolean loadSerialsFromUC(Context context, int from, int to, boolean isFirst) {
        return loadMetaContent(context, MetaContentType.series, from, to, isFirst ? "key_server_have_serial" : null);
    }

    /**
     * Stores one page of catalogue items of the type; for the first page, records under the key
     * whether the server has any.
     */
    private static boolean loadMetaContent(Context context, MetaContentType type, int from, int to, String haveKey) {
        try {
            List<MetaContent> page = dao().getMetaContentDAO().getContent(type, from, to);
            saveMetaContentList(context, page);
            if (haveKey != null) {
                PreferenceUtils.putBoolean(haveKey, !page.isEmpty());
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "loadMetaContent " + type + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Stores the catalogue items with the names of their genres and countries, as the screens show
     * them.
     */
    public static List<MetaContentDomain> saveMetaContentList(Context context, List<MetaContent> metaContents) {
        Map<Long, String> genres = new HashMap<>();
        for (MetaGenresDictionaryDomain genre : getGenres(context)) {
            genres.put(genre.genre.getId(), genre.genre.getName());
        }
        Map<Long, String> countries = new HashMap<>();
        for (MetaCountriesDictionaryDomain country : getMetaCountries(context)) {
            countries.put(country.metaCountries.getId(), country.metaCountries.getName());
        }
        List<MetaContentDomain> domains = new ArrayList<>();
        for (MetaContent metaContent : metaContents) {
            MetaContentDomain domain = new MetaContentDomain(metaContent);
            domain.setGenresIds(metaContent.getGenres() == null ? "" : ArrayUtils.listToStringSeparatedByComma(metaContent.getGenres()));
            domain.setGenresNames(names(metaContent.getGenres(), genres));
            domain.setContryNames(names(metaContent.getCountries(), countries));
            domain.setDescription(metaContent.getDescription());
            if (metaContent.getRecommended() == null) {
                metaContent.setRecommended(false);
            }
            domains.add(domain);
        }
        MetaContentDomain.saveMetaContentList(context, domains);
        if (!metaContents.isEmpty()) {
            context.getContentResolver().notifyChange(MetaContentContract.CONTENT_URI, null);
        }
        return domains;
    }

    private static String names(List<Long> ids, Map<Long, String> dictionary) {
        List<String> names = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                if (dictionary.containsKey(id)) {
                    names.add(dictionary.get(id));
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Reads one page of the catalogue as the filter chooses it (the current profile's access level
     * at most) and stores it.
     *
     * @return the page in the server's order, or null when the request fails
     */
    public static List<MetaContent> loadMetaContentByFilter(Context context, String type, int from, int to, FilterValue filter) {
        List<MetaContentDomain> domains = loadMetaContentDomainsByFilter(context, type, from, to, filter);
        if (domains == null) {
            return null;
        }
        List<MetaContent> page = new ArrayList<>();
        for (MetaContentDomain domain : domains) {
            page.add(domain.metaContent);
        }
        return page;
    }

    /**
     * As loadMetaContentByFilter, the page as the screens show it.
     */
    public static List<MetaContentDomain> loadMetaContentDomainsByFilter(Context context, String type, int from, int to, FilterValue filter) {
        Profile profile = DataCache.getInst().getCurProfile();
        try {
            List<MetaContent> page = dao().getMetaContentDAO().getContent(MetaContentType.valueOf(type), null,
                    filter.getmGenresIds(), null, filter.getmYears() == null ? null : Arrays.asList(filter.getmYears()),
                    filter.getmProvidersIds(), filter.getmCountriesIds(),
                    profile == null ? null : profile.getCurrentAccessLevelId(), null, from, to, null);
            return saveMetaContentList(context, page);
        } catch (Exception e) {
            Logger.e(TAG, "loadMetaContentByFilter: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the items with the ids from the server and stores them.
     *
     * @return the items, empty when the request fails
     */
    public static List<MetaContent> loadMetaContentByIds(Context context, List<Long> ids) {
        try {
            List<MetaContent> items = dao().getMetaContentDAO().getContent(ids);
            saveMetaContentList(context, items);
            return items;
        } catch (Exception e) {
            Logger.e(TAG, "loadMetaContentByIds: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * @return the stored items with the ids, in no particular order
     */
    public static List<MetaContentDomain> getMetContentListByIds(Context context, List<Long> ids) {
        Cursor cursor = context.getContentResolver().query(MetaContentContract.CONTENT_URI, MetaContentContract.PROJECTION,
                MetaContentContract.TABLE_NAME + "._id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
                toStrings(ids), null);
        return cursor == null ? new ArrayList<MetaContentDomain>() : MetaContentDomain.getListContentDomains(context, cursor);
    }

    private static String[] toStrings(List<Long> ids) {
        String[] strings = new String[ids.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(ids.get(i));
        }
        return strings;
    }

    /**
     * The stored films of the genres (all films for the all-genres id) up to the access level, by
     * year, newest first.
     */
    public static Cursor getMetaContentByGenresAndAccessLevelCursor(Context context, long[] genresIds, long maxAccessLevelId) {
        String selection = MetaContentContract.TABLE_NAME + ".type = ? AND " + MetaContentContract.TABLE_NAME + ".accessLevel <= ?";
        List<String> args = new ArrayList<>(Arrays.asList(MetaContentType.video.name(),
                String.valueOf(AccessLevelUtils.checkMaxAccessLevelForContent(context, maxAccessLevelId))));
        if (!ContentWorkerMoviesUtils.isAllSerialsInArray(genresIds)) {
            List<String> likes = new ArrayList<>();
            for (long genreId : genresIds) {
                likes.add("(',' || " + MetaContentContract.TABLE_NAME + ".genres_ids || ',') LIKE ?");
                args.add("%," + genreId + ",%");
            }
            selection += " AND (" + TextUtils.join(" OR ", likes) + ")";
        }
        return context.getContentResolver().query(MetaContentContract.CONTENT_URI, MetaContentContract.PROJECTION, selection,
                args.toArray(new String[0]), MetaContentContract.TABLE_NAME + ".year DESC");
    }

    /**
     * Reads the item's details with its description from the server and stores them.
     *
     * @return the item, or null when the request fails
     */
    public static MetaContentDomain loadDetailsFromUC(long id, Context context) {
        try {
            MetaContent metaContent = dao().getMetaContentDAO().getDetails(id);
            if (metaContent == null) {
                return null;
            }
            if (metaContent.getDescription() == null) {
                metaContent.setDescription(dao().getMetaContentDAO().getDescription(id));
            }
            return saveMetaContentList(context, Collections.singletonList(metaContent)).get(0);
        } catch (Exception e) {
            Logger.e(TAG, "loadDetailsFromUC: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the item's description, "" when the server has none or the request fails
     */
    public static String loadDescriptionFromUC(long id) {
        try {
            String description = dao().getMetaContentDAO().getDescription(id);
            return description == null ? "" : description;
        } catch (SdkException e) {
            Logger.e(TAG, "loadDescriptionFromUC: " + e.getMessage());
            return "";
        }
    }

    /**
     * @return the item's purchase offers, child offers included when asked; empty when the request
     * fails
     */
    public static List<PurchaseOffer> loadPurchaseOffers(long id, boolean showChildOffers) {
        try {
            List<PurchaseOffer> offers = dao().getMetaContentDAO().getPurchaseOffer(id, showChildOffers);
            return offers == null ? new ArrayList<PurchaseOffer>() : offers;
        } catch (SdkException e) {
            Logger.e(TAG, "loadPurchaseOffers: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public static List<PurchaseOffer> loadPurchaseOffersFromUC(long id) {
        return loadPurchaseOffers(id, false);
    }

    /**
     * @return the item's offer in force, else its first offer, or null when it has none
     */
    public static PurchaseOffer loadPurchaseOfferFromUC(long id) {
        List<PurchaseOffer> offers = loadPurchaseOffersFromUC(id);
        for (PurchaseOffer offer : offers) {
            if (offer.isActive()) {
                return offer;
            }
        }
        return offers.isEmpty() ? null : offers.get(0);
    }

    /**
     * @return true when the account bought the item and the purchase has not run out
     */
    public static boolean loadPurchasedAvailable(long id) {
        List<PurchaseAvailable> purchases = loadPurchasedAvailable();
        if (purchases != null) {
            for (PurchaseAvailable purchase : purchases) {
                if (purchase.getId() != null && purchase.getId() == id) {
                    return purchase.getEndTime() == null || purchase.getEndTime().getTime() > System.currentTimeMillis();
                }
            }
        }
        return false;
    }

    /**
     * Reads the account's services.
     *
     * @return the services by id, the ones kept before when the request fails
     */
    public static Map<Long, Service> loadServices(Context context) {
        loadUserServices();
        Map<Long, Service> services = new HashMap<>();
        for (Service service : sUserServices) {
            services.put(service.getId(), service);
        }
        return services;
    }

    /**
     * @return the seasons of the series, null when the request fails
     */
    public static List<MetaContent> loadSerialSeasonsFromUC(long serialId) {
        try {
            return dao().getMetaContentDAO().getSeasons(serialId);
        } catch (Exception e) {
            Logger.e(TAG, "loadSerialSeasonsFromUC: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the episodes of the season, null when the request fails
     */
    public static List<MetaContent> loadSeasonsEpisodesFromUC(long seasonId) {
        try {
            return dao().getMetaContentDAO().getEpisodes(seasonId);
        } catch (Exception e) {
            Logger.e(TAG, "loadSeasonsEpisodesFromUC: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the year ranges the catalogue can be filtered by, empty when the request fails
     */
    public static List<YearRange> loadYearRangeList(Context context) {
        try {
            return dao().getMetaDictionaryDAO().getYearRanges();
        } catch (SdkException e) {
            Logger.e(TAG, "loadYearRangeList: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public static List<MetaGenresDictionaryDomain> getGenres(Context context) {
        return MetaGenresDictionaryDomain.loadAll(context.getContentResolver());
    }

    public static List<MetaCountriesDictionaryDomain> getMetaCountries(Context context) {
        return MetaCountriesDictionaryDomain.loadAll(context.getContentResolver());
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
     * @return the current profile's stored favourites of the type ("Channels", "Movies"), in
     * their order; null when there are none, empty without a profile
     */
    public static List<FavoritesDomain> getFavorites(Context context, String type) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null || profile.getId() == null) {
            return new ArrayList<>();
        }
        return FavoritesDomain.load(context, type, String.valueOf(profile.getId()));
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
                if (action != null && !"live".equals(action) && channel.channel.getDvrDrmId() != null) {
                    drmId = channel.channel.getDvrDrmId();
                } else {
                    drmId = channel.channel.getDrmId() != null ? channel.channel.getDrmId() : channel.channel.getDvrDrmId();
                }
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
