/*
 * Reads and writes an item's trailers, one row per trailer URL keyed by meta_content_id.
 * loadByMeta returns them sorted by _id. save and saveList turn MetaTrailer lists into rows
 * through addRows and send them to BaseDbProvider in one bulk insert per call.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaTrailerContract;
import tv.caldalin.android.sdk.sdp.objects.MetaTrailer;

/**
 * A trailer of a catalogue item, as stored in the meta_trailer table.
 */
public class MetaTrailerDomain {

    private final MetaTrailer mMetaTrailer;

    private MetaTrailerDomain(MetaTrailer metaTrailer) {
        mMetaTrailer = metaTrailer;
    }

    public MetaTrailer getMetaTrailer() {
        return mMetaTrailer;
    }

    /**
     * @return the item's trailers in stored order, or null when the query fails
     */
    public static List<MetaTrailerDomain> loadByMeta(ContentResolver cr, long metaContentId) {
        // Only the url column is requested, and the rows are sorted by _id ascending.
        Cursor cursor = cr.query(MetaTrailerContract.CONTENT_URI, new String[]{"url"},
                "meta_content_id = ?", new String[]{String.valueOf(metaContentId)}, "_id ASC");
        if (cursor == null) {
            return null;
        }
        // The list is created after the null check, so null means the query failed, and an empty
        // list means the item has no trailers.
        List<MetaTrailerDomain> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                MetaTrailer metaTrailer = new MetaTrailer();
                // Only the URL is set; any other MetaTrailer fields keep their defaults.
                metaTrailer.setUrl(cursor.getString(0));
                result.add(new MetaTrailerDomain(metaTrailer));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static void save(ContentResolver cr, long metaContentId, List<MetaTrailer> trailers) {
        List<ContentValues> rows = new ArrayList<>();
        addRows(rows, metaContentId, trailers);
        BaseDbProvider.bulkInsert(MetaTrailerContract.TABLE_NAME, rows);
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        List<ContentValues> rows = new ArrayList<>();
        for (MetaContentDomain domain : domains) {
            addRows(rows, domain.metaContent.getId(), domain.metaContent.getTrailers());
        }
        // One bulk insert covers every item; items whose getTrailers is null add no rows.
        BaseDbProvider.bulkInsert(MetaTrailerContract.TABLE_NAME, rows);
    }

    private static void addRows(List<ContentValues> rows, long metaContentId, List<MetaTrailer> trailers) {
        // A null trailer list adds no rows, so the item ends up with no trailers stored.
        if (trailers == null) {
            return;
        }
        for (MetaTrailer trailer : trailers) {
            ContentValues values = new ContentValues();
            values.put("meta_content_id", metaContentId);
            values.put("url", trailer.getUrl());
            rows.add(values);
        }
    }
}
