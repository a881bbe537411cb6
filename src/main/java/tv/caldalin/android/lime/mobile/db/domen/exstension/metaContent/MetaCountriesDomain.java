/*
 * Writes country links for catalogue items into the meta_countries table. It passes MetaLinkDomain
 * the table name and, for lists, a getter that picks each item's country ids.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaCountriesContract;

/**
 * The countries of catalogue items, as stored in the meta_countries table.
 */
public class MetaCountriesDomain extends MetaLinkDomain {

    public static void save(ContentResolver cr, long metaContentId, List<Long> ids) {
        save(MetaCountriesContract.TABLE_NAME, metaContentId, ids);
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        // One bulk insert covers every item; an item whose getCountries is null adds no rows.
        saveList(MetaCountriesContract.TABLE_NAME, domains, metaContent -> metaContent.getCountries());
    }
}
