/*
 * Maps one content item between an SDK MetaContent object and rows of a content-provider table,
 * along with related rows for trailers, images, genres, countries, groups, persons, awards,
 * rubrics and search entries. The cursor constructors rebuild a MetaContent from one row and also
 * pull its trailers and image set by the same id. toContentValues goes the other way and feeds the
 * single and list save methods, which first try an update by id and insert only when no row
 * changed. The recommended and purchased columns are stored inverted, with 0 meaning true, and
 * both directions keep that rule. When choosing an asset to play, DRM types are preferred in the
 * order the build config lists them.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldalin.android.lime.mobile.BuildConfig;
import tv.caldalin.android.lime.mobile.db.domen.ISearchItem;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.SearchEntryDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.MovieContract;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaAsset;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;
import tv.caldalin.android.sdk.sdp.objects.MetaProvider;
import tv.caldalin.android.sdk.sdp.objects.MetaTrailer;

/**
 * Reuses filmUrl, filmDuration, genresIds, genresNames and purchased from MovieDomain, assigning
 * them without declaring them here. Several overrides only delegate to the parent or return fixed
 * values such as 0, false or an empty string.
 */
public class MetaContentDomain extends MovieDomain {

    protected static final String SUFFIX_WVM = ".wvm";

    protected static final String SUFFIX_M3U8 = "/variant.m3u8";

    /**
     * createFromParcel builds each instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<MetaContentDomain> CREATOR = new Parcelable.Creator<MetaContentDomain>() {
        @Override
        public MetaContentDomain createFromParcel(Parcel in) {
            return new MetaContentDomain(in);
        }

        @Override
        public MetaContentDomain[] newArray(int size) {
            return new MetaContentDomain[size];
        }
    };

    /**
     * Backing SDK object that most getters read from directly, so isSerial, getTrailerUrl,
     * getYear, getLogo, getNewDays and toContentValues need it non-null. The default and Parcel
     * constructors leave it null.
     */
    public MetaContent metaContent;
    /**
     * Sort key read from the accessLevelSortOrder column. On save, that column is recomputed from
     * the access level through AccessLevelUtils rather than taken from this field.
     */
    protected int accessLevelSortOrder;
    /**
     * Id of the provider whose asset supplies filmUrl and duration. It is 0 when the row has no
     * provider id or the MetaContent has no providers.
     */
    protected long providerId;
    /**
     * Starts as an empty string, but a cursor row with a null description sets it to null;
     * getDescription turns null back into an empty string.
     */
    protected String description = "";
    /**
     * Country names as one text value, returned by both getContryNames and getCountry and saved to
     * the country column.
     */
    protected String contryNames = "";
    protected String actors = "";
    protected String director = "";
    /**
     * Logo from the logo column, used by getLogo only when the image set has no logo.
     */
    protected String logo;
    /**
     * Both ratings stay 0 when their column is null.
     */
    protected float kinopoiskRating;
    protected float imdbRating;

    public MetaContentDomain() {
    }

