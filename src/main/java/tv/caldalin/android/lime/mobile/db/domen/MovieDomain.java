/*
 * Holds one film of the older catalogue, read from and written to the movie table through a
 * content provider. Purchase, genre and playback details are kept in memory only and are filled
 * through the setters. load queries one row by id and keeps only the id, name and Android id, and
 * save inserts those same three columns. getSearchItem offers the film to search with type 1.
 * Ratings, country, year and new days return fixed values here, and the public methods can be
 * overridden, since the class is not final.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.MovieContract;

/**
 * A film of the catalogue with what the screens show of it: where it plays, how long it runs, its
 * genres and whether it is bought. Films of the older catalogue are kept in the movie table;
 * MetaContentDomain is the same for items of the united catalogue.
 */
public class MovieDomain implements Parcelable, ISearchItem {

    /**
     * A film of the older catalogue.
     */
    public static class Movie {
        private Long id;
        private String name;
        private String androidId;
        /**
         * Neither load nor save reads or writes this list; it is filled only through setBundles.
         */
        private List<Long> bundles;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAndroidId() {
            return androidId;
        }

        public List<Long> getBundles() {
            return bundles;
        }

        public void setBundles(List<Long> bundles) {
            this.bundles = bundles;
        }
    }

    public Movie movie;
    protected int filmDuration;
    protected String filmUrl;
    protected String trailerUrl;
    /**
     * Starts as an empty string, while genresNames starts as null.
     */
    protected String genresIds = "";
    protected String genresNames;
    protected boolean purchased;
    protected boolean purchasedWithAbonement;
    protected long contentPackageId;
    protected long assetType;
    protected long purchaseTime;
    protected long periodStart;
    protected long periodEnd;
    protected long abonementId;

    public MovieDomain() {
    }

    private MovieDomain(Cursor cursor) {
        movie = new Movie();
        // Only these three columns are read, so the purchase and playback fields of a loaded film
        // keep their defaults.
        movie.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        movie.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        movie.androidId = cursor.getString(cursor.getColumnIndexOrThrow("android_id"));
    }

    /**
     * @return the film of the older catalogue with the id, or null when there is none
     */
    public static MovieDomain load(ContentResolver cr, long id) {
        // The row is addressed by the id in the uri, and the name IS NOT NULL selection also skips
        // a row without a name; such a row gives null, just as a missing row does.
        Cursor cursor = cr.query(MovieContract.buildUri(id), new String[]{"_id", "name", "android_id"},
                "name IS NOT NULL", null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and the cursor is closed on both paths.
            return cursor.moveToFirst() ? new MovieDomain(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void save(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        // movie must be set before save, since its fields are read directly here.
        values.put("_id", movie.id);
        values.put("name", movie.name);
        values.put("android_id", movie.androidId);
        resolver.insert(MovieContract.CONTENT_URI, values);
    }

    public Uri buildUri() {
        // A missing movie gives the uri for id 0; a movie whose id is null throws
        // NullPointerException, since the id is unboxed.
        return MovieContract.buildUri(movie == null ? 0 : movie.id);
    }

    @Override
    public SearchItem getSearchItem() {
        // Films are reported with search type 1; the Long id is unboxed, so a movie with a null id
        // throws.
        return movie == null ? null : new SearchItem(movie.id, 1, movie.name);
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public long getContentPackageId() {
        return contentPackageId;
    }

    public void setContentPackageId(long packageId) {
        contentPackageId = packageId;
    }

    public int getFilmDuration() {
        return filmDuration;
    }

    public String getFilmUrl() {
        return filmUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public long getAssetType() {
        return assetType;
    }

    public void setAssetType(long assetType) {
        this.assetType = assetType;
    }

    public boolean isSerial() {
        // Always false in this class.
        return false;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchasedWithAbonement() {
        return purchasedWithAbonement;
    }

    public void setPurchasedWithAbonement(boolean purchasedWithAbonement) {
        this.purchasedWithAbonement = purchasedWithAbonement;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(long periodStart) {
        this.periodStart = periodStart;
    }

    public long getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(long periodEnd) {
        this.periodEnd = periodEnd;
    }

    public long getAbonementId() {
        return abonementId;
    }

    public void setAbonementId(long abonementId) {
        this.abonementId = abonementId;
    }

    public String getGenresIds() {
        return genresIds;
    }

    public void setGenresIds(String genresIds) {
        this.genresIds = genresIds;
    }

    public String getGenresNames() {
        return genresNames;
    }

    public void setGenresNames(String genresNames) {
        this.genresNames = genresNames;
    }

    public Float getKinopoiskRating() {
        // The three ratings are fixed at 0 here, getCountry gives an empty string, and getYear and
        // getNewDays give null.
        return 0F;
    }

    public Float getImdbRating() {
        return 0F;
    }

    public Float getRating() {
        return 0F;
    }

    public String getCountry() {
        return "";
    }

    public String getYear() {
        return null;
    }

    /**
     * @return days since the film came out, or null when that is not known
     */
    public Integer getNewDays() {
        return null;
    }

    @Override
    public String toString() {
        // A missing movie gives an empty string rather than null.
        return movie == null ? "" : movie.name;
    }
}
