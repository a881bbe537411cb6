/*
 * Batches inserts per URI to cut the number of provider calls. insert appends to the URI's pending
 * list and writes it out once it reaches mBatchSize; flushAll writes whatever is left, in the
 * order each URI first received a row. Callers must finish with flushAll, or rows below a full
 * batch are never written.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects rows per URI and writes them with bulkInsert once a URI holds batchSize rows, and for
 * every URI on flushAll.
 */
public class ContentResolverInserter {

    private final ContentResolver mContentResolver;
    private final int mBatchSize;
    private final Map<Uri, List<ContentValues>> mPending = new LinkedHashMap<>();

    public ContentResolverInserter(ContentResolver contentResolver, int batchSize) {
        mContentResolver = contentResolver;
        mBatchSize = batchSize;
    }

    public void insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = mPending.get(uri);
        if (rows == null) {
            rows = new ArrayList<>();
            mPending.put(uri, rows);
        }
        rows.add(values);
        // With a batch size of 100, the hundredth row triggers the write; a size of 0 or 1 writes
        // each row at once.
        if (rows.size() >= mBatchSize) {
            flush(uri);
        }
    }

    public void flush(Uri uri) {
        List<ContentValues> rows = mPending.remove(uri);
        if (rows != null && !rows.isEmpty()) {
            mContentResolver.bulkInsert(uri, rows.toArray(new ContentValues[0]));
        }
    }

    public void flushAll() {
        // Iterates over a copy of the keys because flush removes entries from mPending, which
        // would otherwise break the iteration.
        for (Uri uri : new ArrayList<>(mPending.keySet())) {
            flush(uri);
        }
    }
}
