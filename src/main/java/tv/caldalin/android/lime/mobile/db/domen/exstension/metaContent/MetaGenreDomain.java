/*
 * Writes genre links for catalogue items into the meta_genres table. It passes MetaLinkDomain the
 * table name and, for lists, a getter that picks each item's genre ids.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGenresContract;

/**
 * The genres of catalogue items, as stored in the meta_genres table.
 */
public class MetaGenreDomain extends MetaLinkDomain {

    public static void save(ContentResolver cr, long metaContentId, List<Long> ids) {
        save(MetaGenresContract.TABLE_NAME, metaContentId, ids);
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        // One bulk insert covers every item; an item whose getGenres is null adds no rows.
        saveList(MetaGenresContract.TABLE_NAME, domains, metaContent -> metaContent.getGenres());
    }
}
