/*
 * Loads the country dictionary as a list of domains. It reads the table through
 * MetaDictionaryDomain.load and wraps each entry, and it turns a failed query into an empty list.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries;

import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

/**
 * A country of the catalogue.
 */
public class MetaCountriesDictionaryDomain extends MetaDictionaryDomain {

    /**
     * metaCountries refers to the same Dictionary object as the inherited metaDictionary.
     */
    public final Dictionary metaCountries;

    private MetaCountriesDictionaryDomain(Dictionary dictionary) {
        super(dictionary);
        metaCountries = dictionary;
    }

    /**
     * @return the stored countries, empty when they cannot be read
     */
    public static List<MetaCountriesDictionaryDomain> loadAll(ContentResolver cr) {
        List<MetaCountriesDictionaryDomain> result = new ArrayList<>();
        List<Dictionary> dictionaries = load(cr, MetaCountriesDictionaryContract.CONTENT_URI);
        // A null from load, meaning the query failed, gives an empty list here; the rubrics loader
        // returns null instead.
        if (dictionaries != null) {
            for (Dictionary dictionary : dictionaries) {
                result.add(new MetaCountriesDictionaryDomain(dictionary));
            }
        }
        return result;
    }
}
