/*
 * Links catalogue items to rubric ids through the shared MetaLinkDomain helpers, which are given
 * the rubrics contract's table name, for one item or for a list of items.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRubricsContract;

/**
 * The rubrics of catalogue items, as stored in the meta_rubrics table.
 */
public class MetaRubricsDomain extends MetaLinkDomain {

    public static void save(ContentResolver cr, long metaContentId, List<Long> ids) {
        save(MetaRubricsContract.TABLE_NAME, metaContentId, ids);
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        // The lambda tells the shared helper which id list of each item to store, here its
        // rubrics.
        saveList(MetaRubricsContract.TABLE_NAME, domains, metaContent -> metaContent.getRubrics());
    }
}
