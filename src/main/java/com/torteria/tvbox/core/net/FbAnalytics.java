package com.torteria.tvbox.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends usage events to Firebase Analytics, when Firebase could be set up.
 */
public class FbAnalytics
{
	/** Longest parameter value Firebase Analytics keeps */
	public static final int MAX_VALUE_LENGTH = 100;

	public final Context context;

	public FbAnalytics(Context context)
	{
		this.context = context;
	}

	public final void logEvent(String name, Bundle params)
	{
		try
		{
			if (FirebaseApp.getApps(context).isEmpty()) return;
			FirebaseAnalytics.getInstance(context).logEvent(name, params);
		}
		catch (Exception e)
		{
			Log.w("TVBoxCore", "No analytics? (" + e.getMessage() + ")");
		}
	}

	/** A parameter value cut to the length Firebase keeps */
	public static String sanitizeValue(String value)
	{
		if (value == null) return "";
		return (value.length() > MAX_VALUE_LENGTH) ? value.substring(0, MAX_VALUE_LENGTH) : value;
	}
}
