/*
 * Loads the rubric dictionary through MetaDictionaryDomain.load and wraps each entry. Unlike the
 * genre and country loaders, it passes a failed query through as null.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

/**
 * A rubric of the catalogue.
 */
public class MetaRubricsDictionaryDomain extends MetaDictionaryDomain {

    private MetaRubricsDictionaryDomain(Dictionary dictionary) {
        super(dictionary);
    }

    /**
     * @return the stored rubrics, or null when they cannot be read
     */
    public static List<MetaRubricsDictionaryDomain> loadByRubricsDictionary(ContentResolver cr) {
        List<Dictionary> dictionaries = load(cr, MetaRubricsDictionaryContract.CONTENT_URI);
        // Keeping null apart from an empty list lets callers tell a failed query from an empty
        // rubrics table.
        if (dictionaries == null) {
            return null;
        }
        List<MetaRubricsDictionaryDomain> result = new ArrayList<>();
        for (Dictionary dictionary : dictionaries) {
            result.add(new MetaRubricsDictionaryDomain(dictionary));
        }
        return result;
    }
}
