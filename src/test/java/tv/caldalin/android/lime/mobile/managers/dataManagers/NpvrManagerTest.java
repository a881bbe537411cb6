package tv.caldalin.android.lime.mobile.managers.dataManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Recordings as the channel guide asks for them: one programme, a whole series, the series
 * cancelled and one recording removed by its programme; the records list reads what the server
 * keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NpvrManagerTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    /**
     * A single manager instance serves every call of the test.
     */
    private final NpvrManager manager = new NpvrManager();

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void aProgrammeAndASeriesAreRecordedListedCancelledAndRemoved() {
        signedIn(MainPhoneActivityNew.class);
        EPGDomain series = coming("The Long Road").get(0);
        EPGDomain quiz = coming("Quiz Night").get(0);

        RecordedProgramDomain single = await(callback -> manager.createRecord(quiz.epg.getId(), callback));
        // The record's status is an ordinal into NPVRStatus.values(), so a new recording must map
        // to ACTIVE.
        assertEquals(RecordedProgramDomain.NPVRStatus.ACTIVE, RecordedProgramDomain.NPVRStatus.values()[single.getNpvrRecord().getStatus()]);
        assertTrue(PreferenceUtils.getBoolean("key_recorded_content", false));
        NpvrManagerTest.<RecordedProgramDomain>await(callback -> manager.createRecordSeries(series.epg.getId(), "LONGROAD", callback));
        List<RecordedProgramDomain> recorded = records();
        // More than two entries means the single recording plus at least two episodes of the
        // series.
        assertTrue(recorded.size() > 2);
        for (RecordedProgramDomain record : recorded) {
            // Only the first entry may be outside series LONGROAD, so the single recording is
            // expected to be listed first.
            assertTrue(record == recorded.get(0) || "LONGROAD".equals(record.getNpvrRecord().getEpg().getSeriesNumber()));
        }

        NpvrManagerTest.<RecordedProgramDomain>await(callback -> manager.cancelRecordSeries(series.epg.getId(), "LONGROAD", callback));
        // Two remain after the series is cancelled. The removals below, by the quiz and series
        // programme ids, empty the list, so those two are the single recording and the series' own
        // first programme.
        assertEquals(2, records().size());
        NpvrManagerTest.<Void>await(callback -> manager.removeRecord(quiz.epg.getId(), callback));
        // Removal is checked in the local store by programme id, not only on the server.
        assertNull(NpvrWorker.getProgramById(null, quiz.epg.getId()));
        NpvrManagerTest.<Void>await(callback -> manager.removeRecord(series.epg.getId(), callback));
        assertTrue(NpvrWorker.loadRecords().isEmpty());
        // The default is true, so a missing key would fail the check just as a flag left set
        // would.
        assertTrue(!PreferenceUtils.getBoolean("key_recorded_content", true));
    }

    private List<RecordedProgramDomain> records() {
        return NpvrManagerTest.<List<RecordedProgramDomain>>await(manager::getRecords);
    }

    /**
     * The coming programmes of the name on the first channel.
     */
    private static List<EPGDomain> coming(String name) {
        // Only programmes named so on channel 1 that start after now, earliest first, so get(0) is
        // the next showing.
        return EPGDomain.getList(RuntimeEnvironment.getApplication().getContentResolver().query(EPGContract.CONTENT_URI,
                EPGContract.PROJECTION, "channel_id = 1 AND name = ? AND start_date > ?",
                new String[]{name, String.valueOf(System.currentTimeMillis())}, "start_date ASC"));
    }

    /**
     * An empty reference means no answer yet, so a null success, as from the Void calls, is stored
     * as the marker "done" and turned back into null after the wait. An error is rethrown as an
     * AssertionError on the test thread.
     */
    private static <T> T await(Consumer<NpvrManager.ICallback<T>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new NpvrManager.ICallback<T>() {
            @Override
            public void onSuccess(T obj) {
                result.set(obj == null ? "done" : obj);
            }

            @Override
            public void onError(Throwable e) {
                result.set(new AssertionError(e));
            }
        });
        Object value = waitFor(result::get);
        if (value instanceof AssertionError) {
            throw (AssertionError) value;
        }
        @SuppressWarnings("unchecked")
        T typed = "done".equals(value) ? null : (T) value;
        return typed;
    }
}
