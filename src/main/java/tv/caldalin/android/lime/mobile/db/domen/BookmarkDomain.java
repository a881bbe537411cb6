/*
 * Wraps a Bookmark with its local row id and content type so bookmarks can be read, written and
 * deleted through a ContentResolver and passed between components as a Parcelable. Reads build
 * objects with the cursor constructor, which loadAllByContentId and getList call for each row.
 * Writes go through toContentValues: save first tries to update a matching row and bulk-inserts
 * only the bookmarks no row matched. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.BookmarkContract;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;

public class BookmarkDomain implements Parcelable {

    private static final String TAG = BookmarkDomain.class.getSimpleName();
    /**
     * Android uses this to rebuild instances through the Parcel constructor and to allocate typed
     * arrays.
     */
    public static final Creator<BookmarkDomain> CREATOR = new Creator<BookmarkDomain>() {
        @Override
        public BookmarkDomain createFromParcel(Parcel in) {
            return new BookmarkDomain(in);
        }

        @Override
        public BookmarkDomain[] newArray(int size) {
            return new BookmarkDomain[size];
        }
    };
    /**
     * Local row id used by buildUri and the instance remove; the default constructor leaves it
     * null.
     */
    public Long id;
    public Bookmark bookmark;
    /**
     * VIDEOMOVIE is the only constant, so every other stored type string ends up as null here.
     */
    public BookmarkDomain.ContentType contentType;

    /**
     * Return List<BookmarkDomain> for set contentId
     *
     * @param contentResolver ContentResolver
     * @param contentId       long
     * @param profileId       Long
     */
    public static List<BookmarkDomain> loadAllByContentId(ContentResolver contentResolver, long contentId, Long profileId) {

        // Zero or negative ids return an empty mutable list without querying.
        if (contentId <= 0)
            return new ArrayList<>();

        Cursor cursor = null;
        List<BookmarkDomain> list = new ArrayList<>();
        try {
            String selection = "content_id = ? ";
            // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow appending the
            // profile argument.
            ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(contentId)));

            // A null profileId adds no profile filter, so rows for every profile are returned;
            // contentId 42 with profileId 7 gives "content_id = ? AND profile_id = ?" with args
            // ["42", "7"].
            if (profileId != null) {
                selection += " AND profile_id = ?";
                args.add(String.valueOf(profileId));
            }

            // Results come back ordered by bookmark value, ascending.
            cursor = contentResolver.query(BookmarkContract.CONTENT_URI, BookmarkContract.PROJECTION, selection, args.toArray(new String[0]), "bookmark.value  ASC");
            if (cursor != null && cursor.getCount() > 0) {
                // Placing the cursor before the first row lets the loop's first moveToNext land on
                // row 0.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    list.add(new BookmarkDomain(cursor));
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing column in the cursor constructor, is only logged,
            // and the rows read before it are still returned.
            Log.d(TAG, "load: " + e.toString());
        } finally {
            // The cursor is closed whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Default constructor
     */
    public BookmarkDomain() {
    }

    /**
     * Constructor for BookmarkDomain class
     *
     * @param cursor Cursor
     */
    public BookmarkDomain(Cursor cursor) {

        // Get the column indexes
        int idCol = cursor.getColumnIndexOrThrow("bookmark__id");
        // Each lookup throws if its column is absent, so a cursor without every one of these
        // prefixed columns fails before any field is set.
        int contentIdCol = cursor.getColumnIndexOrThrow("bookmark_content_id");
        int contentTypeCol = cursor.getColumnIndexOrThrow("bookmark_type");
        int valueCol = cursor.getColumnIndexOrThrow("bookmark_value");
        int uuidCol = cursor.getColumnIndexOrThrow("bookmark_uuid");
        int profileIdCol = cursor.getColumnIndexOrThrow("bookmark_profile_id");
        int updateTimeCol = cursor.getColumnIndexOrThrow("bookmark_update_time");
        int commentCol = cursor.getColumnIndexOrThrow("bookmark_comment");


        id = cursor.getLong(idCol);
        bookmark = new Bookmark();
        bookmark.contentId = cursor.getLong(contentIdCol);
        // The type column must not be NULL, because equals is called on the string read; only an
        // exact "VIDEOMOVIE" maps, and anything else gives a null contentType and a null
        // bookmark.type.
        contentType = cursor.getString(contentTypeCol).equals(BookmarkDomain.ContentType.VIDEOMOVIE.name()) ? BookmarkDomain.ContentType.VIDEOMOVIE : null;
        bookmark.type = contentType == null ? null : contentType.name();
        bookmark.value = cursor.getLong(valueCol);
        bookmark.uuid = cursor.getString(uuidCol);
        // The isNull check keeps a NULL profile id as null instead of reading it as a number.
        bookmark.profileId = !cursor.isNull(profileIdCol) ? cursor.getLong(profileIdCol) : null;
        bookmark.updateTime = cursor.getLong(updateTimeCol);
        // A NULL comment becomes an empty string, so objects loaded from the database never carry
        // a null comment.
        bookmark.comment = cursor.isNull(commentCol) ? "" : cursor.getString(commentCol);
    }

    /**
     * Constructor for BookmarkDomain class
     *
     * @param in Parcel
     */
    public BookmarkDomain(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; any change to one side
        // must be mirrored in the other.
        id = in.readLong();
        bookmark = new Bookmark();
        bookmark.contentId = in.readLong();
        String type = in.readString();
        // A null name round-trips as a null type, while an unknown name makes valueOf throw.
        contentType = type == null ? null : BookmarkDomain.ContentType.valueOf(type);
        bookmark.type = contentType == null ? null : contentType.name();
        bookmark.value = in.readLong();
        bookmark.uuid = in.readString();
        // readValue pairs with writeValue, so a null profileId survives the round trip.
        bookmark.profileId = (Long) in.readValue(Long.class.getClassLoader());
        bookmark.updateTime = in.readLong();
        bookmark.comment = in.readString();
    }

    /**
     * BookmarkDomain class constructor
     *
     * @param id          Long
     * @param contentId   Long
     * @param contentType ContentType
     * @param value       Long
     * @param uuid        String
     * @param profileId   Long
     * @param updateTime  Long
     * @param comment     String
     */
    public BookmarkDomain(Long id, Long contentId, BookmarkDomain.ContentType contentType, Long value, String uuid, Long profileId, Long updateTime, String comment) {
        this.id = id;
        this.bookmark = new Bookmark();
        this.bookmark.contentId = contentId;
        this.contentType = contentType;
        // contentType must be non-null here, since name() is called on it.
        this.bookmark.type = contentType.name();
        this.bookmark.value = value;
        this.bookmark.uuid = uuid;
        this.bookmark.profileId = profileId;
        this.bookmark.updateTime = updateTime;
        this.bookmark.comment = comment;
    }

    public enum ContentType {VIDEOMOVIE}

    /**
     * Build URI for BookmarkDomain class
     *
     * @return Uri
     */
    public Uri buildUri() {
        // The URI addresses one row by id, so id must be set.
        return BookmarkContract.buildUri(id);
    }

    /**
     * Get ContentValues for Bookmark class
     *
     * @param newBookmark Bookmark
     */
    private static ContentValues toContentValues(Bookmark newBookmark) {

        // The row id is not put into the values, so an update never changes it and an insert does
        // not supply one.
        ContentValues values = new ContentValues();

        try {
            values.put("content_id", newBookmark.contentId);
            values.put("type", newBookmark.type);
            values.put("value", newBookmark.value);
            values.put("uuid", newBookmark.uuid);
            values.put("profile_id", newBookmark.profileId);
            values.put("update_time", newBookmark.updateTime);
            values.put("comment", newBookmark.comment);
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
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(bookmark.contentId);
        // A null contentType is written as a null string, which the Parcel constructor turns back
        // into null.
        out.writeString(contentType == null ? null : contentType.name());
        out.writeLong(bookmark.value);
        out.writeString(bookmark.uuid);
        // id is unboxed when written, so it must be non-null before parceling; profileId may be null.
        out.writeValue(bookmark.profileId);
        out.writeLong(bookmark.updateTime);
        out.writeString(bookmark.comment);
    }

    @Override
    public String toString() {
        // Relies on bookmark being non-null, as in objects built by the non-default constructors.
        return "BookmarkDomain [" +
                "id = " + id + ", " +
                bookmark.toString() +
                "]";
    }

    /**
     * Get a BookmarkDomain List object
     *
     * @param cursor Cursor
     * @return List<BookmarkDomain>
     */
    public static List<BookmarkDomain> getList(Cursor cursor) {
        List<BookmarkDomain> bookmarkDomainList = new ArrayList<>();
        // Rewinding makes the list start at the first row whatever the cursor's position was; the
        // cursor is closed afterwards, so callers must not use it again.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            bookmarkDomainList.add(new BookmarkDomain(cursor));
        }
        cursor.close();
        return bookmarkDomainList;
    }

    /**
     * Save the bookmarks in the database: existing rows are updated, the rest are inserted
     *
     * @param bookmarks List<Bookmark>
     */
    public static void save(List<Bookmark> bookmarks, ContentResolver contentResolver) {
        try {
            List<ContentValues> valuesList = new ArrayList<>();
            // Each bookmark gets one update attempt; contentId 42 and value 9000 with a null
            // profileId updates matching rows for every profile.
            for (Bookmark bookmark : bookmarks) {
                ContentValues values = toContentValues(bookmark);
                String selection = "content_id= ? AND value= ?";
                ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(bookmark.contentId), String.valueOf(bookmark.value)));
                // Rows are matched on content_id, value and, when set, profile_id; a bookmark whose
                // update touches no row is queued for insertion.
                if (bookmark.profileId != null) {
                    selection += " AND profile_id= ?";
                    args.add(String.valueOf(bookmark.profileId));
                }
                if (contentResolver.update(BookmarkContract.CONTENT_URI, values, selection, args.toArray(new String[0])) == 0) {
                    valuesList.add(values);
                }
            }

            // The insert is skipped when every bookmark matched an existing row.
            if (!valuesList.isEmpty()) {
                BaseDbProvider.bulkInsert("bookmark", valuesList);
            }

        } catch (Throwable e) {
            // A failure partway stops the loop: earlier updates stay applied, and the queued
            // inserts are dropped because bulkInsert is never reached.
            Log.d(TAG, "save: " + e.toString());
        }
    }

    public static void save(Bookmark bookmarks, ContentResolver contentResolver) {
        // A single bookmark is wrapped in a one-element list so it follows the same
        // update-or-insert path.
        save(Arrays.asList(bookmarks), contentResolver);
    }

    /**
     * Remove the object from the database
     *
     * @param contentResolver ContentResolver
     */
    public void remove(ContentResolver contentResolver) {
        // Deletes only the row addressed by this object's id.
        contentResolver.delete(buildUri(), null, null);
    }

    /**
     * Remove the object from the database
     *
     * @param contentResolver ContentResolver
     */
    public static void remove(ContentResolver contentResolver, Long contentId, Long value, Long profileId) {
        // Uses the same match as save; a null profileId deletes matching rows across all profiles.
        String selection = "content_id= ? AND value= ?";
        ArrayList<String> args = new ArrayList<>(Arrays.asList(String.valueOf(contentId), String.valueOf(value)));
        if (profileId != null) {
            selection += " AND profile_id= ?";
            args.add(String.valueOf(profileId));
        }
        contentResolver.delete(BookmarkContract.CONTENT_URI, selection, args.toArray(new String[0]));
    }

    /**
     * Remove all records from the bookmark table
     *
     * @param contentResolver ContentResolver
     */
    public static void removeAll(ContentResolver contentResolver) {
        // A null selection matches every row under the content URI, so the table is emptied.
        contentResolver.delete(BookmarkContract.CONTENT_URI, null, null);
    }
}
