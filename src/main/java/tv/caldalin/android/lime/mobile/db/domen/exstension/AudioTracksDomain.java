/*
 * Wraps one AudioTrackInfo record of the audio_tracks table and moves it between a Cursor row, a
 * Parcel and ContentValues. Static loaders query through a ContentResolver and turn rows into
 * instances with the Cursor constructor. They return null, not an empty list, when nothing matches
 * or anything fails. Writes take two paths: save updates by content id and type and inserts
 * through BaseDbProvider.bulkInsert only when no row matched, while insert bulk-inserts a whole
 * list without looking for existing rows. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;

public class AudioTracksDomain implements Parcelable {
    private final static String TAG = AudioTracksDomain.class.getSimpleName();

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, so the read order there
     * decides what each field receives.
     */
    public static final Parcelable.Creator<AudioTracksDomain> CREATOR = new Parcelable.Creator<AudioTracksDomain>() {
        public AudioTracksDomain createFromParcel(Parcel parcel) {
            return new AudioTracksDomain(parcel);
        }

        public AudioTracksDomain[] newArray(int i) {
            return new AudioTracksDomain[i];
        }
    };

    /**
     * Holds all of the track data. The AudioTrackInfo constructor replaces it with the caller's
     * object rather than filling this fresh one.
     */
    public AudioTrackInfo trackInfo = new AudioTrackInfo();

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm:ss");

    public AudioTracksDomain() {

    }

    /**
     * Reads only the row the cursor currently points at; the caller positions it first. Every
     * column name carries the audio_tracks_ prefix, and getColumnIndexOrThrow throws
     * IllegalArgumentException if the projection lacks any of them.
     */
    public AudioTracksDomain(Cursor cursor) {
        int contentIdIndex = cursor.getColumnIndexOrThrow("audio_tracks_content_id");
        int typeIndex = cursor.getColumnIndexOrThrow("audio_tracks_type");
        int serviceAccountIdIndex = cursor.getColumnIndexOrThrow("audio_tracks_serviceAccountId");
        int uuidIndex = cursor.getColumnIndexOrThrow("audio_tracks_uuid");
        int profileIndex = cursor.getColumnIndexOrThrow("audio_tracks_profile_id");
        int langCodeIndex = cursor.getColumnIndexOrThrow("audio_tracks_langCode");
        int codecIndex = cursor.getColumnIndexOrThrow("audio_tracks_codec");
        int channelIndex = cursor.getColumnIndexOrThrow("audio_tracks_channel");
        int nameIndex = cursor.getColumnIndexOrThrow("audio_tracks_name");
        int extraIndex = cursor.getColumnIndexOrThrow("audio_tracks_extra");

        trackInfo.contentId = cursor.getLong(contentIdIndex);
        trackInfo.type = cursor.getString(typeIndex);
        trackInfo.serviceAccountId = cursor.getLong(serviceAccountIdIndex);
        trackInfo.uuid = cursor.getString(uuidIndex);
        trackInfo.profileId = cursor.getLong(profileIndex);
        trackInfo.langCode = cursor.getString(langCodeIndex);
        trackInfo.codec = cursor.getString(codecIndex);
        trackInfo.channel = cursor.getString(channelIndex);
        trackInfo.name = cursor.getString(nameIndex);
        trackInfo.extra = cursor.getString(extraIndex);

    }

    /**
     * Reads three longs and seven strings in exactly the order writeToParcel writes them. Swapping
     * any two lines here or there shifts values into the wrong fields.
     */
    public AudioTracksDomain(Parcel parcel) {
        trackInfo.contentId = parcel.readLong();
        trackInfo.type = parcel.readString();
        trackInfo.serviceAccountId = parcel.readLong();
        trackInfo.uuid = parcel.readString();
        trackInfo.profileId = parcel.readLong();
        trackInfo.langCode = parcel.readString();
        trackInfo.codec = parcel.readString();
        trackInfo.channel = parcel.readString();
        trackInfo.name = parcel.readString();
        trackInfo.extra = parcel.readString();
    }

    public AudioTracksDomain(AudioTrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }

    /**
     * Maps the stored two-letter code to a three-letter one: "en" gives "eng", "tr" gives "tur",
     * and any other code, for example "fr", gives an empty string. A null langCode makes the
     * string switch throw NullPointerException.
     */
    public String getTrackLangExoPlayerFormat() {
        switch (trackInfo.langCode) {
            case "en":
                return "eng";
            case "tr":
                return "tur";
            default:
                return "";
        }
    }

    /**
     * Builds the URI from contentId alone, so tracks of different types for the same content get
     * the same URI.
     */
    public Uri buildUri() {
        return AudioTracksContract.buildUri(trackInfo.contentId);
    }

    private static Uri buildUri(long contentId) {
        return AudioTracksContract.buildUri(contentId);
    }

    private static ContentValues toContentValues(AudioTrackInfo trackInfo) {
        return toContentValues(trackInfo.contentId, trackInfo.type, trackInfo.serviceAccountId, trackInfo.uuid, trackInfo.profileId,
                trackInfo.langCode, trackInfo.codec, trackInfo.channel, trackInfo.name, trackInfo.extra);
    }

    /**
     * Keys are the bare column names, without the audio_tracks_ prefix that the Cursor constructor
     * reads. Any exception while filling is printed and the values filled so far are still
     * returned.
     */
    private static ContentValues toContentValues(Long content_id, String type, Long serviceAccountId, String uuid, Long profileId,
                                                 String langCode, String codec, String channel, String name, String extra) {
        ContentValues values = new ContentValues();
        try {
            values.put("content_id", content_id);
            values.put("type", type);
            values.put("serviceAccountId", serviceAccountId);
            values.put("uuid", uuid);
            values.put("profile_id", profileId);
            values.put("langCode", langCode);
            values.put("codec", codec);
            values.put("channel", channel);
            values.put("name", name);
            values.put("extra", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(trackInfo.contentId);
        parcel.writeString(trackInfo.type);
        parcel.writeLong(trackInfo.serviceAccountId);
        parcel.writeString(trackInfo.uuid);
        parcel.writeLong(trackInfo.profileId);
        parcel.writeString(trackInfo.langCode);
        parcel.writeString(trackInfo.codec);
        parcel.writeString(trackInfo.channel);
        parcel.writeString(trackInfo.name);
        parcel.writeString(trackInfo.extra);
    }

    /**
     * Orders rows by update_time, oldest first. It returns null for an empty table, a null cursor
     * or any Throwable, so callers must check for null before iterating.
     */
    public static List<AudioTracksDomain> loadAll(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(AudioTracksContract.CONTENT_URI, AudioTracksContract.PROJECTION, null, null, "audio_tracks.update_time  ASC");
            if (cursor != null && cursor.moveToFirst()) {
                return getList(cursor);
            } else {
                return null;
            }
        }catch (Throwable th){
            Log.d(TAG, "load: " + th.toString());
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rewinds to before the first row so that every row is read, even when the caller already
     * moved to the first one. It closes the cursor, so the caller cannot use it afterwards.
     */
    public static List<AudioTracksDomain> getList(Cursor cursor) {
        List<AudioTracksDomain> atList = new ArrayList<AudioTracksDomain>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            atList.add(new AudioTracksDomain(cursor));
        }
        cursor.close();
        return atList;
    }

    /**
     * A contentId of zero or less returns null without querying. When several rows match, the one
     * with the oldest update_time is returned. A null type is bound as the literal text "null" by
     * String.valueOf.
     */
    public static AudioTracksDomain loadByContentIdType(ContentResolver contentResolver, long contentId, String type) {
        if (contentId <= 0) return null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(AudioTracksContract.CONTENT_URI, AudioTracksContract.PROJECTION, "content_id = ? AND type = ? ",
                    new String[]{String.valueOf(contentId), String.valueOf(type)}, "audio_tracks.update_time  ASC");
            if (cursor != null && cursor.moveToFirst()) {
                return new AudioTracksDomain(cursor);
            } else {
                return null;
            }
        }catch (Throwable th){
            Log.d(TAG, "load: " + th.toString());
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works as an upsert keyed by content id and type. An update that touches no rows leads to a
     * one-element bulk insert into audio_tracks. Failures are only logged, and the closing log
     * line runs either way.
     */
    public static void save(AudioTrackInfo audioTrackInfo, ContentResolver contentResolver) {
        if (audioTrackInfo == null) return;
        try {
            ContentValues values = toContentValues(audioTrackInfo);
            List<ContentValues> trackInfoList = new ArrayList<>();
            int updatedRows = contentResolver.update(AudioTracksContract.CONTENT_URI, values,
                    "content_id = ? AND type = ? "
                    , new String[]{Long.toString(audioTrackInfo.contentId), audioTrackInfo.type});

            if (updatedRows == 0) {
                trackInfoList.add(values);
            }
            if (trackInfoList.size() > 0) BaseDbProvider.bulkInsert("audio_tracks", trackInfoList);
        } catch (Throwable th) {
            Log.d(TAG, "save: " + th.toString());
        }
        Log.d(TAG, "save audioTrackInfo: contentId = " + audioTrackInfo.contentId);
    }

    /**
     * Null entries are skipped and a failing entry is logged and left out, so the rest still go
     * in. No existing row is updated, and the list is passed to bulkInsert even when it ends up
     * empty.
     */
    public static void insert(List<AudioTrackInfo> audioTrackInfoList) {

        List<ContentValues> trackInfoList = new ArrayList<>();

        for (AudioTrackInfo audioTrackInfo : audioTrackInfoList) {
            if (audioTrackInfo != null) {
                try {
                    ContentValues array = toContentValues(audioTrackInfo);
                    trackInfoList.add(array);
                } catch (Throwable th) {
                    Log.d(TAG, "save: " + th.toString());
                }
            }
        }
        BaseDbProvider.bulkInsert("audio_tracks", trackInfoList);
    }

    /**
     * Deletes every row sharing this track's content id and type, not only the row it was read
     * from.
     */
    public void remove(ContentResolver contentResolver) {
        contentResolver.delete(AudioTracksContract.CONTENT_URI, "content_id = ? AND type = ? "
                , new String[]{Long.toString(trackInfo.contentId), trackInfo.type});
    }

    public static void removeAll(ContentResolver contentResolver) {
        contentResolver.delete(AudioTracksContract.CONTENT_URI, null, null);
    }

    public enum ContentType {VIDEOMOVIE, PROGRAM, CHANNEL};
}
