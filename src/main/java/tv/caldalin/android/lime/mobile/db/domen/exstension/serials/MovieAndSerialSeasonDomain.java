package tv.caldalin.android.lime.mobile.db.domen.exstension.serials;

import android.content.ContentResolver;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;

/**
 * Which season an episode belongs to, as the catalogue stores it.
 */
public final class MovieAndSerialSeasonDomain {

    private MovieAndSerialSeasonDomain() {
    }

    /**
     * @return the season id of the stored episode, 0 when it is not stored or has none
     */
    public static long loadSeasonIdByMovieId(ContentResolver cr, long movieId) {
        Cursor cursor = cr.query(MetaContentContract.buildUri(movieId),
                new String[]{MetaContentContract.TABLE_NAME + "_seasonId"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
