/*
 * Reacts to a screen-off broadcast. It cancels the application's pending stop-timeout task, clears
 * the active profile, takes the middleware out of hyperactive mode and logs a Crashlytics
 * breadcrumb.
 */
package com.torteria.tvbox.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class ScreenOffReceiver extends BroadcastReceiver {

	public final CoreApplication application;

	public ScreenOffReceiver(CoreApplication application) {
		this.application = application;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final Handler mainHandler = application.mainHandler;
		// mainHandler may be null, and in that case no pending stop-timeout callback is removed.
		if (mainHandler != null) mainHandler.removeCallbacks(application.stopTimeoutTask);
		application.profileManager.setActiveProfile(null);
		application.puzzleware.setHyperactive(false);
		FirebaseCrashlytics.getInstance().log("Screen off");
	}

}
