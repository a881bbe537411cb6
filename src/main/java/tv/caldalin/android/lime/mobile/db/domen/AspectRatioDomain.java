/*
 * Stores and reads one player aspect-ratio choice per content type and id through the content
 * resolver. save deletes any row with the same type and content_id before it inserts, so as far as
 * this code writes, each pair has at most one row. get reads that row back into an immutable
 * instance.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.db.provider.AspectRatioContract;

/**
 * The aspect ratio (an AspectRatioPreference type) chosen in the player for one content.
 */
public class AspectRatioDomain {

    public enum ContentType {
        CHANNEL, VIDEO
    }

    public final ContentType type;
    public final long contentId;
    public final long updateTime;
    public final int aspectRatio;

    /**
     * @param updateTime seconds since the epoch
     */
    public AspectRatioDomain(ContentType type, long contentId, long updateTime, int aspectRatio) {
        this.type = type;
        this.contentId = contentId;
        this.updateTime = updateTime;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Replaces the stored ratio of the same content.
     */
    public void save(ContentResolver contentResolver) {
        // Deleting first is what makes save a replace. Without it, a second save would add a row,
        // and get's moveToFirst could return an older choice.
        contentResolver.delete(AspectRatioContract.CONTENT_URI, "type = ? AND content_id = ?",
                new String[]{type.name(), String.valueOf(contentId)});
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("content_id", contentId);
        values.put("update_time", updateTime);
        values.put("aspect_ratio", aspectRatio);
        contentResolver.insert(AspectRatioContract.CONTENT_URI, values);
    }

    /**
     * @return the stored ratio of the content, or null when none was chosen
     */
    public static AspectRatioDomain get(ContentResolver contentResolver, ContentType type, long contentId) {
        Cursor cursor = contentResolver.query(AspectRatioContract.CONTENT_URI, AspectRatioContract.PROJECTION,
                "type = ? AND content_id = ?", new String[]{type.name(), String.valueOf(contentId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. When rows exist, only the first is used.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are read back under the prefixed names aspect_ratio_update_time and
            // aspect_ratio_aspect_ratio, which PROJECTION has to yield; otherwise
            // getColumnIndexOrThrow throws IllegalArgumentException.
            return new AspectRatioDomain(type, contentId,
                    cursor.getLong(cursor.getColumnIndexOrThrow("aspect_ratio_update_time")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("aspect_ratio_aspect_ratio")));
        } finally {
            cursor.close();
        }
    }
}
