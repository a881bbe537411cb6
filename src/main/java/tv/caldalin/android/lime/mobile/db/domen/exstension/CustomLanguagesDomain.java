/*
 * Wraps one CustomLanguage, an external id and a name, for the custom_languages table and moves it
 * between a Cursor row, a Parcel and ContentValues. Loaders query through a ContentResolver and
 * return null instead of an empty result when nothing matches or a Throwable occurs. save updates
 * by external id and inserts through BaseDbProvider.bulkInsert when nothing matched. insert
 * bulk-inserts a list of Dictionary objects, which are converted by their getters rather than by
 * CustomLanguage fields.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.sdk.sdp.objects.CustomLanguage;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class CustomLanguagesDomain implements Parcelable {
    private final static String TAG = CustomLanguagesDomain.class.getSimpleName();

    public static final Parcelable.Creator<CustomLanguagesDomain> CREATOR = new Parcelable.Creator<CustomLanguagesDomain>() {
        public CustomLanguagesDomain createFromParcel(Parcel parcel) {
            return new CustomLanguagesDomain(parcel);
        }

        public CustomLanguagesDomain[] newArray(int i) {
            return new CustomLanguagesDomain[i];
        }
    };

    /**
     * Holds the language data. The CustomLanguage constructor replaces it with the caller's object
     * rather than filling this fresh one.
     */
    public CustomLanguage language = new CustomLanguage();

    public CustomLanguagesDomain() {

    }

    /**
     * Reads the current row only. The column names carry the custom_languages_ prefix, and a
     * missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public CustomLanguagesDomain(Cursor cursor) {
        int externalIdIndex = cursor.getColumnIndexOrThrow("custom_languages_external_id");
        int nameIndex = cursor.getColumnIndexOrThrow("custom_languages_name");
        language.externalId = cursor.getString(externalIdIndex);
        language.name = cursor.getString(nameIndex);

    }

    /**
     * Reads the external id and then the name, the same order writeToParcel writes them.
     */
    public CustomLanguagesDomain(Parcel parcel) {
        language.externalId = parcel.readString();
        language.name = parcel.readString();
    }

    public CustomLanguagesDomain(CustomLanguage language) {
        this.language = language;
    }

    private static Uri buildUri(long contentId) {
        return CustomLanguagesContract.buildUri(contentId);
    }

    private static ContentValues toContentValues(CustomLanguage language) {
        return toContentValues(language.externalId, language.name);
    }

    /**
     * Lets insert accept Dictionary objects by taking external id and name from their getters. The
     * stored columns are the same as for a CustomLanguage.
     */
    private static ContentValues toContentValues(Dictionary language) {
        return toContentValues(language.getExternalId(), language.getName());
    }

    /**
     * Keys are the bare column names, without the prefix the Cursor constructor reads. An
     * exception while filling is printed and the partly filled values are still returned.
     */
    private static ContentValues toContentValues(String externalId, String name) {
        ContentValues values = new ContentValues();
        try {
            values.put("external_id", externalId);
            values.put("name", name);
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
        parcel.writeString(language.externalId);
        parcel.writeString(language.name);
    }

    /**
     * No sort order is requested, so the row order is whatever the provider returns. It returns
     * null for no rows, a null cursor or any Throwable.
     */
    public static List<CustomLanguagesDomain> loadAll(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CustomLanguagesContract.CONTENT_URI, CustomLanguagesContract.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return getList(cursor);
            } else {
                return null;
            }
        }catch (Throwable th){
            Log.d(TAG, "load: " + th.toString());
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewinds to before the first row so that all rows are read, then closes the cursor, so it
     * cannot be used afterwards.
     */
    public static List<CustomLanguagesDomain> getList(Cursor cursor) {
        List<CustomLanguagesDomain> customLanguagesList = new ArrayList<CustomLanguagesDomain>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            customLanguagesList.add(new CustomLanguagesDomain(cursor));
        }
        cursor.close();
        return customLanguagesList;
    }

    /**
     * Returns only the first matching row. It returns null when nothing matches or the query
     * throws.
     */
    public static CustomLanguagesDomain loadByExternalId(ContentResolver contentResolver, String externalId) {

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CustomLanguagesContract.CONTENT_URI, CustomLanguagesContract.PROJECTION, "external_id = ?",
                    new String[]{externalId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new CustomLanguagesDomain(cursor);
            } else {
                return null;
            }
        }catch (Throwable th){
            Log.d(TAG, "load: " + th.toString());
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works as an upsert keyed by external id. Zero updated rows leads to a one-element bulk
     * insert into custom_languages. Errors are logged and swallowed, and the final log line runs
     * in every case after the null check.
     */
    public static void save(CustomLanguage customLanguage, ContentResolver contentResolver) {
        if (customLanguage == null) return;
        try {
            ContentValues values = toContentValues(customLanguage);
            List<ContentValues> languageList = new ArrayList<>();
            int updatedRows = contentResolver.update(CustomLanguagesContract.CONTENT_URI, values,
                    "external_id = ? "
                    , new String[]{customLanguage.externalId});

            if (updatedRows == 0) {
                languageList.add(values);
            }
            if (languageList.size() > 0) BaseDbProvider.bulkInsert("custom_languages", languageList);
        } catch (Throwable th) {
            Log.d(TAG, "save: " + th.toString());
        }
        Log.d(TAG, "save custom language: externalId = " + customLanguage.externalId);
    }

    /**
     * Null entries are skipped and an entry that fails to convert is logged and left out. Existing
     * rows are not checked, and bulkInsert is called even with an empty list.
     */
    public static void insert(List<Dictionary> languages) {

        List<ContentValues> languageList = new ArrayList<>();

        for (Dictionary language : languages) {
            if (language != null) {
                try {
                    ContentValues array = toContentValues(language);
                    languageList.add(array);
                } catch (Throwable th) {
                    Log.d(TAG, "save: " + th.toString());
                }
            }
        }
        BaseDbProvider.bulkInsert("custom_languages", languageList);
    }

    /**
     * Deletes all rows with this language's external id.
     */
    public void remove(ContentResolver contentResolver) {
        contentResolver.delete(CustomLanguagesContract.CONTENT_URI, "external_id = ? "
                , new String[]{language.externalId});
    }

    public static void removeAll(ContentResolver contentResolver) {
        contentResolver.delete(CustomLanguagesContract.CONTENT_URI, null, null);
    }
}
