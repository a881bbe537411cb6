/*
 * Writes award links for catalogue items into the meta_award table. It passes MetaLinkDomain the
 * table name and, for lists, a getter that picks each item's award ids.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaAwardContract;

/**
 * The awards of catalogue items, as stored in the meta_award table.
 */
public class MetaAwardDomain extends MetaLinkDomain {

    public static void save(ContentResolver cr, long metaContentId, List<Long> ids) {
        save(MetaAwardContract.TABLE_NAME, metaContentId, ids);
    }

    /**
     * All items go in one bulk insert; an item whose getAwards is null adds no rows.
     */
    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        saveList(MetaAwardContract.TABLE_NAME, domains, metaContent -> metaContent.getAwards());
    }
}
