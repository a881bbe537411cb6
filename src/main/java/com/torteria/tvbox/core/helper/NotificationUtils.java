/*
 * Checks, requests and posts notifications for the app through NotificationManagerCompat and the
 * application context held by CoreApplication. isNotificationEnabled and
 * showNotificationsEnableDialog both check the app-wide switch first, then on Oreo and later the
 * importance of a single channel. createNotificationChannel registers the reminders or generic
 * channel with localized text, and showNotification posts a message together with a group summary
 * on a channel. Callers must create a channel before posting to it on Oreo and later, or the
 * system will not show the notification.
 */
package com.torteria.tvbox.core.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;

import app.notification.NotificationChannelHelper;

import mv.medianet.app.android.R;

public abstract class NotificationUtils{

  /**
   * Returns false on TV devices and whenever notifications are off for the whole app. Below Oreo
   * there are no channels, so the app-wide switch decides alone. On Oreo and later the result is
   * false when the chosen channel has not been created or its importance is IMPORTANCE_NONE.
   */
  public static boolean isNotificationEnabled(NotificationsEnableDialog.EnableFor enableFor){
    Context appContext=CoreApplication.instance.appContext;
    NotificationManagerCompat nmc=NotificationManagerCompat.from(appContext);
    if(CoreUtils.isTvDevice()||!nmc.areNotificationsEnabled())
      return false;
    else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) //no channels, assume enabled
      return true;
    else{ //Oreo+
      // Maps REMINDERS_CHANNEL and GENERIC_NOTIFICATION_CHANNEL to their channel ids; every other
      // value gets an empty id.
      String channelId=
        enableFor==NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL?"puzzleware.app.reminders": //NON-NLS
          (enableFor==NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL?
            "puzzleware.app.generic.notification":""); //NON-NLS
      NotificationChannel nc=nmc.getNotificationChannel(channelId);
      return nc!=null&&nc.getImportance()!=NotificationManager.IMPORTANCE_NONE;
    }
  }

  /**
   * Shows at most one dialog, and only when an activity is current. When notifications are off
   * app-wide it asks for APP_WIDE. Otherwise, on Oreo and later, it asks for REMINDERS_CHANNEL if
   * that channel is missing or muted. Below Oreo with notifications on, nothing is shown.
   */
  public static void showNotificationsEnableDialog(){
    NotificationsEnableDialog.EnableFor enableFor;
    enableFor=NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL;
    Context appContext=CoreApplication.instance.appContext;
    NotificationManagerCompat nmc=NotificationManagerCompat.from(appContext);
    if(!nmc.areNotificationsEnabled()){
      enableFor=NotificationsEnableDialog.EnableFor.APP_WIDE;
      // The current activity must be a FragmentActivity, or this cast throws; a null activity
      // simply skips the dialog.
      FragmentActivity activity=
        (FragmentActivity)CoreApplication.instance.getCurrentActivity();
      if(activity!=null)
        new NotificationsEnableDialog(enableFor,CoreUtils.isTvDevice()).showDialog(activity.getSupportFragmentManager());
    }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){ //Oreo+
      // Only the reminders channel is checked here, so a muted generic channel never triggers this
      // dialog.
      NotificationChannel nc=nmc.getNotificationChannel("puzzleware.app.reminders");
      if(nc==null||nc.getImportance()==NotificationManager.IMPORTANCE_NONE){
        FragmentActivity activity=
          (FragmentActivity)CoreApplication.instance.getCurrentActivity();
        if(activity!=null)
          new NotificationsEnableDialog(enableFor,
            CoreUtils.isTvDevice()).showDialog(activity.getSupportFragmentManager());
      }
    }
  }

  /**
   * Does nothing below Oreo. Calling it again for an existing id is allowed: Android then updates
   * only the name and description and keeps the importance the user chose.
   */
  public static void createNotificationChannel(NotificationsEnableDialog.EnableFor enableFor,
                                               MainActivity activity){
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) //Oreo+
      return;
    // An activity, when given, resolves the strings with its own resources; otherwise the
    // application context is used.
    Context localizedContext=activity!=null?activity:CoreApplication.instance.appContext;
    String channelId=
      enableFor==NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL?"puzzleware.app.reminders":
        (enableFor==NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL?
          "puzzleware.app.generic.notification":""); //NON-NLS
    NotificationChannel nc=NotificationChannelHelper.createChannelWithId(channelId,
      enableFor==NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL?
        localizedContext.getString(R.string.notification_channel_name_reminders):
        (enableFor==NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL?
          localizedContext.getString(R.string.notification_channel_name_generic_notification):""));
    nc.setDescription(enableFor==NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL?
      localizedContext.getString(R.string.notification_channel_description_reminders):
      (enableFor==NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL?
        localizedContext.getString(R.string.notification_channel_description_generic_notification):
        ""));
    NotificationChannelHelper.clearVibrationPattern(nc);
    Context appContext=CoreApplication.instance.appContext;
    NotificationManagerCompat nmc=NotificationManagerCompat.from(appContext);
    nmc.createNotificationChannel(nc);
  }

  /**
   * Posts two notifications in the same group: first a summary under fakeNotifyId, then the
   * message itself under notifyId. Reusing one fakeNotifyId replaces the earlier summary instead
   * of adding another. Reusing a notifyId replaces that message.
   */
  public static void showNotification(int notifyId,String title,String msg,
                                      final PendingIntent pi,String channelId,String groupKey,
                                      final int fakeNotifyId){
    Context appContext=CoreApplication.instance.appContext;
    NotificationManagerCompat nmc=NotificationManagerCompat.from(appContext);
    //group summary notification
    NotificationCompat.Builder n2b=new NotificationCompat.Builder(appContext,channelId)
      .setSmallIcon(R.drawable.ic_notification_top);
    n2b.setGroup(groupKey);
    n2b.setGroupSummary(true);
    Notification n2=n2b.build();
    NotificationCompat.Builder nb=new NotificationCompat.Builder(appContext,channelId)
      .setSmallIcon(R.drawable.ic_notification_top).setContentTitle(title).setContentText(msg)
      .setPriority(NotificationCompat.PRIORITY_HIGH);
    nb.setGroup(groupKey);
    nb.setContentIntent(pi);
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) //Oreo+
      nb.setChannelId(channelId);
    // The summary is posted before the child notification that belongs to its group.
    nmc.notify(fakeNotifyId,n2);
    nmc.notify(notifyId,nb.build());
  }
}
