/*
 * Provides the shared write path for the link tables. Both save and saveList build rows through
 * addRows and send them to BaseDbProvider in one bulk insert per call.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;

/**
 * Rows that tie a catalogue item to the dictionary entries it names (genres, countries, groups,
 * persons, awards, rubrics): one row of meta_content_id and id each.
 */
abstract class MetaLinkDomain {

    /**
     * Lets each subclass pass a lambda that picks the matching id list from a MetaContent.
     */
    interface Ids {
        List<Long> of(MetaContent metaContent);
    }

    static void save(String tableName, long metaContentId, List<Long> ids) {
        List<ContentValues> rows = new ArrayList<>();
        addRows(rows, metaContentId, ids);
        BaseDbProvider.bulkInsert(tableName, rows);
    }

    /**
     * Collects the rows of all items before inserting; for example, 2 items with 3 and 0 ids give
     * 3 rows.
     */
    static void saveList(String tableName, List<MetaContentDomain> domains, Ids ids) {
        List<ContentValues> rows = new ArrayList<>();
        for (MetaContentDomain domain : domains) {
            addRows(rows, domain.metaContent.getId(), ids.of(domain.metaContent));
        }
        BaseDbProvider.bulkInsert(tableName, rows);
    }

    private static void addRows(List<ContentValues> rows, long metaContentId, List<Long> ids) {
        // A null id list adds nothing, so the item simply has no links in this table.
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            ContentValues values = new ContentValues();
            values.put("meta_content_id", metaContentId);
            values.put("id", id);
            rows.add(values);
        }
    }
}
