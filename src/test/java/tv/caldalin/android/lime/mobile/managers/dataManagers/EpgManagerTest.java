package tv.caldalin.android.lime.mobile.managers.dataManagers;

import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;

/**
 * The programme of a channel at a start or end time, as the player asks for the next one; one
 * beyond the stored guide is read from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EpgManagerTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void aProgrammeBeyondTheStoredGuideIsFoundByItsChannelAndItsStartOrEnd() throws Exception {
        signedIn(MainPhoneActivityNew.class);
        // 5 * 24 * 3,600,000 ms = 432,000,000 ms, five days past now in milliseconds.
        long inFiveDays = System.currentTimeMillis() + 5 * 24 * 3_600_000L;
        // The query window is one millisecond wide at inFiveDays. The first programme listed
        // becomes the reference whose start, end, id and name the manager must reproduce.
        JsonObject programme = JsonParser.parseString(fromAnotherDevice("epg/list?channelId=2&start=" + inFiveDays + "&end=" + (inFiveDays + 1)))
                .getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        long id = programme.get("id").getAsLong();

        // Looked up by the programme's exact startDate from the server answer, on channel 2.
        EPGDomain byStart = await(callback -> new EpgManager().getEpgByStartTime(2, programme.get("startDate").getAsLong(), callback));
        assertEquals(id, (long) byStart.epg.getId());
        assertEquals(programme.get("name").getAsString(), byStart.epg.getName());
        // The same programme must be found from its endDate alone.
        EPGDomain byEnd = await(callback -> new EpgManager().getEpgByEndTime(2, programme.get("endDate").getAsLong(), callback));
        assertEquals(id, (long) byEnd.epg.getId());
    }

    /**
     * Either callback stores into one shared reference, so the wait ends on whichever comes first.
     * An error is rethrown on the test thread as an AssertionError, so a failed lookup fails the
     * test instead of waiting on. A null success value leaves the reference empty, so the wait
     * goes on.
     */
    private static EPGDomain await(Consumer<EpgManager.ICallback<EPGDomain>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new EpgManager.ICallback<EPGDomain>() {
            @Override
            public void onSuccess(EPGDomain value) {
                result.set(value);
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
        return (EPGDomain) value;
    }
}
