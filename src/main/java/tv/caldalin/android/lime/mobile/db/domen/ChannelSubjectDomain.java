/*
 * Converts channel categories between the server's ChannelSubject objects and rows of the category
 * table. Going in, toContentValues builds one row per category and save hands the whole batch to
 * BaseDbProvider.bulkInsert. Coming out, getList calls the cursor constructor once per row. The
 * selected flag lives only in memory and is never written to the table.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.sdk.sdp.objects.ChannelSubject;

/**
 * A channel category as kept in the local database.
 */
public class ChannelSubjectDomain {

    /**
     * The wrapped category: the cursor constructor builds a new one, while the other constructor
     * keeps the object it is given.
     */
    public ChannelSubject subject;
    /**
     * Whether the category is selected in the category list.
     */
    private boolean selected;

    public ChannelSubjectDomain(ChannelSubject subject) {
        this.subject = subject;
    }

    /**
     * Reads a row queried with ChannelSubjectContract.PROJECTION.
     */
    public ChannelSubjectDomain(Cursor cursor) {
        subject = new ChannelSubject();
        subject.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ChannelSubjectContract.Names._ID)));
        subject.setName(cursor.getString(cursor.getColumnIndexOrThrow(ChannelSubjectContract.Names.NAME)));
        subject.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(ChannelSubjectContract.Names.LOGO)));
        int sortOrder = cursor.getColumnIndexOrThrow(ChannelSubjectContract.Names.SORT_ORDER);
        // The sort order may be NULL in the row, and isNull keeps it as null, so a category
        // without an order does not come back with order 0.
        subject.setSortOrder(cursor.isNull(sortOrder) ? null : cursor.getInt(sortOrder));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ChannelSubjectContract.Columns._ID, subject.getId());
        values.put(ChannelSubjectContract.Columns.NAME, subject.getName());
        values.put(ChannelSubjectContract.Columns.LOGO, subject.getLogo());
        // A null sort order is put as SQL NULL, so reading the row back through the cursor
        // constructor gives null again.
        values.put(ChannelSubjectContract.Columns.SORT_ORDER, subject.getSortOrder());
        return values;
    }

    public static void save(List<ChannelSubject> subjects) {
        List<ContentValues> values = new ArrayList<>();
        for (ChannelSubject subject : subjects) {
            // One ContentValues per category, in list order; an empty list hands an empty batch to
            // bulkInsert.
            values.add(new ChannelSubjectDomain(subject).toContentValues());
        }
        BaseDbProvider.bulkInsert(ChannelSubjectContract.TABLE_NAME, values);
    }

    /**
     * Reads every row of the cursor and closes it; a null cursor gives an empty list.
     */
    public static List<ChannelSubjectDomain> getList(Cursor cursor) {
        List<ChannelSubjectDomain> list = new ArrayList<>();
        if (cursor != null) {
            try {
                // Rewinds to before the first row, so a cursor already moved by earlier reads is
                // still read from its start.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new ChannelSubjectDomain(cursor));
                }
            } finally {
                // The cursor is closed even when a row fails to convert, so callers must not use
                // it after this call.
                cursor.close();
            }
        }
        return list;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
