/*
 * Tests the remote control screen. The test signs in, opens the remote control from the main
 * screen's menu, and picks the second of the account's two boxes from a popup. It then presses OK
 * and 7 and searches for a text. The screen sends these through services it starts, which the test
 * runs itself. The test then checks that the server recorded three commands, all for the picked
 * box.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.services.RemoteControlsNotificationService;

/**
 * Remote controls and devices: from the main screen, pick one of the account's boxes, press a
 * key and search a text; the box gets each as a command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainRemoteControlsActivityTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void aPickedBoxGetsTheKeyPressesAndTheSearchText() {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        shadowOf(main).clickMenuItem(R.id.menuItemRemoteControl);
        MainRemoteControlsActivity remote = waitFor(() -> nextActivity(main, MainRemoteControlsActivity.class));
        // The box chooser is a popup window, found through the application's shadow, not the
        // activity's views.
        PopupWindow boxes = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ListView list = boxes.getContentView().findViewById(android.R.id.list);
        // The account on the server has two boxes.
        assertEquals(2, list.getAdapter().getCount());
        // The chooser's rows offer no removal of a device from the account
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btnRemove).getVisibility());
        // Picking row 1 selects the second box, which is why every command below must carry
        // STB-ANNA-2.
        shadowOf(list).performItemClick(1);

        remote.findViewById(R.id.remoteOk).performClick();
        remote.findViewById(R.id.remoteBtn7).performClick();
        remote.findViewById(R.id.remoteSearch).performClick();
        // The search field is only there once the search key has been pressed, so the test waits
        // for it.
        EditText text = waitFor(() -> remote.findViewById(R.id.remoteControlsSearchText));
        text.setText("news");
        remote.findViewById(R.id.remoteControlsSearchBtn).performClick();
        // Robolectric only records started services and does not run them, so the commands reach
        // the server only through this step.
        runStartedCommands(remote);

        // The lambda yields null until exactly three commands have arrived, so waitFor returns the
        // full list.
        List<JsonObject> commands = waitFor(() -> STAND_IN_SERVER.sdp().commands().size() == 3 ? STAND_IN_SERVER.sdp().commands() : null);
        Set<String> messages = new HashSet<>();
        for (JsonObject command : commands) {
            assertEquals("STB-ANNA-2", command.get("uid").getAsString());
            messages.add(command.get("message").getAsString());
        }
        // The messages are compared as a set, so the order in which the commands arrive does not
        // matter.
        assertEquals(Set.of("command?commandType=Control&commandName=appCommand&action=keyPress&keyCode=16777220",
                "command?commandType=Control&commandName=appCommand&action=keyPress&keyCode=55",
                "openSearch?text=news"), messages);
    }

    /**
     * Runs the command services the screen started, as the system would.
     */
    private static void runStartedCommands(MainRemoteControlsActivity remote) {
        // This drains the queue of services the screen started; getNextStartedService returns null
        // once the queue is empty, which ends the loop.
        for (Intent intent = shadowOf(remote).getNextStartedService(); intent != null; intent = shadowOf(remote).getNextStartedService()) {
            // Only RemoteControlsNotificationService intents are run; any other started service is
            // taken off the queue and skipped.
            if (RemoteControlsNotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                // create and then startCommand go through the service's lifecycle as the system
                // would, with flags 0 and start id 1.
                Robolectric.buildService(RemoteControlsNotificationService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
