/*
 * Describes the channel table for the app's content provider, and the names used to read it in
 * plain and joined queries. Each field exists in three forms: Columns holds the raw column,
 * Qualified holds "channel.<column>" for SQL that can see other tables, and Names holds the
 * "channel_"-prefixed alias a cursor returns. PROJECTION_MAP links each alias to the expression
 * "channel.<column> AS <alias>", and the PROJECTION arrays list aliases from that map.
 * getCreateSql builds the table from Columns, and the URI helpers address the whole table, a
 * single row, or a window of rows.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ChannelContract {

    public static final String TABLE_NAME = "channel";
    public static final String URI_PATH = TABLE_NAME;
    /**
     * The sort strings use Qualified names, so they stay unambiguous when the channel table is
     * joined with tables that have their own _id or name.
     */
    public static final String SORT_ID = Qualified._ID + " ASC";
    public static final String SORT_NUM = Qualified.NUM + " ASC";
    public static final String SORT_NAME = Qualified.NAME + " ASC";
    public static final String SORT_BY_SORT_FIELD = Qualified.SORT_FIELD + " ASC";
    /**
     * Lists a shorter set of aliases for lighter queries. Like PROJECTION, it puts plain _id
     * first, and each alias in it is a key of PROJECTION_MAP.
     */
    public static final String[] PROJECTION_SMALL = new String[]{
            Columns._ID,
            Names._ID,
            Names.DRM_ID,
            Names.DVR_DRM_ID,
            Names.DVR_DRM_TYPE,
            Names.DRM_TYPE,
            Names.NUM,
            Names.LOGO,
            Names.NAME,
            Names.IS_ACTIVE,
            Names.DURATION,
            Names.CUR_PROFILE_ACCESSORY,
            Names.OTT_DVR,
            Names.NON_SKIP_ADV,
            Names.SKIP_ADV_SEC_TIMEOUT,
            Names.TSTV_DURATION,
            Names.START_BAN_TIME,
            Names.END_BAN_TIME,
    };
    /**
     * Takes the form "vnd.<authority>.channel", and the list and item content types below put the
     * platform's cursor dir or item prefix in front of it.
     */
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY
            + "." + URI_PATH;
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + MIME_TYPE;
    public static final int SORTING_STEP = 10000000;
    /**
     * Lists the full set of result names. Apart from plain _id, each entry is a Names alias, and
     * each one is a key of PROJECTION_MAP, so it can be turned into a select expression.
     */
    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Names._ID,
            Names.DRM_ID,
            Names.DVR_DRM_ID,
            Names.DVR_DRM_TYPE,
            Names.DRM_TYPE,
            Names.VERSION,
            Names.NAME,
            Names.IS_ACTIVE,
            Names.DESCRIPTION,
            Names.LOGO,
            Names.LOGO_2,
            Names.ACCESS_LEVEL_ID,
            Names.ACCESS_LEVEL_SORT_ORDER,
            Names.NUM,
            Names.EXTERNAL_ID,
            Names.IS_CRYPTED,
            Names.URL,
            Names.NUM,
            Names.PLAY_LIST_URL,
            Names.SML_URL,
            Names.PROMO_URL,
            Names.PROMO_URL,
            Names.SOUND_VOLUME,
            Names.OTT_DVR,
            Names.POSTER,
            Names.SERVICE_ID,
            Names.AVAILABLE,
            Names.CUR_PROGRAM_ID,
            Names.CUR_PROGRAM_URL,
            Names.CUR_PROGRAM_NAME,
            Names.CUR_PROGRAM_TIME,
            Names.ACCESS_BY_BLOCK,
            Names.SORT_FIELD,
            Names.START_TIME_RESTRICT_UTC_SEC,
            Names.END_TIME_RESTRICT_UTC_SEC,
            Names.ACCESS_PAUSE,
            Names.ACCESS_PREVIOUS,
            Names.CUR_PROFILE_ACCESSORY,
            Names.NPRV_ID,
            Names.ACCESS_RECORD,
            Names.DURATION,
            Names.NON_SKIP_ADV,
            Names.SKIP_ADV_SEC_TIMEOUT,
            Names.TSTV_DURATION,
            Names.START_BAN_TIME,
            Names.END_BAN_TIME,
    };
    /**
     * Maps each requested result name to the SQL that produces it. The prefixed aliases keep
     * channel fields from clashing with columns of the same name when the table is joined; the
     * subject join contract builds its own map from this one. The static block below fills it
     * once, when the class is loaded.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();

    static {
        // Plain _id maps to "channel._id" with no alias, so the cursor column keeps the name "_id"
        // while the table reference stays qualified.
        PROJECTION_MAP.put(Columns._ID, Qualified._ID);
        // Names._ID is "channel__id", with a double underscore, because the raw column name
        // already starts with one.
        PROJECTION_MAP.put(Names._ID, Qualified._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.VERSION, Qualified.VERSION + " AS " + Names.VERSION);
        PROJECTION_MAP.put(Names.NAME, Qualified.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.IS_ACTIVE, Qualified.IS_ACTIVE + " AS " + Names.IS_ACTIVE);
        PROJECTION_MAP.put(Names.DESCRIPTION, Qualified.DESCRIPTION + " AS " + Names.DESCRIPTION);
        PROJECTION_MAP.put(Names.LOGO, Qualified.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put(Names.DRM_ID, Qualified.DRM_ID + " AS " + Names.DRM_ID);
        PROJECTION_MAP.put(Names.DVR_DRM_ID, Qualified.DVR_DRM_ID + " AS " + Names.DVR_DRM_ID);
        PROJECTION_MAP.put(Names.DVR_DRM_TYPE, Qualified.DVR_DRM_TYPE + " AS " + Names.DVR_DRM_TYPE);
        PROJECTION_MAP.put(Names.DRM_TYPE, Qualified.DRM_TYPE + " AS " + Names.DRM_TYPE);
        PROJECTION_MAP.put(Names.LOGO_2, Qualified.LOGO_2 + " AS " + Names.LOGO_2);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_ID, Qualified.ACCESS_LEVEL_ID + " AS " + Names.ACCESS_LEVEL_ID);
        PROJECTION_MAP.put(Names.ACCESS_LEVEL_SORT_ORDER, Qualified.ACCESS_LEVEL_SORT_ORDER + " AS " + Names.ACCESS_LEVEL_SORT_ORDER);
        PROJECTION_MAP.put(Names.NUM, Qualified.NUM + " AS " + Names.NUM);
        // The alias uses the name EXTERNAL_ID, but the stored column is bceid. For example, the
        // key "channel_bceid" becomes "channel.bceid AS channel_bceid".
        PROJECTION_MAP.put(Names.EXTERNAL_ID, Qualified.BCEID + " AS " + Names.EXTERNAL_ID);
        PROJECTION_MAP.put(Names.IS_CRYPTED, Qualified.IS_CRYPTED + " AS " + Names.IS_CRYPTED);
        PROJECTION_MAP.put(Names.URL, Qualified.URL + " AS " + Names.URL);
        PROJECTION_MAP.put(Names.PLAY_LIST_URL, Qualified.PLAY_LIST_URL + " AS " + Names.PLAY_LIST_URL);
        PROJECTION_MAP.put(Names.SML_URL, Qualified.SML_URL + " AS " + Names.SML_URL);
        PROJECTION_MAP.put(Names.PROMO_URL, Qualified.PROMO_URL + " AS " + Names.PROMO_URL);
        PROJECTION_MAP.put(Names.SOUND_VOLUME, Qualified.SOUND_VOLUME + " AS " + Names.SOUND_VOLUME);
        // Qualified.OTT_DVR points at the column declared as Columns.URL_DVR ("ott_dvr"), so the
        // alias and the column agree on "ott_dvr" even though the constant names differ.
        PROJECTION_MAP.put(Names.OTT_DVR, Qualified.OTT_DVR + " AS " + Names.OTT_DVR);
        PROJECTION_MAP.put(Names.POSTER, Qualified.POSTER + " AS " + Names.POSTER);
        PROJECTION_MAP.put(Names.SERVICE_ID, Qualified.SERVICE_ID + " AS " + Names.SERVICE_ID);
        PROJECTION_MAP.put(Names.AVAILABLE, Qualified.AVAILABLE + " AS " + Names.AVAILABLE);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_ID, Qualified.CUR_PROGRAM_ID + " AS " + Names.CUR_PROGRAM_ID);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_URL, Qualified.CUR_PROGRAM_URL + " AS " + Names.CUR_PROGRAM_URL);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_NAME, Qualified.CUR_PROGRAM_NAME + " AS " + Names.CUR_PROGRAM_NAME);
        PROJECTION_MAP.put(Names.CUR_PROGRAM_TIME, Qualified.CUR_PROGRAM_TIME + " AS " + Names.CUR_PROGRAM_TIME);
        PROJECTION_MAP.put(Names.ACCESS_BY_BLOCK, Qualified.ACCESS_BY_BLOCK + " AS " + Names.ACCESS_BY_BLOCK);
        PROJECTION_MAP.put(Names.SORT_FIELD, Qualified.SORT_FIELD + " AS " + Names.SORT_FIELD);
        PROJECTION_MAP.put(Names.START_TIME_RESTRICT_UTC_SEC, Qualified.START_TIME_RESTRICT_UTC_SEC + " AS " + Names.START_TIME_RESTRICT_UTC_SEC);
        PROJECTION_MAP.put(Names.END_TIME_RESTRICT_UTC_SEC, Qualified.END_TIME_RESTRICT_UTC_SEC + " AS " + Names.END_TIME_RESTRICT_UTC_SEC);
        PROJECTION_MAP.put(Names.ACCESS_PAUSE, Qualified.ACCESS_PAUSE + " AS " + Names.ACCESS_PAUSE);
        PROJECTION_MAP.put(Names.ACCESS_PREVIOUS, Qualified.ACCESS_PREVIOUS + " AS " + Names.ACCESS_PREVIOUS);
        PROJECTION_MAP.put(Names.CUR_PROFILE_ACCESSORY, Qualified.CUR_PROFILE_ACCESSORY + " AS " + Names.CUR_PROFILE_ACCESSORY);
        PROJECTION_MAP.put(Names.NPRV_ID, Qualified.NPRV_ID + " AS " + Names.NPRV_ID);
        PROJECTION_MAP.put(Names.ACCESS_RECORD, Qualified.ACCESS_RECORD + " AS " + Names.ACCESS_RECORD);
        PROJECTION_MAP.put(Names.DURATION, Qualified.DURATION + " AS " + Names.DURATION);
        PROJECTION_MAP.put(Names.NON_SKIP_ADV, Qualified.NON_SKIP_ADV + " AS " + Names.NON_SKIP_ADV);
        PROJECTION_MAP.put(Names.SKIP_ADV_SEC_TIMEOUT, Qualified.SKIP_ADV_SEC_TIMEOUT + " AS " + Names.SKIP_ADV_SEC_TIMEOUT);
        PROJECTION_MAP.put(Names.TSTV_DURATION, Qualified.TSTV_DURATION + " AS " + Names.TSTV_DURATION);
        PROJECTION_MAP.put(Names.START_BAN_TIME, Qualified.START_BAN_TIME + " AS " + Names.START_BAN_TIME);
        PROJECTION_MAP.put(Names.END_BAN_TIME, Qualified.END_BAN_TIME + " AS " + Names.END_BAN_TIME);
    }

    private ChannelContract() {
    }

    /**
     * Returns DROP and CREATE joined by the separator; the caller must split them and run each
     * one. Because of the DROP, rebuilding the table erases all channel rows.
     */
    public static String getCreateSql() {

        final StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TABLE_NAME);
        // statements are separated by "//"
        sb.append("//");

        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        // In SQLite an ON CONFLICT IGNORE primary key makes an insert with an _id that is already
        // stored skip that row silently instead of failing. The type name LONG gives the column
        // NUMERIC affinity, so _id is an ordinary key column rather than the rowid alias that
        // INTEGER PRIMARY KEY would give.
        sb.append(Columns._ID).append(" LONG PRIMARY KEY ON CONFLICT IGNORE,");

        // Collects the remaining column definitions as name to SQL type. A HashMap does not keep
        // insertion order, so the column order in the generated CREATE statement follows the map's
        // iteration order. Code that reads the table must use column names, not positions.
        final Map<String, String> columns = new HashMap<String, String>();

        columns.put(Columns.VERSION, "LONG");
        columns.put(Columns.NAME, "TEXT");
        columns.put(Columns.IS_ACTIVE, "TEXT");
        columns.put(Columns.DESCRIPTION, "TEXT");
        columns.put(Columns.LOGO, "TEXT");
        columns.put(Columns.LOGO_2, "TEXT");
        columns.put(Columns.DRM_ID, "LONG");
        columns.put(Columns.DVR_DRM_ID, "LONG");
        columns.put(Columns.DVR_DRM_TYPE, "TEXT");
        columns.put(Columns.DRM_TYPE, "TEXT");
        columns.put(Columns.ACCESS_LEVEL_ID, "LONG");
        columns.put(Columns.ACCESS_LEVEL_SORT_ORDER, "INTEGER");
        columns.put(Columns.NUM, "INTEGER");
        columns.put(Columns.BCEID, "TEXT");
        columns.put(Columns.IS_CRYPTED, "INTEGER");
        columns.put(Columns.URL, "TEXT");
        columns.put(Columns.PLAY_LIST_URL, "TEXT");
        columns.put(Columns.SML_URL, "TEXT");
        columns.put(Columns.PROMO_URL, "TEXT");
        columns.put(Columns.SOUND_VOLUME, "INTEGER");
        columns.put(Columns.URL_DVR, "TEXT");
        columns.put(Columns.POSTER, "TEXT");
        columns.put(Columns.SERVICE_ID, "INTEGER");
        columns.put(Columns.AVAILABLE, "INTEGER");
        columns.put(Columns.CUR_PROGRAM_ID, "INTEGER");
        columns.put(Columns.CUR_PROGRAM_URL, "TEXT");
        columns.put(Columns.CUR_PROGRAM_NAME, "TEXT");
        columns.put(Columns.CUR_PROGRAM_TIME, "LONG");
        columns.put(Columns.ACCESS_BY_BLOCK, "INTEGER");
        columns.put(Columns.START_TIME_RESTRICT_UTC_SEC, "LONG");
        columns.put(Columns.END_TIME_RESTRICT_UTC_SEC, "LONG");
        columns.put(Columns.ACCESS_PAUSE, "INTEGER");
        columns.put(Columns.ACCESS_PREVIOUS, "INTEGER");
        columns.put(Columns.ACCESS_RECORD, "INTEGER");
        columns.put(Columns.CUR_PROFILE_ACCESSORY, "INTEGER");
        columns.put(Columns.NPRV_ID, "TEXT");
        columns.put(Columns.DURATION, "INTEGER");
        columns.put(Columns.SORT_FIELD, "INTEGER");
        columns.put(Columns.NON_SKIP_ADV, "TEXT");
        columns.put(Columns.SKIP_ADV_SEC_TIMEOUT, "INTEGER");
        columns.put(Columns.TSTV_DURATION, "INTEGER");
        columns.put(Columns.START_BAN_TIME, "LONG");
        columns.put(Columns.END_BAN_TIME, "LONG");

        // Writes each "name TYPE" pair. Checking hasNext after each append puts ", " only between
        // entries, so no separator is left before the closing parenthesis. For example, two
        // entries a and b give "a LONG, b TEXT".
        for (Iterator<String> iterator = columns.keySet().iterator(); iterator.hasNext(); ) {
            final String column = iterator.next();
            sb.append(column).append(" ").append(columns.get(column));

            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(")");

        return sb.toString();
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Adds a "limit" query parameter of the form "offset,size". For example, offset 20 and size 10
     * give limit "20,10", which reads back as that text through Uri.getQueryParameter.
     */
    public static Uri buildLimitUri(int offset, int size) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(offset + "," + size)).build();
    }

    /**
     * Prefixes each column with "channel." so that a query over several tables can tell this
     * table's _id, name and other shared column names apart from those of the joined tables.
     */
    public interface Qualified {
        String _ID = TABLE_NAME + "." + Columns._ID;
        String VERSION = TABLE_NAME + "." + Columns.VERSION;
        String NAME = TABLE_NAME + "." + Columns.NAME;
        String IS_ACTIVE = TABLE_NAME + "." + Columns.IS_ACTIVE;
        String DESCRIPTION = TABLE_NAME + "." + Columns.DESCRIPTION;
        String LOGO = TABLE_NAME + "." + Columns.LOGO;
        String LOGO_2 = TABLE_NAME + "." + Columns.LOGO_2;
        String DRM_ID = TABLE_NAME + "." + Columns.DRM_ID;
        String DVR_DRM_ID = TABLE_NAME + "." + Columns.DVR_DRM_ID;
        String DVR_DRM_TYPE = TABLE_NAME + "." + Columns.DVR_DRM_TYPE;
        String DRM_TYPE = TABLE_NAME + "." + Columns.DRM_TYPE;
        String ACCESS_LEVEL_ID = TABLE_NAME + "." + Columns.ACCESS_LEVEL_ID;
        String ACCESS_LEVEL_SORT_ORDER = TABLE_NAME + "." + Columns.ACCESS_LEVEL_SORT_ORDER;
        String NUM = TABLE_NAME + "." + Columns.NUM;
        String BCEID = TABLE_NAME + "." + Columns.BCEID;
        String IS_CRYPTED = TABLE_NAME + "." + Columns.IS_CRYPTED;
        String URL = TABLE_NAME + "." + Columns.URL;
        String PLAY_LIST_URL = TABLE_NAME + "." + Columns.PLAY_LIST_URL;
        String SML_URL = TABLE_NAME + "." + Columns.SML_URL;
        String PROMO_URL = TABLE_NAME + "." + Columns.PROMO_URL;
        String SOUND_VOLUME = TABLE_NAME + "." + Columns.SOUND_VOLUME;
        /**
         * The constant here is named OTT_DVR, but it is built from Columns.URL_DVR.
         */
        String OTT_DVR = TABLE_NAME + "." + Columns.URL_DVR;
        String POSTER = TABLE_NAME + "." + Columns.POSTER;
        String SERVICE_ID = TABLE_NAME + "." + Columns.SERVICE_ID;
        String AVAILABLE = TABLE_NAME + "." + Columns.AVAILABLE;
        String CUR_PROGRAM_ID = TABLE_NAME + "." + Columns.CUR_PROGRAM_ID;
        String CUR_PROGRAM_URL = TABLE_NAME + "." + Columns.CUR_PROGRAM_URL;
        String CUR_PROGRAM_NAME = TABLE_NAME + "." + Columns.CUR_PROGRAM_NAME;
        String CUR_PROGRAM_TIME = TABLE_NAME + "." + Columns.CUR_PROGRAM_TIME;
        String ACCESS_BY_BLOCK = TABLE_NAME + "." + Columns.ACCESS_BY_BLOCK;
        String SORT_FIELD = TABLE_NAME + "." + Columns.SORT_FIELD;
        String START_TIME_RESTRICT_UTC_SEC = TABLE_NAME + "." + Columns.START_TIME_RESTRICT_UTC_SEC;
        String END_TIME_RESTRICT_UTC_SEC = TABLE_NAME + "." + Columns.END_TIME_RESTRICT_UTC_SEC;
        String ACCESS_PAUSE = TABLE_NAME + "." + Columns.ACCESS_PAUSE;
        String ACCESS_PREVIOUS = TABLE_NAME + "." + Columns.ACCESS_PREVIOUS;
        String ACCESS_RECORD = TABLE_NAME + "." + Columns.ACCESS_RECORD;
        String CUR_PROFILE_ACCESSORY = TABLE_NAME + "." + Columns.CUR_PROFILE_ACCESSORY;
        String NPRV_ID = TABLE_NAME + "." + Columns.NPRV_ID;
        String DURATION = TABLE_NAME + "." + Columns.DURATION;
        String NON_SKIP_ADV = TABLE_NAME + "." + Columns.NON_SKIP_ADV;
        String SKIP_ADV_SEC_TIMEOUT = TABLE_NAME + "." + Columns.SKIP_ADV_SEC_TIMEOUT;
        String TSTV_DURATION = TABLE_NAME + "." + Columns.TSTV_DURATION;
        String START_BAN_TIME = TABLE_NAME + "." + Columns.START_BAN_TIME;
        String END_BAN_TIME = TABLE_NAME + "." + Columns.END_BAN_TIME;
    }

    /**
     * Adds the channel's own columns to the BaseColumns _id and _count. These are the bare names
     * used in the CREATE TABLE statement and in Qualified.
     */
    public interface Columns extends BaseColumns {
        String VERSION = "version";
        String NAME = "name";
        String IS_ACTIVE = "active";
        String DESCRIPTION = "description";
        String LOGO = "logo";
        String LOGO_2 = "logo_2";
        String DRM_ID = "drmId";
        String DVR_DRM_ID = "dvrDrmId";
        String DVR_DRM_TYPE = "dvrDrmType";
        String DRM_TYPE = "drmType";
        String ACCESS_LEVEL_ID = "access_level_id";
        String ACCESS_LEVEL_SORT_ORDER = "access_level_sort_order";
        String NUM = "num";
        String BCEID = "bceid";
        String IS_CRYPTED = "is_crypted";
        String URL = "url";
        String PLAY_LIST_URL = "play_list_url";
        String SML_URL = "sml_url";
        String PROMO_URL = "promo_url";
        String SOUND_VOLUME = "sound_volume";
        /**
         * The Java constant is URL_DVR, but the stored column name is "ott_dvr".
         */
        String URL_DVR = "ott_dvr";
        String POSTER = "poster";
        String SERVICE_ID = "service_id";
        String AVAILABLE = "available";
        String CUR_PROGRAM_ID = "cur_program_id";
        String CUR_PROGRAM_URL = "cur_program_url";
        String CUR_PROGRAM_NAME = "cur_program_name";
        String CUR_PROGRAM_TIME = "cur_program_time";
        String ACCESS_BY_BLOCK = "access_by_block";
        String SORT_FIELD = "sort_field";
        String START_TIME_RESTRICT_UTC_SEC = "start_time_restrict_utc_sec";
        String END_TIME_RESTRICT_UTC_SEC = "end_time_restrict_utc_sec";
        String ACCESS_PAUSE = "access_pause";
        String ACCESS_PREVIOUS = "access_previous";
        /**
         * The constant is singular, but the column name is plural: "access_records". The matching
         * alias in Names keeps the plural.
         */
        String ACCESS_RECORD = "access_records";
        String CUR_PROFILE_ACCESSORY = "cur_profile_accessory";
        String NPRV_ID = "nprv_id";
        String DURATION = "duration";
        String NON_SKIP_ADV = "non_skip_adv";
        String SKIP_ADV_SEC_TIMEOUT = "skip_adv_sec_timeout";
        String TSTV_DURATION = "tstvDuration";
        String START_BAN_TIME = "start_ban_time";
        String END_BAN_TIME = "end_ban_time";
    }

    /**
     * Each alias is "channel_" followed by the column name, and these are the keys of
     * PROJECTION_MAP. A query that asks for them gets cursor columns that cannot collide with a
     * joined table's columns.
     */
    public interface Names {
        String _ID = TABLE_NAME + "__id";
        String VERSION = TABLE_NAME + "_version";
        String NAME = TABLE_NAME + "_name";
        String IS_ACTIVE = TABLE_NAME + "_active";
        String DESCRIPTION = TABLE_NAME + "_description";
        String LOGO = TABLE_NAME + "_logo";
        String LOGO_2 = TABLE_NAME + "_logo_2";
        String DRM_ID = TABLE_NAME + "_drmId";
        String DVR_DRM_ID = TABLE_NAME + "_dvrDrmId";
        String DVR_DRM_TYPE = TABLE_NAME + "_dvrDrmType";
        String DRM_TYPE = TABLE_NAME + "_drmType";
        String ACCESS_LEVEL_ID = TABLE_NAME + "_access_level_id";
        String ACCESS_LEVEL_SORT_ORDER = TABLE_NAME + "_access_level_sort_order";
        String NUM = TABLE_NAME + "_num";
        String EXTERNAL_ID = TABLE_NAME + "_bceid";
        String IS_CRYPTED = TABLE_NAME + "_is_crypted";
        String URL = TABLE_NAME + "_url";
        String PLAY_LIST_URL = TABLE_NAME + "_play_list_url";
        String SML_URL = TABLE_NAME + "_sml_url";
        String PROMO_URL = TABLE_NAME + "_promo_url";
        String SOUND_VOLUME = TABLE_NAME + "_sound_volume";
        String OTT_DVR = TABLE_NAME + "_ott_dvr";
        String POSTER = TABLE_NAME + "_poster";
        String SERVICE_ID = TABLE_NAME + "_service_id";
        String AVAILABLE = TABLE_NAME + "_available";
        String CUR_PROGRAM_ID = TABLE_NAME + "_cur_program_id";
        String CUR_PROGRAM_URL = TABLE_NAME + "_cur_program_url";
        String CUR_PROGRAM_NAME = TABLE_NAME + "_cur_program_name";
        String CUR_PROGRAM_TIME = TABLE_NAME + "_cur_program_time";
        String ACCESS_BY_BLOCK = TABLE_NAME + "_access_by_block";
        String SORT_FIELD = TABLE_NAME + "_sort_field";
        String START_TIME_RESTRICT_UTC_SEC = TABLE_NAME + "_start_time_restrict_utc_sec";
        String END_TIME_RESTRICT_UTC_SEC = TABLE_NAME + "_end_time_restrict_utc_sec";
        String ACCESS_PAUSE = TABLE_NAME + "_access_pause";
        String ACCESS_PREVIOUS = TABLE_NAME + "_access_previous";
        String ACCESS_RECORD = TABLE_NAME + "_access_records";
        String CUR_PROFILE_ACCESSORY = TABLE_NAME + "_cur_profile_accessory";
        String NPRV_ID = TABLE_NAME + "_nprv_id";
        String DURATION = TABLE_NAME + "_duration";
        String NON_SKIP_ADV = TABLE_NAME + "_non_skip_adv";
        String SKIP_ADV_SEC_TIMEOUT = TABLE_NAME + "_skip_adv_sec_timeout";
        String TSTV_DURATION = TABLE_NAME + "_tstvDuration";
        String START_BAN_TIME = TABLE_NAME + "_start_ban_time";
        String END_BAN_TIME = TABLE_NAME + "_end_ban_time";
    }
}
