/*
 * Static wrappers around Android notification channel and JobInfo.Builder calls. Two methods use
 * the fixed channel id "com.google.android.gms.availability": one looks it up in a
 * NotificationManager, and one creates it with a caller-given name. createChannelWithId takes any
 * id. Created channels get importance level 4.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;

public abstract class NotificationChannelHelper {
    public static NotificationChannel getChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createDefaultChannel(String channelName) {
        return new NotificationChannel("com.google.android.gms.availability", channelName, 4);
    }

    public static NotificationChannel createChannelWithId(String id, String channelName) {
        return new NotificationChannel(id, channelName, 4);
    }

    public static void clearVibrationPattern(NotificationChannel notificationChannel) {
        // A null pattern removes any vibration pattern set on the channel.
        notificationChannel.setVibrationPattern(null);
    }

    public static void setBatteryNotLowRequired(JobInfo.Builder builder, boolean required) {
        builder.setRequiresBatteryNotLow(required);
    }

    public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean required) {
        builder.setRequiresStorageNotLow(required);
    }

    public static void noOp() {
    }
}
