/*
 * Reads and writes an item's logo, poster and screenshots as one row keyed by meta_content_id.
 * toContentValues stores the screenshot list as a single comma-joined string, and loadByMeta
 * splits it back into a list. save inserts one row, while saveList collects rows for many items
 * and bulk-inserts them together.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaImageContract;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;

/**
 * The images of one catalogue item, as stored in the meta_image table.
 */
public class MetaImageDomain {

    private final MetaImage mMetaImage;

    private MetaImageDomain(MetaImage metaImage) {
        mMetaImage = metaImage;
    }

    public MetaImage getMetaImage() {
        return mMetaImage;
    }

    /**
     * @return the item's images, or null when none are stored
     */
    public static MetaImageDomain loadByMeta(ContentResolver cr, long metaContentId) {
        // The projection order fixes the column indices: logo is 0, poster is 1 and screenshots is
        // 2, as read below.
        Cursor cursor = cr.query(MetaImageContract.CONTENT_URI, new String[]{"logo", "poster", "screenshots"},
                "meta_content_id = ?", new String[]{String.valueOf(metaContentId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is used if several are stored for the item.
            if (!cursor.moveToFirst()) {
                return null;
            }
            MetaImage metaImage = new MetaImage();
            metaImage.setLogo(cursor.getString(0));
            metaImage.setPoster(cursor.getString(1));
            String screenshots = cursor.getString(2);
            // A null or empty stored string gives a null list rather than an empty one;
            // "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"].
            metaImage.setScreenshots(TextUtils.isEmpty(screenshots) ? null : Arrays.asList(screenshots.split(",")));
            return new MetaImageDomain(metaImage);
        } finally {
            cursor.close();
        }
    }

    public static void save(ContentResolver cr, long metaContentId, MetaImage metaImage) {
        cr.insert(MetaImageContract.CONTENT_URI, toContentValues(metaContentId, metaImage));
    }

    public static void saveList(ContentResolver cr, List<MetaContentDomain> domains) {
        List<ContentValues> rows = new ArrayList<>();
        for (MetaContentDomain domain : domains) {
            // Items without images are skipped, so they get no row at all rather than a row of
            // nulls.
            if (domain.metaContent.getImages() != null) {
                rows.add(toContentValues(domain.metaContent.getId(), domain.metaContent.getImages()));
            }
        }
        BaseDbProvider.bulkInsert(MetaImageContract.TABLE_NAME, rows);
    }

    private static ContentValues toContentValues(long metaContentId, MetaImage metaImage) {
        ContentValues values = new ContentValues();
        values.put("meta_content_id", metaContentId);
        values.put("logo", metaImage.getLogo());
        values.put("poster", metaImage.getPoster());
        // A null screenshot list is stored as null; a list is joined with commas, e.g. ["a.jpg",
        // "b.jpg"] becomes "a.jpg,b.jpg".
        values.put("screenshots", metaImage.getScreenshots() == null ? null : TextUtils.join(",", metaImage.getScreenshots()));
        return values;
    }
}
