/*
 * Shows stored pre-scheduled notifications and keeps one alarm aimed at the next upcoming one.
 * loadNotification looks up the row whose time equals the Intent's notificationId on an I/O
 * thread. It hands the row to GetNotificationDataObserver on the main thread, then calls
 * scheduleNextAlarm after success or error. scheduleNextAlarm deletes rows already due, finds the
 * nearest future time and sets a wake-up alarm whose Intent carries that time as notificationId,
 * the same extra loadNotification reads.
 */
package com.torteria.tvbox.core.preschedNotifications;

import android.view.ViewGroup;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.NotificationItemDataModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.single.SingleCreate;
import io.reactivex.rxjava3.internal.operators.single.SingleDoFinally;
import io.reactivex.rxjava3.internal.operators.single.SingleError;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mv.medianet.app.android.R;

public class NotificationManager {

    /**
     * Read once at construction: from API level S it reflects canScheduleExactAlarms() at that
     * moment, and below S it is always true.
     */
    public final boolean exactAlarmsAllowed;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the observer of the latest lookup so the next loadNotification call can dispose it
     * first.
     */
    public Disposable pendingQuery = null;

    public final Class alarmReceiverClass = CoreApplication.NotificationAlarmReceiver.class;

    public NotificationManager() {
        AlarmManager am = (AlarmManager) CoreApplication.instance.appContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            exactAlarmsAllowed = am != null && am.canScheduleExactAlarms();
        } else {
            exactAlarmsAllowed = true;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void loadNotification(Intent intent) {
        // Without the extra the id defaults to -1; a lookup that finds no row ends in
        // EmptyResultSetException, which onError logs.
        long notificationId = intent.getLongExtra("notificationId", -1);
        // Disposing the previous observer stops a slower earlier lookup from reaching onSuccess
        // and showing a stale snackbar.
        if(pendingQuery != null) {
            pendingQuery.dispose();
            pendingQuery = null;
        }
        Single<NotificationItemDataModel> single;
        try {
            NotificationDao_Impl dao = (NotificationDao_Impl) NotificationDatabase.getInstance().dao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM notifications WHERE (time = ?) LIMIT 1", 1);
            query.bindLong(1, notificationId);
            NotificationDao_Impl.FirstRowCallable callable = new NotificationDao_Impl.FirstRowCallable(dao, query);
            // callable.call() runs only on subscription, which subscribeOn moves to the I/O
            // scheduler; if it throws, SingleCreate passes the exception to onError.
            single = new SingleCreate<>(emitter -> emitter.onSuccess(callable.call()));
        } catch (Exception ex) {
            Log.w("TVBoxCore", "Cannot get notifications? " + ex);
            single = new SingleError<>(Functions.justSupplier(ex));
        }
        Scheduler scheduler = Schedulers.io();
        Objects.requireNonNull(scheduler, "scheduler is null");
        SingleSubscribeOn<NotificationItemDataModel> subscribeOn = new SingleSubscribeOn<>(single, scheduler);
        // Because doFinally sits before observeOn, scheduleNextAlarm runs on the I/O thread after
        // success or error, as its assertNotMainThread() checks require. By then the shown row has
        // already been read, so deleting due rows cannot remove it first.
        SingleDoFinally<NotificationItemDataModel> doFinally = new SingleDoFinally<>(subscribeOn, () -> scheduleNextAlarm());
        Single<NotificationItemDataModel> observeOn = new SingleObserveOn<>(doFinally, AndroidSchedulers.mainThread());
        GetNotificationDataObserver observer = new GetNotificationDataObserver();
        observeOn.subscribe(observer);
        pendingQuery = observer;
    }

    /**
     * Must run off the main thread. With no future row it returns before cancel(), leaving any
     * existing alarm in place.
     */
    public void scheduleNextAlarm() {
        NotificationDao dao = NotificationDatabase.getInstance().dao();
        long curTime = System.currentTimeMillis();
        NotificationDao_Impl daoImpl = (NotificationDao_Impl) dao;
        // Drop notifications that are already due
        RoomDatabase db = daoImpl.__db;
        db.assertNotMainThread();
        SharedSQLiteStatement deleteOldStmt = daoImpl.__preparedStmtOfDeleteOld;
        SupportSQLiteStatement stmt = deleteOldStmt.acquire();
        // Rows whose time equals curTime survive this delete but are skipped by the next query,
        // which needs time strictly greater than curTime.
        stmt.bindLong(1, curTime);
        try {
            db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            deleteOldStmt.release(stmt);
        }
        // Find the time of the nearest upcoming notification
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT time FROM notifications WHERE ((time - ?) > 0) ORDER BY (time - ?) ASC LIMIT 1", 2);
        // Both placeholders take curTime, so the query picks the smallest time above it: with
        // curTime 1000 and rows at 1500 and 1200, next is 1200.
        query.bindLong(1, curTime);
        query.bindLong(2, curTime);
        db.assertNotMainThread();
        Cursor cursor = db.query(query);
        long next;
        try {
            if (cursor.moveToFirst()) {
                next = cursor.getLong(0);
            } else {
                next = 0L;
            }
        } finally {
            cursor.close();
            query.release();
        }
        if(next < 1) {
            return;
        }
        // Never fire the alarm sooner than 30 seconds from now
        long now = System.currentTimeMillis();
        long alarmTime = next;
        // With next 10 000 ms after now, alarmTime becomes now + 30 000, while the Intent still
        // carries next so the row can be found by its exact time.
        if(next - now < 30 * 1000) {
            alarmTime = now + 30 * 1000;
        }
        @SuppressWarnings("ConstantConditions")
        AlarmManager am = (AlarmManager) CoreApplication.instance.appContext.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Context context = CoreApplication.instance.appContext;
        Intent intent = new Intent(context, alarmReceiverClass);
        intent.putExtra("notificationId", next);
        // The fixed request code and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent
        // with its extra replaced, so cancel() then set keeps a single pending alarm.
        PendingIntent alarmPi = PendingIntent.getBroadcast(context, 43690, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(alarmPi);
        try {
            if (exactAlarmsAllowed) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPi);
            } else {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPi);
            }
        } catch (Exception ex) {
            Log.w("TVBoxCore", "Cannot set alarm? " + ex);
        }
    }

    /**
     * Receives the looked-up row on the main thread; only TOAST rows produce visible output.
     */
    public class GetNotificationDataObserver extends DisposableSingleObserver<NotificationItemDataModel> {
        @SuppressLint("RestrictedApi")
        @Override
        public void onSuccess(NotificationItemDataModel model) {
            Context context = CoreApplication.instance.getCurrentActivity();
            if (context == null) {
                return;
            }
            if (model.type == NotificationItemDataModel.Type.TOAST) {
                String msg = context.getString(R.string.presched_notif_toast_msg, model.message, DateUtils.formatTimeOfDay(new Date(model.time), false));
                if(!TextUtils.isEmpty(msg)) {
                    Activity activity = CoreApplication.instance.getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    // The snackbar anchors to prayerSnackBarLayout when present, else
                    // activity_container; with neither, nothing is shown.
                    View view = activity.findViewById(R.id.prayerSnackBarLayout);
                    if(view == null) {
                        view = activity.findViewById(R.id.activity_container);
                    }
                    if(view != null) {
                        Resources res = view.getResources();
                        // A positive duration is taken as milliseconds, so the snackbar stays 30
                        // seconds.
                        Snackbar snackbar = Snackbar.make(view, msg, 30 * 1000);
                        snackbar.getView().setBackgroundTintList(ColorStateList.valueOf(res.getColor(R.color.prayer_snackbar_background_color, null)));
                        TextView tv = ((SnackbarContentLayout)((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView();
                        int textColor = res.getColor(R.color.prayer_snackbar_text_color, null);
                        tv.setTextColor(textColor);
                        // The cast requires the snackbar to be placed in a CoordinatorLayout by
                        // the anchor views found above.
                        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        lp.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER;
                        snackbar.getView().setLayoutParams(lp);
                        snackbar.show();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            Log.w("TVBoxCore", "Cannot get notification from DB?! " + t);
        }
    }
}
