/*
 * Stores favourite content ids per type and profile in the favorites table, with sort_order giving
 * their position in the list. Reads go through a Context's ContentResolver and build instances
 * from cursor rows. The instance save puts one item at the front by shifting the sort_order of
 * every existing item of the same type and profile. The static save replaces the whole list for a
 * type and profile with the order of a FavoriteItem. Unlike the other domains, the two load
 * methods have no catch, so query exceptions reach the caller.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.sdk.sdp.objects.FavoriteItem;

public class FavoritesDomain implements Parcelable {
    private final static String TAG = FavoritesDomain.class.getSimpleName();

    public String type;
    public String profileId;
    public long contentId;
    public static final String MoviesType = "Movies";
    public static final String ChannelsType = "Channels";
    /**
     * Position within its type and profile, lowest first. It is unboxed in writeToParcel and in
     * toContentValuesWithIncrementSortOrder, so it must be set before those run.
     */
    Integer sortOrder;
    public Long id;

    /**
     * Matches on content_id only, so a favourite of any type or profile can be returned. When
     * several match, only the first row is used.
     */
    public static FavoritesDomain load(Context context, Long contentId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FavoritesContract.CONTENT_URI,
                    FavoritesContract.PROJECTION, "content_id = ?",
                    new String[] { String.valueOf(contentId) }, null);

            if (cursor != null && cursor.moveToFirst()) {
                return new FavoritesDomain(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns items in ascending sort_order, or null when nothing matches or the cursor is null.
     * The cursor is closed in the finally block after the list is built.
     */
    public static List<FavoritesDomain> load(Context context, String type, String profileId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FavoritesContract.CONTENT_URI,
                FavoritesContract.PROJECTION, "type = ?  AND profile_id = ? ",
                    new String[] { type, profileId },
                    "sort_order ASC");

            if (cursor != null && cursor.getCount() > 0) {
                List<FavoritesDomain> favorites = new ArrayList<FavoritesDomain>();
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    favorites.add(new FavoritesDomain(cursor));
                }
                return favorites;
            }
            else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static final Parcelable.Creator<FavoritesDomain> CREATOR = new Parcelable.Creator<FavoritesDomain>() {

        public FavoritesDomain createFromParcel(Parcel parcel) {
            return new FavoritesDomain(parcel);
        }

        public FavoritesDomain[] newArray(int i) {
            return new FavoritesDomain[i];
        }
    };

    public FavoritesDomain() {
    }

    /**
     * Null type and profile columns become null, and a null content_id becomes 0. id is not read
     * from the cursor and stays null.
     */
    public FavoritesDomain(Cursor cursor) {
        this.sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("favorites_sort_order"));
        final int typeIndex = cursor.getColumnIndexOrThrow("favorites_type");
        final int profileIndex = cursor.getColumnIndexOrThrow("favorites_profile_id");
        final int contentIdIndex = cursor.getColumnIndexOrThrow("favorites_content_id");

        type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
        profileId = cursor.isNull(profileIndex) ? null : cursor.getString(profileIndex);
        contentId = cursor.isNull(contentIdIndex) ? 0 : cursor.getLong(contentIdIndex);
    }

    /**
     * id is read with readValue so that a null id written by writeValue comes back as null. The
     * remaining fields follow the order of writeToParcel.
     */
    public FavoritesDomain(Parcel parcel) {
        id = (Long) parcel.readValue(Long.class.getClassLoader());
        sortOrder = parcel.readInt();
        type = parcel.readString();
        profileId = parcel.readString();
        contentId = parcel.readLong();
    }

    public FavoritesDomain(String type, String profileId, Long contentId, Integer sortOrder) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.type = type;
        this.profileId = profileId;
        this.contentId = contentId;
    }

    public Uri buildUri() {
        return FavoritesContract.buildUri(id);
    }

    private static Uri buildUri(long id) {
        return FavoritesContract.buildUri(id);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("sort_order", this.sortOrder);
        values.put("type", this.type);
        values.put("profile_id", this.profileId);
        values.put("content_id", this.contentId);
        return values;
    }

    /**
     * Writes sortOrder plus one and copies the other columns, for example 2 becomes 3. save uses
     * it to move existing items down one place.
     */
    public ContentValues toContentValuesWithIncrementSortOrder() {
        ContentValues values = new ContentValues();
        values.put("sort_order", this.sortOrder + 1);
        values.put("type", this.type);
        values.put("profile_id", this.profileId);
        values.put("content_id", this.contentId);
        return values;
    }

    /**
     * Unlike the public toContentValues, this takes its values as arguments, so the static save
     * can build rows without creating instances. A failure while filling is printed and the
     * partial values are returned.
     */
    private static ContentValues toContentValues(String type, String profileId, Long contentId, Integer sortOrder) {
        ContentValues values = new ContentValues();
        try {
            values.put("sort_order", sortOrder);
            values.put("type", type);
            values.put("profile_id", profileId);
            values.put("content_id", contentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue records the null case for id, whereas the primitive sortOrder and contentId
        // writes need non-null values.
        parcel.writeValue(this.id);
        parcel.writeInt(this.sortOrder);
        parcel.writeString(this.type);
        parcel.writeString(this.profileId);
        parcel.writeLong(this.contentId);
    }

    @Override
    public String toString() {
        return "FavoritesDomain [type=" + type + "," +
                ", profile=" + profileId + " value " + contentId + " sortOrder " +  sortOrder + "]";
    }


    /**
     * Prepends this item. Every stored item of the same type and profile first gets its sort_order
     * raised by one, for example 0, 1, 2 become 1, 2, 3, and then this item is inserted with its
     * own sortOrder, usually 0. A failure is logged and stops the remaining steps.
     */
    public void save(Context context) {
        try {
            List<FavoritesDomain> promoDomainList = load(context, type, profileId);
            if (promoDomainList != null) {
                for (FavoritesDomain domain : promoDomainList) {
                    ContentValues values = domain.toContentValuesWithIncrementSortOrder();
                    // The shift matches on content_id within this type and profile only.
                    context.getContentResolver().update(FavoritesContract.CONTENT_URI,
                            values, "content_id= ? AND type= ? AND profile_id= ?",
                            new String[]{String.valueOf(domain.contentId), type, profileId});
                }
            }

            ContentValues values = toContentValues();
            context.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
        } catch (Throwable th) {
            Log.d(TAG, "save: " + th.toString());
        }
        Log.d(TAG, "save favorites: type = " + type + " profile " + profileId + "; value = " + contentId);
    }

    /**
     * Replaces the whole list for the item's type and profile. All old rows are deleted first, and
     * each id then gets its list index as sort_order, so values [42, 7] give 42 at 0 and 7 at 1.
     * Rows that no update matched are inserted together at the end. The delete runs outside the
     * try, so its errors reach the caller.
     */
    public static void save(FavoriteItem favoriteItem, ContentResolver contentResolver) {
        if (favoriteItem == null) return;
        FavoritesDomain.removeAll(contentResolver, favoriteItem.getType(), favoriteItem.getProfileId());
        List<ContentValues> promoInfoDomains = new ArrayList<>();
        for (int i = 0; i < favoriteItem.getValues().size(); i++) {
            Long id = favoriteItem.getValues().get(i);
            try {
                ContentValues values = toContentValues(favoriteItem.getType(), favoriteItem.getProfileId(), id, i);
                Uri uri = FavoritesContract.CONTENT_URI;
                int updatedRows = contentResolver.update(uri, values,
                        "type= ? AND profile_id= ? AND content_id= ?",
                        new String[] { favoriteItem.getType(), favoriteItem.getProfileId(), String.valueOf(id) });
                if (updatedRows == 0) {
                    promoInfoDomains.add(values);
                }
            } catch (Throwable th) {
                Log.d(TAG, "save: " + th.toString());
            }
        }
        if (!promoInfoDomains.isEmpty())
            BaseDbProvider.bulkInsert("favorites", promoInfoDomains);
    }

    /**
     * Deletes by profile and content id only, so the same content is removed from every type for
     * that profile.
     */
    public void remove(ContentResolver contentResolver) {
        contentResolver.delete(FavoritesContract.CONTENT_URI,
                "profile_id= ? AND content_id= ?",
                new String[] { profileId, String.valueOf(contentId) });
    }

    public void removeAll(ContentResolver contentResolver) {
        removeAll(contentResolver, type, profileId);
    }

    /**
     * Deletes every favourite of one type for one profile, leaving other types and profiles
     * untouched.
     */
    public static void removeAll(ContentResolver contentResolver, String type, String profileId) {
        contentResolver.delete(FavoritesContract.CONTENT_URI,
                "type= ? AND profile_id= ?",
                new String[] { type, profileId });
    }
}
