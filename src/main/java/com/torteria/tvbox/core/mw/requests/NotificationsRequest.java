/*
 * Loads one page of notifications of a given type and, on success, hands the list to each of mw's
 * status listeners through onListLoaded. The listener field is typed as the empty RequestFinished
 * interface but is cast to PuzzlewareMW at every use, so it must be a PuzzlewareMW or a
 * ClassCastException follows. A missing service, an error status, a null body or a non-canceled
 * failure calls scheduleNotifications(30). The success path schedules nothing here.
 */
package com.torteria.tvbox.core.mw.requests;

import android.util.Log;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsRequest {
    public int page;
    public String type;

    public RemoteAPI.PuzzlewareService service;
    /**
     * Must actually be a PuzzlewareMW, because every use casts it to that class.
     */
    public RequestFinished listener;

    public final void loadNotifications() {
        // Check for network service
        if (service == null) {
            // No network service, nothing to do, just finish
            if (listener != null) {
                ((PuzzlewareMW) listener).scheduleNotifications(30);
            }
            return;
        }

        // Start call
        service.notifications(page, type).enqueue(new NotificationsCallback());
    }

    /**
     * Has no methods; it only serves as the declared type of listener.
     */
    public interface RequestFinished {
    }

    public class NotificationsCallback implements Callback<List<RemoteAPI.PuzzlewareNotificationItem>> {
        @Override
        public final void onResponse(@NonNull Call<List<RemoteAPI.PuzzlewareNotificationItem>> call, @NonNull Response<List<RemoteAPI.PuzzlewareNotificationItem>> response) {
            List<RemoteAPI.PuzzlewareNotificationItem> notificationResp = response.body();
            // Kept in a variable so the error branch can log the status code.
            int code = response.raw().code();
            // Check for success
            if (MwUtils.isSuccessCode(code) && notificationResp != null) {
                if (listener != null) {
                    // If the status listener list is null, a successful response is dropped
                    // without rescheduling.
                    ArrayList<PuzzlewareMW.MwStatusListener> l = ((PuzzlewareMW) listener).statusListeners;
                    if (l != null) {
                        // The loop variable shadows the listener field, so inside the loop
                        // listener is the status listener, not the middleware.
                        for (PuzzlewareMW.MwStatusListener listener : l) {
                            listener.onListLoaded(notificationResp);
                        }
                    }
                }
            } else {
                // Something is wrong
                Log.w("TVBoxCore", "No notifications! " + code);
                if (listener != null) {
                    ((PuzzlewareMW) listener).scheduleNotifications(30);
                }
            }
        }

        @Override
        public final void onFailure(@NonNull Call<List<RemoteAPI.PuzzlewareNotificationItem>> call, @NonNull Throwable t) {
            // Request was not canceled
            if (!call.isCanceled()) {
                // Failed to execute request
                Log.w("TVBoxCore", "No notifications! ("+t.getMessage()+")");
                if (listener != null) {
                    ((PuzzlewareMW) listener).scheduleNotifications(30);
                }
            }
        }
    }
}
