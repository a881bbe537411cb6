/*
 * Background work that waits for the middleware connection to become active, then registers a push
 * token with the remote service and records it in settings. It polls the application's puzzleware
 * state every 500 ms, then reads "token" and "customerId" from the work input. It calls
 * registerEquipment synchronously and returns success when the response code counts as success. It
 * returns failure for a timeout, an interruption, a stop or bad input, and retry for anything
 * else.
 */
package com.torteria.tvbox.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;

public class FcmRegistrator extends Worker {

	public FcmRegistrator(
		@NonNull final Context context,
		@NonNull WorkerParameters params
	) {
		super(context, params);
	}

	@NonNull
	@Override
	public final Result doWork() {
		// Make sure puzzleware has been established
		final CoreApplication application = CoreApplication.instance;
		int counter = 0;
		// The loop gives up once counter passes 60, which is after 61 sleeps of 500 ms, or about
		// 30.5 seconds.
		while (application.puzzleware == null || !MwUtils.isActiveState(application.puzzleware.state)) {
			counter++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Interruption ends the work as failure rather than retry, so WorkManager will not
				// reschedule it.
				return Result.failure();
			}
			if (counter > 60 || isStopped()) {
				// Something's wrong, give up
				Log.d("TVBoxCore", "No MW connected...");
				return Result.failure();
			}
		}

		final Data inputData = getInputData();
		final Object tokenValue = inputData.getKeyValueMap().get("token");
		final String token = tokenValue instanceof String ? (String) tokenValue : null;
		final Object customerIdValue = inputData.getKeyValueMap().get("customerId");
		// Only a Long value is accepted, and any other type or a missing key gives -1. For
		// example, an Integer 5 yields -1 and the work fails.
		final long customerId = customerIdValue instanceof Long ? (Long) customerIdValue : -1L;
		if (TextUtils.isEmpty(token) || customerId < 0) {
			// Give up
			return Result.failure();
		}

		final String machineName = Settings.Global.getString(application.appContext.getContentResolver(), "device_name");
		final PuzzlewareMW puzzleware = application.puzzleware;
		final RemoteAPI.PuzzlewareService service = puzzleware.service;
		if (service != null) {
			boolean registered = false;
			try {
				// execute() blocks on the worker thread. If it throws or returns a non-success
				// code, registered stays false and the work falls through to retry.
				registered = MwUtils.isSuccessCode(service.registerEquipment(token, BaseAppConfig.getDeviceType(), machineName).execute().code());
			} catch (Exception ecx) {
				Log.w("TVBoxCore", "No equipment! (" + ecx.toString() + ")");
			}

			if (registered) {
				final PCSettings settings = application.settings;
				// Store the token only if it is not yet registered for this customer
				if (customerId >= 0 && !settings.isFcmTokenRegisteredFor(customerId)) {
					final PCSettingsStorage storage = settings.storage;
					storage.put(Boolean.TRUE, "fcmTokenRegistered");
					storage.put(customerId, "fcmTokenUserId");
					storage.put(token, "fcmToken");
				}
				return Result.success();
			}
		}

		// Reached when the service is null or registration did not succeed, so WorkManager
		// schedules another attempt.
		return Result.retry();
	}

}
