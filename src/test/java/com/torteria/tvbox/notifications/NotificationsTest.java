/*
 * Sends a push message straight to FcmService, then checks that the app schedules an alarm for the
 * next notification and that firing that alarm shows a snackbar. The middleware's start time is
 * bracketed between two clock readings, so the expected trigger time can be checked within a
 * tolerance. Login to home happens during setup, before the push arrives.
 */
package com.torteria.tvbox.notifications;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.torteria.tvbox.core.FcmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;

import standin.tv.Middleware;

/**
 * Push messages and prescheduled notifications on a TV.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class NotificationsTest {

    private Middleware middleware;
    private FragmentActivity main;
    /**
     * Clock readings taken just before and just after Middleware.start; the server's own start
     * time lies between them.
     */
    private long middlewareStartedFrom, middlewareStartedBy;

    @Before
    public void startProgram() throws IOException {
        middlewareStartedFrom = System.currentTimeMillis();
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        middlewareStartedBy = System.currentTimeMillis();
        main = start(true);
        logInToHome(main);
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    @Test
    public void aPushAboutNewNotificationsSchedulesThemAndTheToastShowsAtItsTime() throws Exception {
        new FcmService().onMessageReceived(new RemoteMessage.Builder("tvbox@fcm").addData("msg_type", "notifications_changed").build());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = waitFor(() -> shadowOf(alarms).getNextScheduledAlarm());
        // The welcome toast is the next one, a minute after the middleware started (in whole seconds)
        assertEquals((middlewareStartedFrom + middlewareStartedBy) / 2 + 60000, alarm.getTriggerAtMs(),
                (middlewareStartedBy - middlewareStartedFrom) / 2 + 1000);
        // Sending the alarm's PendingIntent fires the notification without waiting for its time.
        alarm.operation.send();
        // The toast is a Material snackbar, found through its text view id.
        TextView toast = waitFor(() -> (TextView) main.findViewById(com.google.android.material.R.id.snackbar_text));
        assertTrue(toast.getText().toString().startsWith("New films every week in Films and series. ("));
    }
}
