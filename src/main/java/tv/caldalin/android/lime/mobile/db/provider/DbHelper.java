/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper, with the file
 * name built from a caller-given prefix. First creation and every version change run the same
 * createDB script list, so an upgrade rebuilds the schema rather than migrating it step by step. A
 * separate set of tables is built by createLocalDB, which the open-helper callbacks never call;
 * other code reaches it through onUpgradeLocal. Each table's schema comes from a contract class's
 * getCreateSql, and execSQL splits those scripts on "//" so each statement runs on its own.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.MediaPositionContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.SubtitlesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaAwardContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaCountriesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGenresContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGroupsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaImageContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaPersonsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRatingContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRubricsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaTrailerContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaAwardNominationTypeDictContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCategoriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGroupsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMoviePersonDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaMovieProfessionDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaYearsDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * file, which reruns createDB over the whole schema list.
     */
    public static final int DATABASE_VERSION = 31;
    public static final String DATABASE_NAME = "caldalin.db";
    private static final String TAG = DbHelper.class.getSimpleName();

    /**
     * For example, prefix "a_" opens the file "a_caldalin.db".
     */
    public DbHelper(Context context, String prefix) {
        // Each distinct prefix is a separate database file with its own stored version, so helpers
        // made with different prefixes share no tables.
        super(context, prefix + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i(TAG, "Bootstrapping database. Version: " + DATABASE_VERSION);

        try {
            // Routes through onUpgrade with oldVersion 0 so first creation and upgrades share
            // createDB. Errors are logged and rethrown so the version is not stored.
            onUpgrade(db, 0, DATABASE_VERSION);
        } catch (Exception e) {
            Logger.e(TAG, "couldn't create table in database");
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Database", "DATABASE_NAME " + db.getPath() + " oldVersion" + oldVersion + " newVersion " + newVersion);
        // Equal versions return without touching the schema; the open helper only calls this on a
        // change, so this branch serves direct callers.
        if (oldVersion == newVersion) {
            return;
        } else if (oldVersion == 0) {
            // Version 0 is what onCreate passes; this path has no catch of its own, leaving
            // onCreate's catch to log a failure.
            createDB(db);
        } else {
            Logger.i(TAG, "Upgrading database from " + oldVersion + " to " + newVersion);

            try {
                // An older version is rebuilt exactly like a fresh file; for scripts that begin
                // with DROP TABLE IF EXISTS, as MessageContract's does, the upgrade discards that
                // table's rows. Tables built by createLocalDB are not in this list and are left as
                // they are.
                createDB(db);
            } catch (Exception e) {
                Logger.e(TAG, "couldn't create table in database");
                // Rethrowing lets SQLiteOpenHelper roll back the transaction it wraps around
                // onCreate and onUpgrade, so a failure midway leaves neither half-replaced tables
                // nor a raised stored version.
                throw e;
            }

        }
    }

    /**
     * Builds the createLocalDB tables on demand, independent of the version check; exceptions
     * reach the caller unchanged.
     */
    public void onUpgradeLocal(SQLiteDatabase db) {
        try {
            createLocalDB(db);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Only clears stored preferences through PreferenceUtils.clear; the database passed in is not
     * touched.
     */
    public void clearPreferenceUtils(SQLiteDatabase db) {
        try {
            PreferenceUtils.clear();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the favorites, notifications, media-position and bookmark tables. Called outside the
     * open-helper callbacks, no transaction surrounds it, so a failing script leaves the earlier
     * ones already applied.
     */
    public void createLocalDB(SQLiteDatabase db) {
        Log.d(TAG, "createLocalDB: start " + new Date().getTime());
        execSQL(db,FavoritesContract.getCreateSql());
        execSQL(db,NotificationsContract.getCreateSql());
        execSQL(db, MediaPositionContract.getCreateSql());
        execSQL(db, BookmarkContract.getCreateSql());
        Log.d(TAG, "createDB: end " + new Date().getTime());
    }

    /**
     * Runs every schema script in the listed order on the same connection; being public, it can
     * also be called outside onCreate or onUpgrade, where no transaction covers a failure partway.
     */
    public void createDB(SQLiteDatabase db) {
        Log.d(TAG, "createDB: start "  + new Date().getTime());

        execSQL(db, ServiceChannelContract.getCreateSql());
        execSQL(db, EPGContract.getCreateSql());
        execSQL(db, ChannelAndChannelSubjectContract.getCreateSql());
        execSQL(db, ChannelSubjectContract.getCreateSql());
        execSQL(db, DrmTokenContract.getCreateSql());
        execSQL(db, ChannelContract.getCreateSql());
        execSQL(db,ChannelModifyTimeContract.getCreateSql());

        execSQL(db,EpgGenreDictionaryContract.getCreateSql());
        execSQL(db,RecordedProgramContract.getCreateSql());
        execSQL(db,CatchUpProgramContract.getCreateSql());
        execSQL(db,ServiceContract.getCreateSql());
        execSQL(db,CustomLanguagesContract.getCreateSql());

        execSQL(db, MovieContract.getCreateSql());
        execSQL(db, MovieAndGenreDictionaryContract.getCreateSql());
        execSQL(db, PurchaseContract.getCreateSql());
        execSQL(db, GenreDictionaryContract.getCreateSql());
        execSQL(db, SearchEntryContract.getCreateSql());
        execSQL(db, ReasonDictionaryContract.getCreateSql());
        execSQL(db, AccessLevelDictionaryContract.getCreateSql());
        execSQL(db, MessageContract.getCreateSql());

        execSQL(db,MetaContentContract.getCreateSql());
        execSQL(db,MetaAwardDictionaryContract.getCreateSql());
        execSQL(db,MetaAwardNominationTypeDictContract.getCreateSql());
        execSQL(db,MetaCategoriesDictionaryContract.getCreateSql());
        execSQL(db, MetaCountriesDictionaryContract.getCreateSql());
        execSQL(db, MetaGenresDictionaryContract.getCreateSql());
        execSQL(db, MetaGroupsDictionaryContract.getCreateSql());
        execSQL(db,MetaMovieProfessionDictionaryContract.getCreateSql());
        execSQL(db,MetaMoviePersonDictionaryContract.getCreateSql());
        execSQL(db,MetaRubricsDictionaryContract.getCreateSql());
        execSQL(db,MetaYearsDictionaryContract.getCreateSql());

        execSQL(db,MetaAwardContract.getCreateSql());
        execSQL(db,MetaCountriesContract.getCreateSql());
        execSQL(db,MetaGenresContract.getCreateSql());
        execSQL(db,MetaGroupsContract.getCreateSql());
        execSQL(db,MetaRubricsContract.getCreateSql());
        execSQL(db,MetaPersonsContract.getCreateSql());
        execSQL(db, MetaTrailerContract.getCreateSql());
        execSQL(db, MetaRatingContract.getCreateSql());
        execSQL(db, MetaImageContract.getCreateSql());

        execSQL(db,AudioTracksContract.getCreateSql());
        execSQL(db,SubtitlesContract.getCreateSql());
        execSQL(db, AspectRatioContract.getCreateSql());

        Log.d(TAG, "createDB: end " + new Date().getTime());
    }

    // Runs each "//"-separated statement of the script on its own
    private void execSQL(SQLiteDatabase db, String sql) {
        // A contract may return null for its script; that entry is skipped instead of being passed
        // to SQLiteDatabase.execSQL.
        if (sql == null)
            return;
        // SQLiteDatabase.execSQL runs a single statement, so scripts join statements with "//";
        // for example "DROP TABLE IF EXISTS messages//CREATE TABLE messages (...)" becomes two
        // calls, drop first. Every "//" is treated as a separator, so a statement cannot contain
        // those two characters.
        if (sql.contains("//")) {
            String[] sqls = sql.split("//");
            for (String sql1 : sqls) {
                // Empty pieces come from a leading or doubled separator and are skipped;
                // String.split already drops trailing empty pieces.
                if (!TextUtils.isEmpty(sql1))
                    db.execSQL(sql1);
            }
        } else {
            db.execSQL(sql);
        }
    }
}
