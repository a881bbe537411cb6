/*
 * Carries one EPG programme between three forms: the server's EPG object, a ContentValues row for
 * the EPG content provider, and a cursor row whose columns carry the epg_ prefix. save writes a
 * batch through ContentResolver.bulkInsert, pairing each programme with the channel logo at the
 * same index of a parallel list, and getList turns a query result back into objects. The time
 * helpers compare the programme's start and end with DateInApp's current time. The catch-up,
 * recording and reminder fields are kept in memory only and are set through their setters after
 * loading.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * A programme of the EPG as kept in the local database, with its channel's logo.
 */
public class EPGDomain {

    public EPG epg;
    /**
     * The logo read back from the row; toContentValues does not use this field and takes the logo
     * as an argument instead.
     */
    public String channelLogo;
    /**
     * Set where the programme is found among the account's catch-up recordings.
     */
    private boolean recordedByCatchUp = false;
    /**
     * The programme's network recording, where it has one.
     */
    private RecordedProgramDomain recordedProgram;
    /**
     * The reminder set for the programme, where there is one.
     */
    private NotificationDomain notification;

    public EPGDomain(EPG epg) {
        this.epg = epg;
    }

    /**
     * Reads a row queried with EPGContract.PROJECTION.
     */
    public EPGDomain(Cursor cursor) {
        epg = new EPG();
        // Every column is read under its epg_ prefixed alias, so the query must name its columns
        // this way; a missing alias makes getColumnIndexOrThrow throw IllegalArgumentException.
        epg.setId(cursor.getLong(cursor.getColumnIndexOrThrow("epg__id")));
        epg.setChannelId(cursor.getLong(cursor.getColumnIndexOrThrow("epg_channel_id")));
        epg.setName(cursor.getString(cursor.getColumnIndexOrThrow("epg_name")));
        epg.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("epg_description")));
        // Times are epoch milliseconds; a stored 0, which toContentValues writes for a null date,
        // comes back as the 1970 epoch, not as null.
        epg.setStartDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("epg_start_date"))));
        epg.setEndDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("epg_end_date"))));
        int accessLevel = cursor.getColumnIndexOrThrow("epg_access_level_id");
        // The access level is the one nullable number here, and isNull keeps a NULL column as null
        // instead of 0.
        epg.setAccessLevelId(cursor.isNull(accessLevel) ? null : cursor.getLong(accessLevel));
        epg.setLogo(cursor.getString(cursor.getColumnIndexOrThrow("epg_logo")));
        epg.setSeriesNumber(cursor.getString(cursor.getColumnIndexOrThrow("epg_series_number")));
        // Flags are stored as integers, and any non-zero value reads as true.
        epg.setRecordable(cursor.getInt(cursor.getColumnIndexOrThrow("epg_recordable")) != 0);
        epg.setRecSeries(cursor.getInt(cursor.getColumnIndexOrThrow("epg_rec_series")) != 0);
        channelLogo = cursor.getString(cursor.getColumnIndexOrThrow("epg_channel_logo"));
    }

    public ContentValues toContentValues(String logo) {
        ContentValues values = new ContentValues();
        values.put("_id", epg.getId());
        values.put("channel_id", epg.getChannelId());
        values.put("name", epg.getName());
        values.put("description", epg.getDescription());
        // A null date is stored as 0 instead of NULL, so the column always holds a number.
        values.put("start_date", epg.getStartDate() == null ? 0 : epg.getStartDate().getTime());
        values.put("end_date", epg.getEndDate() == null ? 0 : epg.getEndDate().getTime());
        values.put("access_level_id", epg.getAccessLevelId());
        values.put("logo", epg.getLogo());
        values.put("channel_logo", logo);
        values.put("series_number", epg.getSeriesNumber());
        // Both null and false store 0, so a programme whose flag was null reads back as false.
        values.put("recordable", Boolean.TRUE.equals(epg.getRecordable()) ? 1 : 0);
        values.put("rec_series", Boolean.TRUE.equals(epg.getRecSeries()) ? 1 : 0);
        return values;
    }

    /**
     * Writes the programmes; logos holds the channel logo of each, at the same index.
     */
    public static void save(List<EPGDomain> epgDomains, List<String> logos, ContentResolver contentResolver) {
        // logos must have at least as many entries as epgDomains, otherwise logos.get throws
        // IndexOutOfBoundsException; extra logos are ignored.
        ContentValues[] values = new ContentValues[epgDomains.size()];
        for (int i = 0; i < epgDomains.size(); i++) {
            values[i] = epgDomains.get(i).toContentValues(logos.get(i));
        }
        // Goes through the ContentResolver and the EPG content uri, unlike
        // ChannelSubjectDomain.save, which writes by table name through BaseDbProvider.
        contentResolver.bulkInsert(EPGContract.CONTENT_URI, values);
    }

    /**
     * Reads every row of the cursor and closes it; a null cursor gives an empty list.
     */
    public static List<EPGDomain> getList(Cursor cursor) {
        List<EPGDomain> list = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new EPGDomain(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * @return the start in milliseconds
     */
    public long startTime() {
        // Throws NullPointerException when the programme has no start date; NotificationDomain
        // uses this value as the reminder time.
        return epg.getStartDate().getTime();
    }

    public boolean onAir() {
        long now = DateInApp.getInst().getNewDateLong();
        // The interval is half-open, so at the exact end millisecond onAir is false and inPast is
        // true; for a programme from 20:00 to 21:30, both 20:00:00.000 and 21:29:59.999 count as
        // on air.
        return epg.getStartDate().getTime() <= now && now < epg.getEndDate().getTime();
    }

    public boolean inPast() {
        return epg.getEndDate().getTime() <= DateInApp.getInst().getNewDateLong();
    }

    public boolean getRecordable() {
        // A null recordable flag counts as not recordable.
        return Boolean.TRUE.equals(epg.getRecordable());
    }

    public boolean isRecordedByCatchUp() {
        return recordedByCatchUp;
    }

    public void setRecordedByCatchUp(boolean recordedByCatchUp) {
        this.recordedByCatchUp = recordedByCatchUp;
    }

    public Long getId() {
        return epg.getId();
    }

    public RecordedProgramDomain getRecordedProgram() {
        return recordedProgram;
    }

    public void setRecordedProgram(RecordedProgramDomain recordedProgram) {
        this.recordedProgram = recordedProgram;
    }

    public NotificationDomain getNotification() {
        return notification;
    }

    public void setNotification(NotificationDomain notification) {
        this.notification = notification;
    }

    /**
     * @return the length in milliseconds
     */
    public int getProgramDuration() {
        // The millisecond difference is cast to int, which holds up to 2,147,483,647 ms, about
        // 24.8 days; a 90-minute programme gives 5,400,000.
        return (int) (epg.getEndDate().getTime() - epg.getStartDate().getTime());
    }

    /**
     * @return the day the programme starts, as the programme list shows it (dd.MM.yyyy)
     */
    public String getDateStr() {
        // Formats in the device's default time zone and locale, so the shown day follows the
        // device's clock settings.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(epg.getStartDate());
    }

    /**
     * @return the start and end time, such as "20:00 - 21:30"
     */
    public String getTimeStr() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Both ends use the same clock format with no date, so a programme crossing midnight shows
        // as "23:30 - 01:00".
        return format.format(epg.getStartDate()) + " - " + format.format(epg.getEndDate());
    }
}
