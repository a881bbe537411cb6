/*
 * Maps a channel between the SDK Channel object and the local channel table. One constructor wraps
 * a Channel and works out availability from the account's services; the other rebuilds a Channel
 * from a cursor row. toContentValues and save write channels and their subject links in bulk, and
 * getList and load read rows back through the content resolver. The cursor helpers turn SQL NULL
 * into null, so optional columns stay unset. The rights getters derive watch, pause, timeshift and
 * record permission from the stored flags.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ChannelAndChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.Service;

/**
 * A channel as kept in the local database, with the rights the account has on it.
 */
public class ChannelDomain {

    public Channel channel;
    /**
     * Whether the channel is in one of the account's services, so the account may watch it.
     */
    private boolean available;
    /**
     * Only the cursor constructor sets this and curProgramUrl. A domain built from a Channel keeps
     * null in both, and toContentValues never writes them.
     */
    private String curProgramName;
    private String curProgramUrl;
    /**
     * Whether the current profile may watch the channel (cur_profile_accessory, written by
     * ProfileUtils; a channel not yet marked counts as open).
     */
    private boolean curProfileAccessory = true;

    /**
     * available is computed once, at construction, from the services list at that moment. Later
     * changes to the services do not update an existing instance.
     */
    public ChannelDomain(Channel channel) {
        this.channel = channel;
        available = isInUserServices(channel);
    }

    /**
     * Reads a row queried with ChannelContract.PROJECTION.
     */
    public ChannelDomain(Cursor cursor) {
        channel = new Channel();
        channel.setId(getLong(cursor, ChannelContract.Names._ID));
        channel.setName(getString(cursor, ChannelContract.Names.NAME));
        // Booleans are stored in two forms. IS_ACTIVE and NON_SKIP_ADV are the text "1" or "0",
        // and the access flags are the integers 1 or 0. toContentValues writes them the same way,
        // so these reads must stay matched to it.
        channel.setActive("1".equals(getString(cursor, ChannelContract.Names.IS_ACTIVE)));
        channel.setDescription(getString(cursor, ChannelContract.Names.DESCRIPTION));
        channel.setLogo(getString(cursor, ChannelContract.Names.LOGO));
        channel.setDrmId(getLong(cursor, ChannelContract.Names.DRM_ID));
        channel.setDvrDrmId(getLong(cursor, ChannelContract.Names.DVR_DRM_ID));
        channel.setDrmType(getString(cursor, ChannelContract.Names.DRM_TYPE));
        channel.setDvrDrmType(getString(cursor, ChannelContract.Names.DVR_DRM_TYPE));
        channel.setAccessLevelId(getLong(cursor, ChannelContract.Names.ACCESS_LEVEL_ID));
        // Integer columns are read as Long so that a NULL survives as null; intValue is applied
        // only when a value is present.
        Long accessLevelSortOrder = getLong(cursor, ChannelContract.Names.ACCESS_LEVEL_SORT_ORDER);
        channel.setAccessLevelSortOrder(accessLevelSortOrder == null ? null : accessLevelSortOrder.intValue());
        Long num = getLong(cursor, ChannelContract.Names.NUM);
        channel.setNum(num == null ? null : num.intValue());
        // A NULL URL or DVR URL becomes an empty string. isAccessPrevious treats an empty DVR URL
        // the same as a missing one.
        channel.setUrl(nonNull(getString(cursor, ChannelContract.Names.URL)));
        channel.setDvrUrl(nonNull(getString(cursor, ChannelContract.Names.OTT_DVR)));
        channel.setPoster(getString(cursor, ChannelContract.Names.POSTER));
        channel.setnPVRChannelID(getString(cursor, ChannelContract.Names.NPRV_ID));
        Long sortField = getLong(cursor, ChannelContract.Names.SORT_FIELD);
        channel.setSortOrder(sortField == null ? null : sortField.intValue());
        channel.setTstvActive(isTrue(cursor, ChannelContract.Names.ACCESS_PREVIOUS));
        channel.setPauseliveActive(isTrue(cursor, ChannelContract.Names.ACCESS_PAUSE));
        channel.setNpvrActive(isTrue(cursor, ChannelContract.Names.ACCESS_RECORD));
        channel.setNonSkipAdv("1".equals(getString(cursor, ChannelContract.Names.NON_SKIP_ADV)));
        // Unlike the nullable Integer fields above, these numeric fields fall back to 0 when the
        // column is NULL.
        Long skipTimeout = getLong(cursor, ChannelContract.Names.SKIP_ADV_SEC_TIMEOUT);
        channel.setSkipAdvSecTimeout(skipTimeout == null ? 0 : skipTimeout.intValue());
        Long tstvDuration = getLong(cursor, ChannelContract.Names.TSTV_DURATION);
        channel.setTstvDuration(tstvDuration == null ? 0 : tstvDuration.intValue());
        Long startBan = getLong(cursor, ChannelContract.Names.START_BAN_TIME);
        channel.setStartBanTime(startBan == null ? 0 : startBan);
        Long endBan = getLong(cursor, ChannelContract.Names.END_BAN_TIME);
        channel.setEndBanTime(endBan == null ? 0 : endBan);
        available = isTrue(cursor, ChannelContract.Names.AVAILABLE);
        curProgramName = getString(cursor, ChannelContract.Names.CUR_PROGRAM_NAME);
        curProgramUrl = getString(cursor, ChannelContract.Names.CUR_PROGRAM_URL);
        // Only a stored 0 closes the channel to the profile. Example: NULL gives true, 0 gives
        // false, 1 gives true.
        Long accessory = getLong(cursor, ChannelContract.Names.CUR_PROFILE_ACCESSORY);
        curProfileAccessory = accessory == null || accessory != 0;
    }

