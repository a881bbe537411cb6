/*
 * Writes group links for catalogue items into the meta_groups table. It passes MetaLinkDomain the
 * table name and, for lists, a getter that picks each item's group ids.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGroupsContract;

/**
 * The groups of catalogue items, as stored in the meta_groups table.
 */
public class MetaGroupsDomain extends MetaLinkDomain {

    public static void save(ContentResolver cr, long metaContentId, List<Long> ids) {
        save(MetaGroupsContract.TABLE_NAME, metaContentId, ids);
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        // One bulk insert covers every item; an item whose getGroups is null adds no rows.
        saveList(MetaGroupsContract.TABLE_NAME, domains, metaContent -> metaContent.getGroups());
    }
}
