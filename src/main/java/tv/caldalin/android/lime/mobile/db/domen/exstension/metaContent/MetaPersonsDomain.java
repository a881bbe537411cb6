/*
 * Links catalogue items to person ids through the shared MetaLinkDomain helpers, which are given
 * the persons contract's table name, for one item or for a list of items.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaPersonsContract;

/**
 * The persons of catalogue items, as stored in the meta_persons table.
 */
public class MetaPersonsDomain extends MetaLinkDomain {

    public static void save(ContentResolver cr, long metaContentId, List<Long> ids) {
        save(MetaPersonsContract.TABLE_NAME, metaContentId, ids);
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        // The lambda tells the shared helper which id list of each item to store, here its
        // persons.
        saveList(MetaPersonsContract.TABLE_NAME, domains, metaContent -> metaContent.getPersons());
    }
}