    /**
     * @return true when one of the channel's packages is among the account's active services
     */
    private static boolean isInUserServices(Channel channel) {
        // A null channel, null packages or null services all give false. Example: packages [3, 7]
        // with an active service of id 7 give true. If that service's active flag is false or
        // null, the result is false.
        List<Service> services = ContentWorker.getUserServices();
        if (channel == null || channel.getPackages() == null || services == null) {
            return false;
        }
        for (Service service : services) {
            if (Boolean.TRUE.equals(service.getActive()) && channel.getPackages().contains(service.getId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * @return whether programmes that ended may be watched again (timeshift)
     */
    public boolean isAccessPrevious() {
        // Both the timeshift flag and a non-empty DVR URL are required. A channel read from a row
        // with a NULL DVR URL has "" here and is refused.
        return Boolean.TRUE.equals(channel.getTstvActive()) && channel.getDvrUrl() != null && !channel.getDvrUrl().isEmpty();
    }

    /**
     * @return whether the live programme may be paused
     */
    public boolean isAccessPause() {
        return Boolean.TRUE.equals(channel.getPauseliveActive());
    }

    /**
     * @return the days back the channel's guide may be scrolled: its timeshift depth, a week for
     * an unlimited one
     */
    public int getDuration() {
        // Integer division floors the result. Example: 259200 seconds gives 3, 100000 gives 1, 0
        // gives 0, and any negative value gives 7.
        int seconds = channel.getTstvDuration();
        return seconds < 0 ? 7 : seconds / (24 * 60 * 60);
    }

    /**
     * The channel's place in the user's own channel order (sort_field).
     */
    public Integer getSortFieldValue() {
        return channel.getSortOrder();
    }

    public void setSortFieldValue(Integer sortFieldValue) {
        channel.setSortOrder(sortFieldValue);
    }

    public String getCurProgramName() {
        return curProgramName;
    }

    public String getCurProgramUrl() {
        return curProgramUrl;
    }

    /**
     * @return whether the current profile may watch the channel
     */
    public boolean getCurProfileAccessory() {
        return curProfileAccessory;
    }

    /**
     * Sorts the channels by their number, then by id; channels without a number go last.
     */
    public static void sortByNumId(List<ChannelDomain> channels) {
        // Example: nums 2, null, 1 order as 1, 2, null. When both nums are equal or both are null,
        // the ids decide, and a null id counts as 0.
        Collections.sort(channels, (a, b) -> {
            Integer numA = a.channel.getNum();
            Integer numB = b.channel.getNum();
            if (numA == null || numB == null) {
                // This branch is reached only when at least one num is null. So the reference
                // inequality here means exactly one of them is null.
                if (numA != numB) {
                    return numA == null ? 1 : -1;
                }
            } else if (!numA.equals(numB)) {
                return Integer.compare(numA, numB);
            }
            long idA = a.channel.getId() == null ? 0 : a.channel.getId();
            long idB = b.channel.getId() == null ? 0 : b.channel.getId();
            return Long.compare(idA, idB);
        });
    }

    /**
     * @return true when the account may record programmes of this channel
     */
    public boolean isAccessRecord() {
        return Boolean.TRUE.equals(channel.getNpvrActive());
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // curProgramName, curProgramUrl and curProfileAccessory are not put here; this class only
        // reads them from the table.
        values.put(ChannelContract.Columns._ID, channel.getId());
        values.put(ChannelContract.Columns.NAME, channel.getName());
        values.put(ChannelContract.Columns.IS_ACTIVE, Boolean.TRUE.equals(channel.getActive()) ? "1" : "0");
        values.put(ChannelContract.Columns.DESCRIPTION, channel.getDescription());
        values.put(ChannelContract.Columns.LOGO, channel.getLogo());
        values.put(ChannelContract.Columns.DRM_ID, channel.getDrmId());
        values.put(ChannelContract.Columns.DVR_DRM_ID, channel.getDvrDrmId());
        values.put(ChannelContract.Columns.DRM_TYPE, channel.getDrmType());
        values.put(ChannelContract.Columns.DVR_DRM_TYPE, channel.getDvrDrmType());
        values.put(ChannelContract.Columns.ACCESS_LEVEL_ID, channel.getAccessLevelId());
        values.put(ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER, channel.getAccessLevelSortOrder());
        values.put(ChannelContract.Columns.NUM, channel.getNum());
        values.put(ChannelContract.Columns.URL, channel.getUrl());
        values.put(ChannelContract.Columns.URL_DVR, channel.getDvrUrl());
        values.put(ChannelContract.Columns.POSTER, channel.getPoster());
        values.put(ChannelContract.Columns.NPRV_ID, channel.getnPVRChannelID());
        values.put(ChannelContract.Columns.SORT_FIELD, channel.getSortOrder());
        values.put(ChannelContract.Columns.ACCESS_PREVIOUS, Boolean.TRUE.equals(channel.getTstvActive()) ? 1 : 0);
        values.put(ChannelContract.Columns.ACCESS_PAUSE, Boolean.TRUE.equals(channel.getPauseliveActive()) ? 1 : 0);
        values.put(ChannelContract.Columns.ACCESS_RECORD, Boolean.TRUE.equals(channel.getNpvrActive()) ? 1 : 0);
        values.put(ChannelContract.Columns.NON_SKIP_ADV, Boolean.TRUE.equals(channel.isNonSkipAdv()) ? "1" : "0");
        values.put(ChannelContract.Columns.SKIP_ADV_SEC_TIMEOUT, channel.getSkipAdvSecTimeout());
        values.put(ChannelContract.Columns.TSTV_DURATION, channel.getTstvDuration());
        values.put(ChannelContract.Columns.START_BAN_TIME, channel.getStartBanTime());
        values.put(ChannelContract.Columns.END_BAN_TIME, channel.getEndBanTime());
        // available is stored as 1 or 0, so the cursor constructor restores it with isTrue instead
        // of recomputing it from services.
        values.put(ChannelContract.Columns.AVAILABLE, available ? 1 : 0);
        return values;
    }

    /**
     * Writes the channels and the categories each belongs to.
     */
    public static void save(List<ChannelDomain> channels) {
        // Each domain yields one channel row plus one link row per subject id; a channel with null
        // subjects gets no links. Both lists are built fully, then written with one bulk insert
        // each, channels before links.
        List<ContentValues> channelValues = new ArrayList<>();
        List<ContentValues> refValues = new ArrayList<>();
        for (ChannelDomain domain : channels) {
            channelValues.add(domain.toContentValues());
            if (domain.channel.getSubjects() != null) {
                for (Long subjectId : domain.channel.getSubjects()) {
                    ContentValues ref = new ContentValues();
                    ref.put(ChannelAndChannelSubjectContract.Columns.CHANNEL_ID, domain.channel.getId());
                    ref.put(ChannelAndChannelSubjectContract.Columns.SUBJECT_ID, subjectId);
                    refValues.add(ref);
                }
            }
        }
        BaseDbProvider.bulkInsert(ChannelContract.TABLE_NAME, channelValues);
        BaseDbProvider.bulkInsert(ChannelAndChannelSubjectContract.TABLE_NAME, refValues);
    }

    /**
     * Reads every row of the cursor and closes it; a null cursor gives an empty list.
     */
    public static List<ChannelDomain> getList(Cursor cursor) {
        List<ChannelDomain> list = new ArrayList<>();
        if (cursor != null) {
            try {
                // Rewinding to -1 makes the loop start at the first row even if the cursor was
                // already moved.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new ChannelDomain(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * @return the stored channel, or null when there is none with the id
     */
    public static ChannelDomain load(ContentResolver contentResolver, long channelId) {
        // Queries by the URI built from the id, with no selection. The cursor is closed by
        // getList, and only the first row read is returned.
        List<ChannelDomain> list = getList(contentResolver.query(ChannelContract.buildUri(channelId),
                ChannelContract.PROJECTION, null, null, null));
        return list.isEmpty() ? null : list.get(0);
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow makes a projection that lacks the column fail with
        // IllegalArgumentException instead of reading a wrong index.
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // isNull is checked first because getLong could otherwise read a NULL as 0, hiding the
        // missing value.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static boolean isTrue(Cursor cursor, String column) {
        Long value = getLong(cursor, column);
        // Any non-zero value counts as true. NULL and 0 are both false.
        return value != null && value != 0;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
