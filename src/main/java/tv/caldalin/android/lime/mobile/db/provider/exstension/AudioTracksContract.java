/*
 * Describes the audio_tracks table for the content provider: its name, URI, the aliased columns a
 * query returns and its SQL. Rows get their _id from AUTOINCREMENT and nothing else is unique, so
 * inserting the same content twice adds a second row unless the caller updates the first instead.
 * getCreateSql returns a DROP and a CREATE joined by "//", which must be split before running.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentUris;
import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the audio_tracks table: the audio track chosen for each content.
 */
public final class AudioTracksContract {

    public static final String TABLE_NAME = "audio_tracks";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "audio_tracks_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS audio_tracks__id",
            "content_id AS audio_tracks_content_id",
            "type AS audio_tracks_type",
            "serviceAccountId AS audio_tracks_serviceAccountId",
            "uuid AS audio_tracks_uuid",
            "profile_id AS audio_tracks_profile_id",
            "langCode AS audio_tracks_langCode",
            "codec AS audio_tracks_codec",
            "channel AS audio_tracks_channel",
            "name AS audio_tracks_name",
            "extra AS audio_tracks_extra",
            "update_time AS audio_tracks_update_time"
    };

    private AudioTracksContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        // The DROP runs first, so every stored track choice is lost when the table is rebuilt.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id LONG, type TEXT, serviceAccountId TEXT, uuid TEXT, profile_id LONG, langCode TEXT, codec TEXT, channel TEXT, name TEXT, extra TEXT, update_time LONG)";
    }

    /**
     * buildUri(5) yields CONTENT_URI with /5 appended.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