    /**
     * Reads the row at the cursor's current position using the table's prefixed column names.
     * Every listed column must exist or getColumnIndexOrThrow throws before any field is set. It
     * also queries the trailer and image tables by the row id, so each row costs extra resolver
     * calls.
     */
    public MetaContentDomain(ContentResolver cr, Cursor cursor) {
        int cid = cursor.getColumnIndexOrThrow("_id");
        int cproviderId = cursor.getColumnIndexOrThrow("Meta\u0421ontent_provider_id");
        int ctype = cursor.getColumnIndexOrThrow("Meta\u0421ontent_type");
        int cseasonId = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seasonId");
        int cseriesId = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seriesId");
        int cname = cursor.getColumnIndexOrThrow("Meta\u0421ontent_name");
        int cOriginalName = cursor.getColumnIndexOrThrow("Meta\u0421ontent_originalName");
        int cYear = cursor.getColumnIndexOrThrow("Meta\u0421ontent_year");
        int cSeriesUniqueId = cursor.getColumnIndexOrThrow("Meta\u0421ontent_seriesUniqueId");
        int cAccessLevel = cursor.getColumnIndexOrThrow("Meta\u0421ontent_accessLevel");
        int cRecommended = cursor.getColumnIndexOrThrow("Meta\u0421ontent_recommended");
        int cStartDate = cursor.getColumnIndexOrThrow("Meta\u0421ontent_startDate");
        int cEndDate = cursor.getColumnIndexOrThrow("Meta\u0421ontent_endDate");
        int cVersion = cursor.getColumnIndexOrThrow("Meta\u0421ontent_version");
        int cDuration = cursor.getColumnIndexOrThrow("Meta\u0421ontent_duration");
        int cParent = cursor.getColumnIndexOrThrow("Meta\u0421ontent_parent");
        int cFilmUrl = cursor.getColumnIndexOrThrow("Meta\u0421ontent_film_url");
        int cGenresIds = cursor.getColumnIndexOrThrow("Meta\u0421ontent_genres_ids");
        int cGenresNames = cursor.getColumnIndexOrThrow("Meta\u0421ontent_genres_names");
        int cCountry = cursor.getColumnIndexOrThrow("Meta\u0421ontent_country");
        int cActors = cursor.getColumnIndexOrThrow("Meta\u0421ontent_actors");
        int cDirectors = cursor.getColumnIndexOrThrow("Meta\u0421ontent_directors");
        int cPurchased = cursor.getColumnIndexOrThrow("Meta\u0421ontent_purchased");
        int cDescription = cursor.getColumnIndexOrThrow("Meta\u0421ontent_description");
        int cLogo = cursor.getColumnIndexOrThrow("Meta\u0421ontent_logo");
        int cKr = cursor.getColumnIndexOrThrow("Meta\u0421ontent_kinop_r");
        int cImdbR = cursor.getColumnIndexOrThrow("Meta\u0421ontent_imdb_r");
        // only checks that the column exists
        cursor.getColumnIndexOrThrow("Meta\u0421ontent_dvr_drm_type");
        int cDrmType = cursor.getColumnIndexOrThrow("Meta\u0421ontent_drm_type");
        int cServices = cursor.getColumnIndexOrThrow("Meta\u0421ontent_services");

        long id = cursor.getLong(cid);
        // A null provider id becomes 0, the same value the MetaContent constructor leaves when
        // there are no providers.
        long providerId = cursor.isNull(cproviderId) ? 0 : cursor.getLong(cproviderId);
        metaContent = new MetaContent();
        metaContent.setId(id);
        // valueOf throws IllegalArgumentException unless the stored text is an exact enum constant
        // name; toContentValues stores name(), so rows written by this class read back.
        metaContent.setType(cursor.isNull(ctype) ? null : MetaContentType.valueOf(cursor.getString(ctype)));
        metaContent.setSeasonId(cursor.isNull(cseasonId) ? null : cursor.getLong(cseasonId));
        metaContent.setSeriesId(cursor.isNull(cseriesId) ? null : cursor.getLong(cseriesId));
        metaContent.setName(cursor.isNull(cname) ? null : cursor.getString(cname));
        metaContent.setDrmType(cursor.isNull(cDrmType) ? null : cursor.getString(cDrmType));
        metaContent.setOriginalName(cursor.isNull(cOriginalName) ? null : cursor.getString(cOriginalName));
        metaContent.setYear(cursor.isNull(cYear) ? null : cursor.getString(cYear));
        metaContent.setSeriesUniqueId(cursor.isNull(cSeriesUniqueId) ? null : cursor.getString(cSeriesUniqueId));
        metaContent.setAccessLevel(cursor.isNull(cAccessLevel) ? null : cursor.getLong(cAccessLevel));
        setAccessLevelSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("Meta\u0421ontent_accessLevelSortOrder")));
        // Stored inverted: 0 reads as true and any other value as false, matching toContentValues,
        // which writes 1 for false. A null column leaves recommended null.
        metaContent.setRecommended(cursor.isNull(cRecommended) ? null : cursor.getInt(cRecommended) == 0);
        // Dates are stored as epoch milliseconds and rebuilt into Date objects.
        metaContent.setStartDate(cursor.isNull(cStartDate) ? null : new Date(cursor.getLong(cStartDate)));
        metaContent.setEndDate(cursor.isNull(cEndDate) ? null : new Date(cursor.getLong(cEndDate)));
        metaContent.setVersion(cursor.isNull(cVersion) ? null : cursor.getLong(cVersion));

        // Duration goes both to the inherited filmDuration and to metaContent, with 0 for a null
        // column.
        int dur = cursor.isNull(cDuration) ? 0 : cursor.getInt(cDuration);
        filmDuration = dur;
        metaContent.setDuration(dur);
        metaContent.setParent(cursor.isNull(cParent) ? null : cursor.getLong(cParent));

        filmUrl = cursor.isNull(cFilmUrl) ? null : cursor.getString(cFilmUrl);
        setGenresIds(cursor.isNull(cGenresIds) ? null : cursor.getString(cGenresIds));
        setGenresNames(cursor.isNull(cGenresNames) ? null : cursor.getString(cGenresNames));
        setContryNames(cursor.isNull(cCountry) ? null : cursor.getString(cCountry));
        setActors(cursor.isNull(cActors) ? null : cursor.getString(cActors));
        setDirector(cursor.isNull(cDirectors) ? null : cursor.getString(cDirectors));
        setDescription(cursor.isNull(cDescription) ? null : cursor.getString(cDescription));
        // Copies the value just read, null included, so metaContent's description matches the
        // field.
        metaContent.setDescription(description);
        setLogo(cursor.isNull(cLogo) ? null : cursor.getString(cLogo));
        setImdbRating(cursor.isNull(cImdbR) ? 0 : cursor.getFloat(cImdbR));
        setKinopoiskRating(cursor.isNull(cKr) ? 0 : cursor.getFloat(cKr));
        setProviderId(providerId);
        // Same inverted encoding as recommended; a null column means not purchased.
        setPurchased(cursor.isNull(cPurchased) ? false : cursor.getInt(cPurchased) == 0);

        // Trailers on metaContent are set only when the lookup returns a list. An empty list sets
        // an empty trailer list, while a null result leaves trailers as they were.
        List<MetaTrailerDomain> trailerDomains =  MetaTrailerDomain.loadByMeta(cr, id);
        List<MetaTrailer> trailers = new ArrayList<>();
        if (trailerDomains != null) {
            for (int i = 0, size = trailerDomains.size(); i < size; i++) {
                trailers.add(trailerDomains.get(i).getMetaTrailer());
            }
            metaContent.setTrailers(trailers);
        }

        // Image set for the same id. If none is found, images stay unset and getLogo falls back to
        // the logo column.
        MetaImageDomain metaImageDomain = MetaImageDomain.loadByMeta(cr, id);
        if (metaImageDomain != null) {
            metaContent.setImages(metaImageDomain.getMetaImage());
        }

        // Services are stored as comma-separated ids; for example, "3,7" becomes [3, 7]. A piece
        // that is not a plain long, such as an empty piece or one with surrounding spaces, makes
        // Long.parseLong throw NumberFormatException. A null column leaves services null.
        String sservices = cursor.getString(cServices);
        ArrayList<Long> services = null;
        if (sservices != null) {
            String[] sids = sservices.split(",");
            services = new ArrayList<>();
            for (String sid : sids) {
                services.add(Long.parseLong(sid));
            }
        }
        metaContent.setServices(services);
    }

    /**
     * Same mapping as the two-argument constructor, but for cursors whose columns are named
     * table-dot-column. The flag is never read and only selects this overload.
     */
    public MetaContentDomain(ContentResolver cr, Cursor cursor, boolean faked) {
        int fcid = cursor.getColumnIndexOrThrow("_id");
        int fcproviderId = cursor.getColumnIndexOrThrow("Meta\u0421ontent.provider_id");
        int fctype = cursor.getColumnIndexOrThrow("Meta\u0421ontent.type");
        int fcseasonId = cursor.getColumnIndexOrThrow("Meta\u0421ontent.seasonId");
        int fcseriesId = cursor.getColumnIndexOrThrow("Meta\u0421ontent.seriesId");
        int fcname = cursor.getColumnIndexOrThrow("Meta\u0421ontent.name");
        int fcOriginalName = cursor.getColumnIndexOrThrow("Meta\u0421ontent.originalName");
        int fcYear = cursor.getColumnIndexOrThrow("Meta\u0421ontent.year");
        int fcSeriesUniqueId = cursor.getColumnIndexOrThrow("Meta\u0421ontent.seriesUniqueId");
        int fcAccessLevel = cursor.getColumnIndexOrThrow("Meta\u0421ontent.accessLevel");
        int fcRecommended = cursor.getColumnIndexOrThrow("Meta\u0421ontent.recommended");
        int fcStartDate = cursor.getColumnIndexOrThrow("Meta\u0421ontent.startDate");
        int fcEndDate = cursor.getColumnIndexOrThrow("Meta\u0421ontent.endDate");
        int fcVersion = cursor.getColumnIndexOrThrow("Meta\u0421ontent.version");
        int fcDuration = cursor.getColumnIndexOrThrow("Meta\u0421ontent.duration");
        int fcParent = cursor.getColumnIndexOrThrow("Meta\u0421ontent.parent");
        int fcFilmUrl = cursor.getColumnIndexOrThrow("Meta\u0421ontent.film_url");
        int fcGenresIds = cursor.getColumnIndexOrThrow("Meta\u0421ontent.genres_ids");
        int fcGenresNames = cursor.getColumnIndexOrThrow("Meta\u0421ontent.genres_names");
        int fcCountry = cursor.getColumnIndexOrThrow("Meta\u0421ontent.country");
        int fcActors = cursor.getColumnIndexOrThrow("Meta\u0421ontent.actors");
        int fcDirectors = cursor.getColumnIndexOrThrow("Meta\u0421ontent.directors");
        int fcPurchased = cursor.getColumnIndexOrThrow("Meta\u0421ontent.purchased");
        int fcDescription = cursor.getColumnIndexOrThrow("Meta\u0421ontent.description");
        int fcLogo = cursor.getColumnIndexOrThrow("Meta\u0421ontent.logo");
        int fcKr = cursor.getColumnIndexOrThrow("Meta\u0421ontent.kinop_r");
        int fcImdbR = cursor.getColumnIndexOrThrow("Meta\u0421ontent.imdb_r");
        // only checks that the column exists
        cursor.getColumnIndexOrThrow("Meta\u0421ontent.dvr_drm_type");
        int fcDrmType = cursor.getColumnIndexOrThrow("Meta\u0421ontent.drm_type");
        int fcServices = cursor.getColumnIndexOrThrow("Meta\u0421ontent.services");

        long id = cursor.getLong(fcid);
        long providerId = cursor.isNull(fcproviderId) ? 0 : cursor.getLong(fcproviderId);
        metaContent = new MetaContent();
        metaContent.setId(id);
        metaContent.setType(cursor.isNull(fctype) ? null : MetaContentType.valueOf(cursor.getString(fctype)));
        metaContent.setSeasonId(cursor.isNull(fcseasonId) ? null : cursor.getLong(fcseasonId));
        metaContent.setSeriesId(cursor.isNull(fcseriesId) ? null : cursor.getLong(fcseriesId));
        metaContent.setName(cursor.isNull(fcname) ? null : cursor.getString(fcname));
        metaContent.setDrmType(cursor.isNull(fcDrmType) ? null : cursor.getString(fcDrmType));
        metaContent.setOriginalName(cursor.isNull(fcOriginalName) ? null : cursor.getString(fcOriginalName));
        metaContent.setYear(cursor.isNull(fcYear) ? null : cursor.getString(fcYear));
        metaContent.setSeriesUniqueId(cursor.isNull(fcSeriesUniqueId) ? null : cursor.getString(fcSeriesUniqueId));
        metaContent.setAccessLevel(cursor.isNull(fcAccessLevel) ? null : cursor.getLong(fcAccessLevel));
        setAccessLevelSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("Meta\u0421ontent.accessLevelSortOrder")));
        metaContent.setRecommended(cursor.isNull(fcRecommended) ? null : cursor.getInt(fcRecommended) == 0);
        metaContent.setStartDate(cursor.isNull(fcStartDate) ? null : new Date(cursor.getLong(fcStartDate)));
        metaContent.setEndDate(cursor.isNull(fcEndDate) ? null : new Date(cursor.getLong(fcEndDate)));
        metaContent.setVersion(cursor.isNull(fcVersion) ? null : cursor.getLong(fcVersion));
        filmDuration = cursor.isNull(fcDuration) ? 0 : cursor.getInt(fcDuration);
        metaContent.setParent(cursor.isNull(fcParent) ? null : cursor.getLong(fcParent));
        filmUrl = cursor.isNull(fcFilmUrl) ? null : cursor.getString(fcFilmUrl);
        setGenresIds(cursor.isNull(fcGenresIds) ? null : cursor.getString(fcGenresIds));
        setGenresNames(cursor.isNull(fcGenresNames) ? null : cursor.getString(fcGenresNames));
        setContryNames(cursor.isNull(fcCountry) ? null : cursor.getString(fcCountry));
        setActors(cursor.isNull(fcActors) ? null : cursor.getString(fcActors));
        setDirector(cursor.isNull(fcDirectors) ? null : cursor.getString(fcDirectors));
        setDescription(cursor.isNull(fcDescription) ? null : cursor.getString(fcDescription));
        setLogo(cursor.isNull(fcLogo) ? null : cursor.getString(fcLogo));
        setImdbRating(cursor.isNull(fcImdbR) ? 0 : cursor.getFloat(fcImdbR));
        setKinopoiskRating(cursor.isNull(fcKr) ? 0 : cursor.getFloat(fcKr));
        setProviderId(providerId);
        setPurchased(cursor.isNull(fcPurchased) ? false : cursor.getInt(fcPurchased) == 0);

        List<MetaTrailerDomain> trailerDomains =  MetaTrailerDomain.loadByMeta(cr, id);
        List<MetaTrailer> trailers = new ArrayList<>();
        if (trailerDomains != null) {
            for (int i = 0, size = trailerDomains.size(); i < size; i++) {
                trailers.add(trailerDomains.get(i).getMetaTrailer());
            }
            metaContent.setTrailers(trailers);
        }

        MetaImageDomain metaImageDomain = MetaImageDomain.loadByMeta(cr, id);
        if (metaImageDomain != null) {
            metaContent.setImages(metaImageDomain.getMetaImage());
        }

        // Same comma-separated parsing and failure rules as in the other cursor constructor.
        String sservices = cursor.getString(fcServices);
        ArrayList<Long> services = null;
        if (sservices != null) {
            String[] sids = sservices.split(",");
            services = new ArrayList<>();
            for (String sid : sids) {
                services.add(Long.parseLong(sid));
            }
        }
        metaContent.setServices(services);
    }

    /**
     * Wraps an SDK MetaContent without touching the database. Only the first provider is used: its
     * id becomes providerId, and getAssetForProvider picks the asset that gives filmUrl and
     * filmDuration. With a null MetaContent or no providers, providerId stays 0 and filmUrl and
     * filmDuration are not assigned here.
     */
    public MetaContentDomain(MetaContent metaContent) {
        this.metaContent = metaContent;
        List<MetaProvider> metaProviders = metaContent != null && metaContent.getProviders() != null
                ? metaContent.getProviders() : null;
        if (metaProviders != null && metaProviders.size() > 0) {
            providerId = metaProviders.get(0).getProviderId();
            MetaAsset asset = getAssetForProvider(metaContent, providerId);
            filmUrl =  asset != null ? asset.getPlayURL() : null;
            filmDuration = asset != null && asset.getDuration() != null ? asset.getDuration() : 0;
        }
    }

    /**
     * Returns null for ids of 0 or below without querying, and also null when the query gives no
     * cursor or no rows. Only the first row is mapped, and the cursor is closed in every case,
     * including when the constructor throws.
     */
    public static MetaContentDomain load(ContentResolver cr, long id) {
        if (id > 0) {
            Cursor cursor = null;
            try {
                cursor = cr.query(MetaContentContract.buildUri(id), MetaContentContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new MetaContentDomain(cr, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Loads every row of the given type; type must be non-null because toString is called before
     * the query. Each row triggers extra trailer and image queries inside the constructor.
     */
    public static List<MetaContentDomain> load(ContentResolver cr, MetaContentType type) {
        List<MetaContentDomain> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = cr.query(MetaContentContract.buildUriByType(type.toString()), MetaContentContract.PROJECTION, null, null, null);
            if (cursor != null) {
                // An empty cursor is never moved; Android reports isAfterLast as true when the
                // count is 0, so the loop below is skipped.
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()){
                    result.add(new MetaContentDomain(cr, cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            // on any failure the items read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the duration of the first non-null asset, or 0 when there is none or that duration
     * is null. Later assets are not checked; for example, [null, asset(duration null), asset(90)]
     * gives 0.
     */
    protected static int getVideoDuration(List<MetaAsset> assets) {
        if (assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                if (assets.get(i) != null) {
                    Integer result = assets.get(i).getDuration();
                    return result != null ? result.intValue() : 0;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the play URL of the first non-null asset, which may itself be null. typeFm is
     * returned only when the list is null or holds no non-null entry; toContentValues passes an
     * empty string as that fallback.
     */
    protected static String fillVideoURL(List<MetaAsset> assets, String typeFm) {
        if (assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                if (assets.get(i) != null) {
                    return assets.get(i).getPlayURL();
                }
            }
        }

        return typeFm;
    }

    /**
     * Returns the DRM type of the first non-null asset, or an empty string when the list is null
     * or all entries are null.
     */
    protected static String getAssetDrmType(List<MetaAsset> assets) {
        if (assets != null) {
            for (int i = 0; i < assets.size(); i++) {
                if (assets.get(i) != null) {
                    return assets.get(i).getDrmType();
                }
            }
        }

        return "";
    }

    /**
     * Assets from every provider entry with a matching id are pooled.
     * BuildConfig.SUPPORTED_DRM_TYPES is then walked in order, and the first asset with a positive
     * DRM id and exactly that DRM type wins; if none match, the first pooled asset is returned.
     * Example: with types {A, B} and assets [x(drmId 0, A), y(drmId 5, B)], x fails A because its
     * id is not positive, and y matches B, so y is returned. A non-null meta needs non-null
     * getProviders().
     */
    public static MetaAsset getAssetForProvider(MetaContent meta, long providerId) {
        if (meta == null) {
            return null;
        }

        String[] supportedDrmTypes = BuildConfig.SUPPORTED_DRM_TYPES;
        List<MetaAsset> assets = new ArrayList<>();
        for (MetaProvider provider : meta.getProviders()) {
            if (provider.getProviderId() == providerId) {
                assets.addAll(provider.getAssets());
            }
        }

        // No asset for this provider id gives null, which the MetaContent constructor turns into a
        // null filmUrl and 0 duration.
        if (assets.size() == 0) {
            return null;
        }

        for (String drm : supportedDrmTypes) {
            for (MetaAsset asset : assets) {
                if (asset.getDrmId() != null && asset.getDrmId() > 0 && asset.getDrmType().equals(drm)) {
                    return asset;
                }
            }
        }

        return assets.get(0);
    }

    /**
     * Does nothing; persisting goes through saveMetaContent and the list save methods.
     */
    @Override
    public void save(ContentResolver resolver) {
    }

    /**
     * Always 0, and setContentPackageId ignores its argument.
     */
    @Override
    public long getContentPackageId() {
        return 0;
    }

    @Override
    public void setContentPackageId(long packageId) {

    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    @Override
    public Uri buildUri() {
        return super.buildUri();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public MetaContentDomain(Parcel in) {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public ISearchItem.SearchItem getSearchItem() {
        return super.getSearchItem();
    }

    @Override
    public int getFilmDuration() {
        return super.getFilmDuration();
    }

    public void setFilmDuration(int filmDuration) {
        this.filmDuration = filmDuration;
    }

    /**
     * Returns the inherited filmUrl, set from the film_url column or from the asset chosen by
     * getAssetForProvider.
     */
    @Override
    public String getFilmUrl() {
        return this.filmUrl;
    }

    /**
     * Does nothing; getTrailerUrl derives the URL from metaContent's trailers instead.
     */
    @Override
    public void setTrailerUrl(String trailerUrl) {

    }

    @Override
    public String getTrailerUrl() {
        // Returns the URL of the first trailer, or an empty string when the trailer list is null
        // or empty.
        return metaContent.getTrailers() != null && metaContent.getTrailers().size() > 0 ? metaContent.getTrailers().get(0).getUrl() : "";
    }

    public List<MetaTrailer> getTrailers() {
        return metaContent.getTrailers();
    }

    /**
     * Always 0, and setAssetType ignores its argument.
     */
    @Override
    public long getAssetType() {
        return 0;
    }

    @Override
    public boolean isSerial() {
        // Needs a content type to be set, because equals is called on getType().
        return metaContent.getType().equals(MetaContentType.series);
    }

    public void setContentType(MetaContentType type) {
        metaContent.setType(type);
    }

    @Override
    public void setAssetType(long assetType) {
    }

    public int getAccessLevelSortOrder() {
        return accessLevelSortOrder;
    }

    public void setAccessLevelSortOrder(int accessLevelSortOrder) {
        this.accessLevelSortOrder = accessLevelSortOrder;
    }

    public String getContryNames() {
        return contryNames;
    }

    public void setContryNames(String contryNames) {
        this.contryNames = contryNames;
    }

    public void setKinopoiskRating(float kinopoiskRating) {
        this.kinopoiskRating = kinopoiskRating;
    }

    public void setImdbRating(float imdbRating) {
        this.imdbRating = imdbRating;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The image set's logo takes priority; the logo field is the fallback only when there are no
     * images or their logo is null.
     */
    public String getLogo() {
        MetaImage metaImage = metaContent.getImages();
        String url = null;
        if (metaImage != null) {
            url = metaImage.getLogo();
        }

        return url == null ? logo : url;
    }

    @Override
    public void setPurchasedWithAbonement(boolean purchasedWithAbone) {
        // do nothing
    }

    /**
     * Always false, and setPurchasedWithAbonement ignores its argument.
     */
    @Override
    public boolean isPurchasedWithAbonement() {
        return false;
    }

    @Override
    public boolean isPurchased() {
        // Returns the inherited purchased flag, which the cursor constructors fill from the
        // inverted purchased column.
        return purchased;
    }

    @Override
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    @Override
    public long getPurchaseTime() {
        return super.getPurchaseTime();
    }

    @Override
    public void setPurchaseTime(long purchaseTime) {
        super.setPurchaseTime(purchaseTime);
    }

    @Override
    public long getPeriodStart() {
        return super.getPeriodStart();
    }

    @Override
    public void setPeriodStart(long periodStart) {
        super.setPeriodStart(periodStart);
    }

    @Override
    public long getPeriodEnd() {
        return super.getPeriodEnd();
    }

    @Override
    public void setPeriodEnd(long periodEnd) {
        super.setPeriodEnd(periodEnd);
    }

    @Override
    public long getAbonementId() {
        return super.getAbonementId();
    }

    @Override
    public void setAbonementId(long abonementId) {
        super.setAbonementId(abonementId);
    }

    /**
     * Only a null or empty string triggers the fallback. In that case the ids come from metaContent
     * genres, joined with commas.
     */
    @Override
    public String getGenresIds() {
        if (genresIds == null || genresIds.equals("")) {
            List<Long> genres = metaContent.getGenres();
            return genres != null ? ArrayUtils.listToStringSeparatedByComma(genres) : "";
        }

        return genresIds;
    }

    @Override
    public void setGenresIds(String genresIds) {
        this.genresIds = genresIds;
    }

    @Override
    public String getGenresNames() {
        return genresNames;
    }

    @Override
    public void setGenresNames(String genresNames) {
        this.genresNames = genresNames;
    }

    /**
     * The float fields are boxed on return, so these never return null; a missing rating shows as
     * 0.
     */
    @Override
    public Float getKinopoiskRating() {
        return kinopoiskRating;
    }

    @Override
    public Float getImdbRating() {
        return imdbRating;
    }

    @Override
    public Float getRating() {
        // Always 0; meta items expose ratings only through getKinopoiskRating and getImdbRating.
        return 0F;
    }

    @Override
    public String getCountry() {
        // Returns the country column text, not the countries list on metaContent.
        return contryNames;
    }

    @Override
    public String getYear() {
        return metaContent.getYear();
    }

    /**
     * Returns whole days since the start date, truncated toward zero by TimeUnit, or -1 when the
     * start is a full day or more ahead. Example: a start 36 hours ago gives 1; a start 12 hours
     * ahead gives a difference of -43,200,000 ms, which toDays truncates to 0, so 0 is returned.
     * The start date must be set, or getTime throws NullPointerException.
     */
    @Override
    public Integer getNewDays() {
        long startTime = metaContent.getStartDate().getTime();
        long todayTime = System.currentTimeMillis();
        long diff = todayTime - startTime;
        int dif = (int) TimeUnit.MILLISECONDS.toDays(diff);
        if (dif < 0) {
            return -1;
        }

        return dif;
    }

    /**
     * Maps every row whatever the cursor's current position, because moveToPosition(-1) rewinds
     * before the loop. The cursor is closed in the finally block even if a row fails to map and
     * the exception propagates, so callers cannot reuse it.
     */
    public static List<MetaContentDomain> getListContentDomains(Context context, Cursor cursor) {
        List<MetaContentDomain> metaContentDomains = new ArrayList<>();
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                MetaContentDomain domain = new MetaContentDomain(context.getContentResolver(), cursor);
                metaContentDomains.add(domain);
            }
        } finally {
            cursor.close();
        }
        return metaContentDomains;
    }

    /**
     * Builds the MetaContent table row from metaContent plus this object's text fields. Type and
     * recommended must be non-null, because name() and the negation dereference them. Season,
     * series, series unique id and parent are left out when null, so an update keeps whatever the
     * row already holds for those columns.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        // An id of 0 is stored as null rather than 0.
        values.put("_id", metaContent.getId() == 0 ? null : metaContent.getId());
        values.put("type", metaContent.getType().name());

        if (metaContent.getSeasonId() != null)  values.put("seasonId", metaContent.getSeasonId());
        if (metaContent.getSeriesId() != null)  values.put("seriesId", metaContent.getSeriesId());

        values.put("name", metaContent.getName() == null ? "" : metaContent.getName());
        values.put("originalName", metaContent.getOriginalName() == null ? "" : metaContent.getOriginalName());
        values.put("year", metaContent.getYear());

        if (metaContent.getSeriesUniqueId() != null) values.put("seriesUniqueId", metaContent.getSeriesUniqueId());

        values.put("accessLevel", metaContent.getAccessLevel());
        // The sort column is recomputed from the access level on each save; the
        // accessLevelSortOrder field is not written.
        values.put("accessLevelSortOrder", AccessLevelUtils.getSortOrder(metaContent.getAccessLevel()));

        values.put("drm_type", metaContent.getDrmType());
        // Inverted encoding: false is stored as 1 and true as 0, matching the == 0 checks in the
        // cursor constructors.
        values.put("recommended", !metaContent.getRecommended() ? 1 : 0);
        values.put("startDate", metaContent.getStartDate() == null ? null : metaContent.getStartDate().getTime());
        values.put("endDate", metaContent.getEndDate() == null ? null : metaContent.getEndDate().getTime());
        values.put("version", metaContent.getVersion());
        if (metaContent.getParent() != null) values.put("parent", metaContent.getParent());

        // The provider columns come from the first provider and its first non-null asset, not from
        // getAssetForProvider's DRM-ordered choice. Without providers, film_url, provider_id and
        // duration are left out, so an update keeps their existing values.
        if (metaContent.getProviders() != null && metaContent.getProviders().size() > 0) {
            values.put("film_url", fillVideoURL(metaContent.getProviders().get(0).getAssets(), ""));
            values.put("provider_id", metaContent.getProviders().get(0).getProviderId());
            values.put("duration", getVideoDuration(metaContent.getProviders().get(0).getAssets()));
        }

        values.put("genres_ids", genresIds);
        values.put("genres_names", genresNames);
        values.put("country", contryNames);
        values.put("actors", actors);
        values.put("directors", director);
        values.put("purchased",  !purchased ? 1 : 0);

        // Logo and ratings come from metaContent's images and ratings, not from the logo and
        // rating fields; a missing images or ratings object stores null.
        values.put("logo", metaContent.getImages() == null ? null : metaContent.getImages().getLogo());
        values.put("imdb_r", metaContent.getRatings() == null ? null : metaContent.getRatings().getImdb());
        values.put("kinop_r", metaContent.getRatings() == null ? null : metaContent.getRatings().getKinopoisk());

        // Services are joined with commas, the format the cursor constructors split back into ids.
        values.put("services", metaContent.getServices() != null ? ArrayUtils.listToStringSeparatedByComma(metaContent.getServices()) : null);
        return values;
    }

    /**
     * Tries an update of the row with this id, and only when no row changed does it insert the row
     * together with its search entry and related rows. On the update path the related tables are
     * not touched, and the timing log is written only after an insert.
     */
    public void saveMetaContent(Context ctx) {
        long start = System.currentTimeMillis();

    ContentResolver cr = ctx.getContentResolver();

    ContentValues values = toContentValues();

    Uri metaUri = MetaContentContract.CONTENT_URI;
    int updated = cr.update(MetaContentContract.buildUri(metaContent.getId()), values, null, null);
    if (updated == 0) {
        // The insert's result URI is used only in the debug log.
        Uri rezultUri = cr.insert(metaUri, values);
        // List of series or film name + actors names + director name + 2 for series
        cr.insert(SearchEntryContract.CONTENT_URI,
                SearchEntryDomain.toContentValues(metaContent.getType().equals(MetaContentType.series) ? 2 : 1, metaContent.getId(),
                        metaContent.getName() + " ; " + actors + " ; " + director));
        Log.d(MetaContentDomain.class.getName(), "saveMetaContent() called with: rezultUri:" + rezultUri + "\nvalues:" + values.toString());

        // Related rows are keyed by the item id. Genres, countries, groups, persons and awards are
        // passed even when null, while rubrics, images and trailers are saved only when present.
        MetaGenreDomain.save(cr, metaContent.getId(), metaContent.getGenres());
        MetaCountriesDomain.save(cr, metaContent.getId(), metaContent.getCountries());
        MetaGroupsDomain.save(cr, metaContent.getId(), metaContent.getGroups());
        MetaPersonsDomain.save(cr, metaContent.getId(), metaContent.getPersons());
        MetaAwardDomain.save(cr, metaContent.getId(), metaContent.getAwards());
        if (metaContent.getRubrics() != null) {
            MetaRubricsDomain.save(cr, metaContent.getId(), metaContent.getRubrics());
        }
        if (metaContent.getImages() != null) {
            MetaImageDomain.save(cr, metaContent.getId(), metaContent.getImages());
        }

        if (metaContent.getTrailers() != null) {
            MetaTrailerDomain.save(cr, metaContent.getId(), metaContent.getTrailers());
        }

        Logger.i("TIMING metaContent", "save to db(ms): " + (System.currentTimeMillis() - start));
    }
    }

    /**
     * Each item is first updated by id with one resolver call per item. Items whose update changed
     * no row go into fresh, with their values at the same index in updateValues, and are then
     * inserted with one bulkInsert on the named table rather than through the resolver. Only those
     * new items get search entries and related rows; updated items keep their existing related
     * rows.
     */
    public static void saveMetaContentList(Context context, List<MetaContentDomain> metaContentDomains) {
        List<MetaContentDomain> fresh = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        int size = metaContentDomains.size();
        List<ContentValues> updateValues = new ArrayList<>();
        long start = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            MetaContentDomain domain = metaContentDomains.get(i);
            ContentValues values = domain.toContentValues();
            int updated = cr.update(MetaContentContract.buildUri(domain.metaContent.getId()), values, null, null);
            if (updated == 0) {
                updateValues.add(values);
                fresh.add(domain);
            }
        }
        Logger.i("TIMING metaContent", "update to db(ms): " + (System.currentTimeMillis() - start));
        if (fresh.size() > 0) {
            start = System.currentTimeMillis();
            BaseDbProvider.bulkInsert("Meta\u0421ontent", updateValues);
            Logger.i("TIMING metaContent", "bulkInsert to db(ms): " + (System.currentTimeMillis() - start));
            start = System.currentTimeMillis();
            SearchEntryDomain.saveList(cr, fresh);
            MetaGenreDomain.saveList(cr, fresh);
            MetaCountriesDomain.saveList(cr, fresh);
            MetaGroupsDomain.saveList(cr, fresh);
            MetaPersonsDomain.saveList(cr, fresh);
            MetaAwardDomain.saveList(cr, fresh);
            MetaRubricsDomain.saveList(cr, fresh);
            MetaImageDomain.saveList(cr, fresh);
            MetaTrailerDomain.saveList(cr, fresh);
            Logger.i("TIMING metaContent", "save to db(ms): " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Deletes every row whose type column equals the given text. toContentValues stores
     * MetaContentType.name(), so the type must be passed in that form to match.
     */
    public static void removeMetaContentList(Context context, String type) {
        ContentResolver cr = context.getContentResolver();
        String where = "type = ? ";
        String[] whereValues = new String[]{type};
        cr.delete(MetaContentContract.CONTENT_URI, where, whereValues);
    }

    /**
     * Same update-then-bulk-insert flow as saveMetaContentList, but new items only get genre,
     * country, award and image rows: no search entries, groups, persons, rubrics or trailers.
     */
    public static void saveShortMetaContentList(Context context, List<MetaContentDomain> metaContentDomains) {
        List<MetaContentDomain> fresh = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        int size = metaContentDomains.size();
        List<ContentValues> updateValues = new ArrayList<>();
        long start = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            MetaContentDomain domain = metaContentDomains.get(i);
            ContentValues values = domain.toContentValues();
            int updated = cr.update(MetaContentContract.buildUri(domain.metaContent.getId()), values, null, null);
            if (updated == 0) {
                updateValues.add(values);
                fresh.add(domain);
            }
        }
        Logger.i("TIMING metaContent", "update to db(ms): " + (System.currentTimeMillis() - start));
        if (fresh.size() > 0) {
            start = System.currentTimeMillis();
            BaseDbProvider.bulkInsert("Meta\u0421ontent", updateValues);
            Logger.i("TIMING metaContent", "bulkInsert to db(ms): " + (System.currentTimeMillis() - start));
            start = System.currentTimeMillis();
            MetaGenreDomain.saveList(cr, fresh);
            MetaCountriesDomain.saveList(cr, fresh);
            MetaAwardDomain.saveList(cr, fresh);
            MetaImageDomain.saveList(cr, fresh);
            Logger.i("TIMING metaContent", "save to db(ms): " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Writes a description for the given id through a ContentResolverInserter to the movie table's
     * URI, not the MetaContent table. The values hold only _id and description, and flushAll runs
     * right after that single insert, before returning.
     */
    public static void updateMetaDescription(Long metaId, String description, ContentResolver cr) {
        ContentResolverInserter inserter = new ContentResolverInserter(cr, 3000);
        ContentValues value = new ContentValues();
        value.put("_id", metaId);
        value.put("description", description);
        inserter.insert(MovieContract.CONTENT_URI, value);

        inserter.flushAll();
    }

    public String getDescription() {
        // Never returns null: a null description, which a cursor row can set, comes back as an
        // empty string.
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same row mapping as getListContentDomains, except the cursor is closed only when every row
     * maps; if a constructor throws, the cursor stays open.
     */
    public static List<MetaContentDomain> getListOfMetaContent(Context context, Cursor cursor) {
        List<MetaContentDomain> metaContentDomains = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            MetaContentDomain domain = new MetaContentDomain(context.getContentResolver(), cursor);
            metaContentDomains.add(domain);
        }
        cursor.close();
        return metaContentDomains;
    }

}
