package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.Dictionary;

/**
 * An entry of a catalogue dictionary (genres, countries, rubrics), id and name, as
 * ContentWorker stores them.
 */
public class MetaDictionaryDomain {

    public final Dictionary metaDictionary;

    protected MetaDictionaryDomain(Dictionary dictionary) {
        metaDictionary = dictionary;
    }

    /**
     * @return the entries of the dictionary table in stored order, or null when the query fails
     */
    protected static List<Dictionary> load(ContentResolver cr, Uri uri) {
        Cursor cursor = cr.query(uri, new String[]{"id", "name"}, null, null, "_id ASC");
        if (cursor == null) {
            return null;
        }
        List<Dictionary> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Dictionary dictionary = new Dictionary();
                dictionary.setId(cursor.getLong(0));
                dictionary.setName(cursor.getString(1));
                result.add(dictionary);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
