/*
 * Maps access-level dictionary entries between the SDK Dictionary object, database rows behind the
 * AccessLevelDictionaryContract provider, and Parcels. A local _id of 0 marks an entry not yet
 * stored. save inserts such an entry and keeps its new row id. saveList, and the static save that
 * wraps it, upsert by server id and bulk insert whatever no update matched. Loading works by
 * server id, by sort_order, as a list in descending sort_order, or as a sparse array keyed by
 * server id.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.AccessLevelDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class AccessLevelDictionaryDomain implements Parcelable {
    public static long INVALID_ACCESS_LEVEL_ID = 1;

    /**
     * Provider row id; 0 means the entry has no row yet, and it is then written as a null _id.
     */
    private long _id;

    private Dictionary accessLevel;

    public AccessLevelDictionaryDomain(Dictionary accessLevel) {
        this._id = 0;
        this.accessLevel = accessLevel;
    }

    public AccessLevelDictionaryDomain(Cursor cursor) {
        // Columns are looked up by name, so a cursor lacking any of _id, id, name or sort_order
        // throws IllegalArgumentException.
        this._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.accessLevel = new Dictionary();
        this.accessLevel.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        this.accessLevel.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        this.accessLevel.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_order")));
    }

    public AccessLevelDictionaryDomain(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them: _id, id, name, sort_order.
        this._id = in.readLong();
        this.accessLevel = new Dictionary();
        this.accessLevel.setId(in.readLong());
        this.accessLevel.setName(in.readString());
        this.accessLevel.setSortOrder(in.readInt());
    }

    public Uri buildUri() {
        return AccessLevelDictionaryContract.buildUri(accessLevel.getId());
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", _id == 0 ? null : _id);
        values.put("id", accessLevel.getId());
        values.put("name", accessLevel.getName());
        // The description is always stored empty, and neither constructor reads it back.
        values.put("description", "");
        values.put("sort_order", accessLevel.getSortOrder());
        return values;
    }

    public void save(ContentResolver contentResolver) {
        Uri uri = AccessLevelDictionaryContract.CONTENT_URI;

        if (this._id == 0) {
            Uri insertUri = contentResolver.insert(uri, toContentValues());
            // The new row id is parsed from the returned URI, so a later save on this object takes
            // the update branch.
            _id = ContentUris.parseId(insertUri);
        } else {
            Uri updateUri = ContentUris.withAppendedId(AccessLevelDictionaryContract.CONTENT_URI, this._id);
            contentResolver.update(updateUri, toContentValues(), null, null);
        }

        // Observers of the collection URI are notified after either branch.
        contentResolver.notifyChange(uri, null);
    }

    /**
     * Works only on the list argument; the instance it is called on plays no part. Each entry is
     * first updated where id equals its server id, and only entries whose update changed zero rows
     * are inserted. Saving the same dictionary again therefore updates the existing rows instead
     * of adding duplicates.
     */
    public void saveList(ContentResolver contentResolver, List<AccessLevelDictionaryDomain> accessLevelDictionaryDomains) {
        if (accessLevelDictionaryDomains != null && accessLevelDictionaryDomains.size() > 0) {
            List<ContentValues> valuesInsert = new ArrayList<>();
            for (AccessLevelDictionaryDomain dictionary : accessLevelDictionaryDomains) {
                ContentValues contentValues = dictionary.toContentValues();
                // Matched on the server id; the null _id of an unsaved domain must not be written.
                contentValues.remove("_id");
                if (contentResolver.update(AccessLevelDictionaryContract.CONTENT_URI, contentValues, "id = ?", new String[]{String.valueOf(dictionary.accessLevel.getId())}) == 0) {
                    valuesInsert.add(contentValues);
                }
            }
            // The inserts are handed to BaseDbProvider by table name rather than to the content
            // resolver.
            BaseDbProvider.bulkInsert("access_level_dictionary", valuesInsert);
        }
    }

    public static void save(List<Dictionary> accessLevels, ContentResolver contentResolver) {
        if (accessLevels != null && accessLevels.size() > 0) {
            long timeToConvert = System.currentTimeMillis();
            List<AccessLevelDictionaryDomain> accessLevelDictionaryDomainList = new ArrayList<>();
            for (Dictionary accessLevel : accessLevels) {
                accessLevelDictionaryDomainList.add(new AccessLevelDictionaryDomain(accessLevel));
            }
            // The first domain is only the receiver, since saveList uses the whole list; the time
            // for building and saving is logged.
            accessLevelDictionaryDomainList.get(0).saveList(contentResolver, accessLevelDictionaryDomainList);
            Logger.i("TIMING accessLevel dictionary", "save to db(ms): " + (System.currentTimeMillis() - timeToConvert));
        }
    }

    public static AccessLevelDictionaryDomain load(ContentResolver contentResolver, long accessLevelId) {
        String[] selectionArgs = {String.valueOf(accessLevelId)};
        String selection = "id = ? ";

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(AccessLevelDictionaryContract.CONTENT_URI, AccessLevelDictionaryContract.PROJECTION, selection, selectionArgs, null);

            // Only the first matching row is used; no match or a null cursor returns null.
            if (cursor != null && cursor.moveToFirst()) {
                return new AccessLevelDictionaryDomain(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * get the access level record using sort_order
     *
     * @param context Context
     * @param sortOrder long
     * @return accessLevel domain object
     */
    public static AccessLevelDictionaryDomain load(Context context, long sortOrder) {
        // Selects by sort_order, not by server id as the ContentResolver overload does. The null
        // projection returns every column, and the first row wins when several share the order.
        AccessLevelDictionaryDomain domain = null;
        Cursor cursor = null;
        String[] selectionArgs = {Long.toString(sortOrder)};
        final String selection = "sort_order = ?";
        try {
            cursor = context.getContentResolver().query(AccessLevelDictionaryContract.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                domain = new AccessLevelDictionaryDomain(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return domain;
    }

    public static List<AccessLevelDictionaryDomain> loadAll(ContentResolver contentResolver) {
        Cursor cursor = null;

        try {
            String sort = "sort_order DESC";
            cursor = contentResolver.query(AccessLevelDictionaryContract.CONTENT_URI, AccessLevelDictionaryContract.PROJECTION, null, null, sort);

            // An empty table gives an empty list, never null.
            if (cursor != null && cursor.moveToFirst()) {
                return AccessLevelDictionaryDomain.getList(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new ArrayList<>();
    }

    /**
     * get AccessLevel data as a map
     * with the access level id as a key
     *
     * @param contentResolver ContentResolver
     * @return map with access level, or null if there is none
     */
    public static LongSparseArray<AccessLevelDictionaryDomain> loadAllAsIdMap(ContentResolver contentResolver) {

        LongSparseArray<AccessLevelDictionaryDomain> domainSparseArray;
        Cursor cursor = null;

        try {
            String sort = "sort_order DESC";
            cursor = contentResolver.query(AccessLevelDictionaryContract.CONTENT_URI, AccessLevelDictionaryContract.PROJECTION, null, null, sort);

            // Unlike loadAll, an empty table yields null here rather than an empty map.
            if (cursor != null && cursor.moveToFirst()) {
                List<AccessLevelDictionaryDomain> list = AccessLevelDictionaryDomain.getList(cursor);

                // map all the content
                domainSparseArray = new LongSparseArray<>();
                for (AccessLevelDictionaryDomain accessLevel : list) {
                    // Keys arrive in descending sort_order, not ascending id order;
                    // LongSparseArray.append falls back to a sorted insert for such keys, and a
                    // repeated id replaces the earlier entry.
                    domainSparseArray.append(accessLevel.getAccessLevel().getId(), accessLevel);
                }

                return domainSparseArray;
            }

            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static List<AccessLevelDictionaryDomain> getList(Cursor cursor) {
        List<AccessLevelDictionaryDomain> list = new ArrayList<>();

        // Rewinds to before the first row, so the row a caller already reached with moveToFirst is
        // still included.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(new AccessLevelDictionaryDomain(cursor));
        }
        // The cursor passed in is closed here, so it cannot be read after this returns.
        cursor.close();

        return list;
    }

    public static List<String> getNames(List<AccessLevelDictionaryDomain> accessLevels) {
        List<String> accessLevelsNames = new ArrayList<>();
        for (AccessLevelDictionaryDomain accessLevel : accessLevels) {
            accessLevelsNames.add(accessLevel.accessLevel.getName());
        }

        return accessLevelsNames;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeLong(_id);
        dest.writeLong(accessLevel.getId());
        dest.writeString(accessLevel.getName());
        dest.writeInt(accessLevel.getSortOrder());
    }

    public static final Creator<AccessLevelDictionaryDomain> CREATOR = new Creator<AccessLevelDictionaryDomain>() {
        @Override
        public AccessLevelDictionaryDomain createFromParcel(Parcel in) {
            return new AccessLevelDictionaryDomain(in);
        }

        @Override
        public AccessLevelDictionaryDomain[] newArray(int size) {
            return new AccessLevelDictionaryDomain[size];
        }
    };

    public Dictionary getAccessLevel() {
        return accessLevel;
    }

    @Override
    public String toString() {
        // Returns only the name, so the id and sort order are not part of the text.
        return accessLevel.getName();
    }
}
