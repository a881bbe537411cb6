/*
 * Names the meta_rubrics_dictionary table, builds its content URI under the provider's authority,
 * and gives the SQL that drops and recreates it with an id and a name per row.
 */
package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the meta_rubrics_dictionary table.
 */
public final class MetaRubricsDictionaryContract {

    public static final String TABLE_NAME = "meta_rubrics_dictionary";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private MetaRubricsDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        // The DROP comes first, so running both statements discards every stored row before the
        // empty table is created again.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
