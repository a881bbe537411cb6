package tv.caldalin.android.lime.mobile.content;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * The account's network recordings, as last read from the server.
 */
public final class NpvrWorker {

    private static final String TAG = NpvrWorker.class.getSimpleName();

    private static List<NPVRRecord> sRecords = new ArrayList<>();

    private NpvrWorker() {
    }

    /**
     * Reads the recordings from the server and keeps them; a failed request keeps the earlier
     * ones.
     */
    public static List<NPVRRecord> loadRecords() {
        try {
            List<NPVRRecord> records = MetaDataManager.Companion.getFactoryDAO().getNPVRDAO().getRecords();
            if (records != null) {
                sRecords = records;
            }
        } catch (SdkException e) {
            Logger.e(TAG, "loadRecords: " + e.getMessage());
        }
        return sRecords;
    }
}
