/*
 * Loads the genre dictionary as a list of domains. It reads the table through
 * MetaDictionaryDomain.load and wraps each entry, and it turns a failed query into an empty list.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

/**
 * A genre of the catalogue.
 */
public class MetaGenresDictionaryDomain extends MetaDictionaryDomain {

    /**
     * genre refers to the same Dictionary object as the inherited metaDictionary.
     */
    public final Dictionary genre;

    private MetaGenresDictionaryDomain(Dictionary dictionary) {
        super(dictionary);
        genre = dictionary;
    }

    /**
     * @return the stored genres, empty when they cannot be read
     */
    public static List<MetaGenresDictionaryDomain> loadAll(ContentResolver cr) {
        List<MetaGenresDictionaryDomain> result = new ArrayList<>();
        List<Dictionary> dictionaries = load(cr, MetaGenresDictionaryContract.CONTENT_URI);
        // When load returns null, the result stays empty, so callers cannot tell a failed query
        // from an empty table.
        if (dictionaries != null) {
            for (Dictionary dictionary : dictionaries) {
                result.add(new MetaGenresDictionaryDomain(dictionary));
            }
        }
        return result;
    }
}
