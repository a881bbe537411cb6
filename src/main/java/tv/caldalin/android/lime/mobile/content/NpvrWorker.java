package tv.caldalin.android.lime.mobile.content;

import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.NPVRDAO;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * The account's network recordings, as last read from the server. Each change is made on the
 * server and the recordings are read again.
 */
public final class NpvrWorker {

    private static final String TAG = NpvrWorker.class.getSimpleName();

    private static List<RecordedProgramDomain> sRecords = new ArrayList<>();

    private NpvrWorker() {
    }

    private static NPVRDAO dao() {
        return MetaDataManager.Companion.getFactoryDAO().getNPVRDAO();
    }

    /**
     * Reads the recordings from the server and keeps them, each with its channel; a failed request
     * keeps the earlier ones. Having recordings shows them among the account's lists.
     */
    public static synchronized List<RecordedProgramDomain> loadRecords() {
        try {
            List<NPVRRecord> records = dao().getRecords();
            if (records != null) {
                ContentResolver resolver = BaseApp.getInstance().getContentResolver();
                List<RecordedProgramDomain> domains = new ArrayList<>();
                for (NPVRRecord record : records) {
                    domains.add(new RecordedProgramDomain(record, ChannelDomain.load(resolver, record.getEpg().getChannelId())));
                }
                sRecords = domains;
                PreferenceUtils.putBoolean("key_recorded_content", !domains.isEmpty());
            }
        } catch (SdkException e) {
            Logger.e(TAG, "loadRecords: " + e.getMessage());
        }
        return new ArrayList<>(sRecords);
    }

    public static boolean createRecord(long epgId) {
        try {
            dao().createRecord(epgId);
            loadRecords();
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "createRecord: " + e.getMessage());
            return false;
        }
    }

    public static boolean createRecordSeries(long epgId, String seriesNumber) {
        try {
            dao().createRecordSeries(epgId);
            loadRecords();
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "createRecordSeries " + seriesNumber + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean cancelRecordSeries(String seriesNumber) {
        try {
            dao().cancelRecordSeries(seriesNumber);
            loadRecords();
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "cancelRecordSeries: " + e.getMessage());
            return false;
        }
    }

    /**
     * Removes the recording of the programme; false when there is none or the server refuses.
     */
    public static boolean removeRecord(long epgId) {
        RecordedProgramDomain record = getProgramById(null, epgId);
        if (record == null) {
            return false;
        }
        try {
            dao().removeRecord(record.getNpvrRecord().getId());
            loadRecords();
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "removeRecord: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return the kept recording of the programme, or null
     */
    public static synchronized RecordedProgramDomain getProgramById(ContentResolver resolver, long epgId) {
        for (RecordedProgramDomain record : sRecords) {
            if (record.getEpgId() == epgId) {
                return record;
            }
        }
        return null;
    }

    /**
     * Reads the recordings again and returns the one of the programme, or null.
     */
    public static RecordedProgramDomain loadRecordById(long epgId) {
        loadRecords();
        return getProgramById(null, epgId);
    }

    /**
     * @return the kept recording of the programme, or null when it is not recorded
     */
    public static RecordedProgramDomain getByEpgId(Context context, long epgId) {
        return getProgramById(null, epgId);
    }

    /**
     * @return the recorded programme with its recording, or null when it is not recorded
     */
    public static EPGDomain loadByEpgId(long epgId) {
        RecordedProgramDomain record = loadRecordById(epgId);
        if (record == null || record.getNpvrRecord().getEpg() == null) {
            return null;
        }
        EPGDomain epgDomain = new EPGDomain(record.getNpvrRecord().getEpg());
        epgDomain.setRecordedProgram(record);
        return epgDomain;
    }

    /**
     * Reads the programme's recording on a pool thread and tells the callback on the main thread.
     */
    public static void loadRecordByEpgId(final long epgId, final NpvrManager.ICallback<RecordedProgramDomain> callback) {
        BaseApp.getThreadPoolScheduler().execute(() -> {
            final RecordedProgramDomain record = loadRecordById(epgId);
            BaseApp.getThreadPoolScheduler().handleResult(() -> callback.onSuccess(record));
        });
    }
}
