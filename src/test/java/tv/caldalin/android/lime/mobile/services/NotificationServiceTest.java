package tv.caldalin.android.lime.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.receivers.NotificationReceiverService;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.sdk.SdkException;

/**
 * Reminders and their notifications: a reminder set on another device of the account comes
 * here by push, gets its alarms, and at its time is announced; the notification tapped opens the
 * main screen on the programme's channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationServiceTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * The test application's context is used for the content resolver, system services and
     * NotificationDomain loads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void aReminderFromAnotherDeviceNotifiesAtItsTimeAndTheNotificationOpensTheMainScreenOnItsChannel() throws Exception {
        ActivityController<MainPhoneActivityNew> main = signedIn(MainPhoneActivityNew.class);
        EPGDomain programme = remindOnAnotherDevice(2);
        // This alarm is only waited for, so the test knows both alarms are set before it goes on.
        alarmAt(programme.startTime() - ANotificationService.FIVE_MINUTES_IN_MILLIS);
        Intent atItsTime = alarmAt(programme.startTime());

        // The main screen is stopped before the alarm fires. The other test, with the screen
        // showing, gets a dialog instead of a notification.
        main.pause().stop();
        // The service is built and started by hand with the alarm's saved intent, with flags 0 and
        // start id 1.
        Robolectric.buildService(NotificationReceiverService.class, atItsTime).create().startCommand(0, 1);
        NotificationManager tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the programme id narrowed to int. For example, programme 57 is
        // looked up as notification 57.
        Notification notification = waitFor(() -> shadowOf(tray).getNotification((int) (long) programme.epg.getId()));
        assertEquals(programme.epg.getName() + " starts on News 24", shadowOf(notification).getContentText().toString());
        // The saved intent behind the notification's content intent, which decides which screen a
        // tap opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainPhoneActivityNew.class.getName(), opened.getComponent().getClassName());
        ActivityController<MainPhoneActivityNew> tapped = Robolectric.buildActivity(MainPhoneActivityNew.class, opened).setup();
        // A screen started from that intent opens the guide on the programme's channel, channel 2.
        waitFor(() -> textsOnScreen(tapped.get()).contains("TV guide. News 24"));
        // back on the main page, its TV tab opens the channels as ever, on the first
        tapped.get().onBackPressed();
        waitFor(() -> tapped.get().<View>findViewById(R.id.tabBtnTv)).performClick();
        // After back and the TV tab, the guide opens on the first channel again, so the channel
        // from the notification does not persist.
        waitFor(() -> textsOnScreen(tapped.get()).contains("TV guide. First"));
        tapped.pause().stop().destroy();
        main.destroy();
    }

    @Test
    public void onScreenADueReminderIsShownAndRemovingItFromTheListDeletesItOnTheServer() throws Exception {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        EPGDomain programme = remindOnAnotherDevice(1);
        // Channel 1 here, and only the five-minute alarm is fired, while the main screen is still
        // showing.
        Intent preview = alarmAt(programme.startTime() - ANotificationService.FIVE_MINUTES_IN_MILLIS);
        Robolectric.buildService(NotificationReceiverService.class, preview).create().startCommand(0, 1);
        waitFor(() -> textsOnScreen(main).contains(programme.epg.getName() + " starts on First in five minutes"));
        // The dialog is closed so the options menu can be used.
        shownDialogWith(R.id.tvDialogText).findViewById(R.id.btnDialogOk).performClick();

        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Reminders");
        waitFor(() -> main.<View>findViewById(R.id.btnRemove)).performClick();
        // The programme's name is still listed right after the click; the deletion itself is
        // checked by the two waits below.
        assertTrue(textsOnScreen(main).contains(programme.epg.getName()));
        waitFor(() -> NotificationDomain.load(app, programme.epg.getId()) == null);
        waitFor(() -> serverReminders().isEmpty());
    }

    /**
     * Sets a reminder of a programme starting in more than five minutes on another device of the
     * account and waits until this device has it.
     */
    private EPGDomain remindOnAnotherDevice(long channelId) throws Exception {
        // Only programmes starting at least 15 minutes ahead are taken, so both alarm times, start
        // minus five minutes and start, still lie in the future.
        List<EPGDomain> coming = EPGDomain.getList(app.getContentResolver().query(EPGContract.CONTENT_URI, EPGContract.PROJECTION,
                "channel_id = ? AND start_date > ?", new String[]{String.valueOf(channelId),
                        String.valueOf(System.currentTimeMillis() + 15 * 60_000)}, "start_date ASC"));
        EPGDomain programme = coming.get(0);
        // The server call is made outside the app, so the reminder can only reach this device by
        // push.
        fromAnotherDevice("reminders/create?profileId=" + DataCache.getInst().getCurProfile().getId() + "&id=" + programme.epg.getId());
        // NotificationDomain.load returns null until the pushed reminder is stored, which keeps
        // the wait going.
        waitFor(() -> NotificationDomain.load(app, programme.epg.getId()));
        assertTrue(serverReminders().contains(programme.epg.getId()));
        return programme;
    }

    /**
     * Waits for the alarm that the notification work sets for the time, after the reminder's row.
     *
     * @return what the alarm starts (the reminders of the other test stay on the stand-in and have
     * their alarms too)
     */
    private Intent alarmAt(long triggerAtMs) {
        // Alarms are matched by exact trigger time, not by position, and the first match wins.
        return waitFor(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() == triggerAtMs) {
                    return shadowOf(alarm.operation).getSavedIntent();
                }
            }
            return null;
        });
    }

    private static List<Long> serverReminders() {
        try {
            // The checked SdkException is rethrown as an AssertionError, so this can be called
            // inside waitFor lambdas and fails the test on error.
            return MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().getReminders(DataCache.getInst().getCurProfile().getId());
        } catch (SdkException e) {
            throw new AssertionError(e);
        }
    }
}
