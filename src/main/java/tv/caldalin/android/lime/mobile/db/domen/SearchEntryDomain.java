/*
 * Turns catalogue items into rows for the search table and writes them. saveList builds one row
 * per item with toContentValues and sends them all to BaseDbProvider in a single bulk insert. The
 * type is 2 when the item is a serial and 1 otherwise. The text joins the name, actors and
 * director with " ; ", so "X", "A" and "D" give "X ; A ; D".
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryContract;

/**
 * The text a catalogue item is found by: its name, actors and director.
 */
public class SearchEntryDomain {

    /**
     * The keys are the search table's column names; callers that write one row reuse this method
     * so the columns match saveList's rows.
     */
    public static ContentValues toContentValues(int type, long contentId, String text) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("content_id", contentId);
        values.put("text", text);
        return values;
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        List<ContentValues> rows = new ArrayList<>();
        for (MetaContentDomain domain : domains) {
            // the same entry as MetaContentDomain.saveMetaContent writes for one item
            rows.add(toContentValues(domain.isSerial() ? 2 : 1, domain.metaContent.getId(),
                    domain.metaContent.getName() + " ; " + domain.getActors() + " ; " + domain.getDirector()));
        }
        // An empty input list still reaches bulkInsert, with no rows.
        BaseDbProvider.bulkInsert(SearchEntryContract.TABLE_NAME, rows);
    }
}
