/*
 * Describes the service table for the content provider: its name, the URI it is reached by, the
 * aliased columns a query returns and its SQL. getCreateSql returns a DROP and a CREATE joined by
 * "//", so the caller must split on that marker before running either, and running it empties the
 * table.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for the service table: the account's services, most values encrypted.
 */
public final class ServiceContract {

    public static final String TABLE_NAME = "service";
    /**
     * Shared by the URI and the table, so both names change together.
     */
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "service_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS service__id",
            "service_type AS service_service_type",
            "name AS service_name",
            "dprice AS service_dprice",
            "logo AS service_logo",
            "description AS service_description",
            "mandatory AS service_mandatory",
            "start_date AS service_start_date",
            "end_date AS service_end_date",
            "price AS service_price",
            "service_state AS service_service_state",
            "can_be_subscribe AS service_can_be_subscribe",
            "android_id AS service_android_id",
            "from_abonement AS service_from_abonement",
            "abonement_id AS service_abonement_id",
            "is_access_by_lock AS service_is_access_by_lock",
            "external_id AS service_external_id",
            "parents AS service_parents",
            "content_delivery_rule AS service_content_delivery_rule"
    };

    private ServiceContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        // ON CONFLICT REPLACE on _id makes an insert with an already stored _id replace that row
        // instead of failing.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id LONG PRIMARY KEY ON CONFLICT REPLACE, service_type TEXT, name TEXT, dprice INTEGER, logo TEXT, description TEXT, mandatory TEXT, start_date TEXT, end_date TEXT, price TEXT, service_state TEXT, can_be_subscribe TEXT, android_id TEXT, from_abonement TEXT, abonement_id TEXT, is_access_by_lock TEXT, external_id TEXT, parents TEXT, content_delivery_rule TEXT)";
    }

    /**
     * buildUri(42) yields CONTENT_URI with /42 appended as its last path segment.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
