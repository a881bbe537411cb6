/*
 * Static helpers that work through the application context held by CoreApplication. They build QR
 * code bitmaps, read string arrays, build EPG date tabs, check the navigation stack, test the
 * device type, start intents and show snackbars over the current Activity. The device checks feed
 * the rest: isTvDevice caches its answer, isTablet relies on it, and showSnackbar uses it to
 * choose TV colors. Methods that need an Activity return quietly when none is current, and many
 * failures become null, false or an empty string instead of an exception.
 */
package com.torteria.tvbox.core.helper;

import android.view.ViewGroup;
import com.google.zxing.BarcodeFormat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

// Various utilities, helper methods, etc.
@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
public abstract class CoreUtils
{
	// region Builders

	public static Bitmap createQrCode(String contents)
	{
		// Null or empty text yields null, not an empty code.
		if (TextUtils.isEmpty(contents))
		{
			return null;
		}

		final QRCodeWriter writer = new QRCodeWriter();

		try
		{
			// The size comes from dimension resources through the application context, so no
			// Activity is needed.
			final int width  = CoreApplication.instance.appContext.getResources().getDimensionPixelOffset(R.dimen.device_code_q_r_code_width);
			final int height = CoreApplication.instance.appContext.getResources().getDimensionPixelOffset(R.dimen.device_code_q_r_code_height);
			final BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, width, height);

			final int matrixWidth  = result.getWidth();
			final int matrixHeight = result.getHeight();
			final Bitmap bitmap  = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);

			// Each matrix cell becomes one pixel, black when set and white when not; the final
			// scale brings the bitmap to the requested size.
			for (int x = 0; x < matrixWidth; x++)
			{
				for (int y = 0; y < matrixHeight; y++)
				{
					final boolean bit = result.get(x, y);

					bitmap.setPixel(x, y, bit ? Color.BLACK : Color.WHITE);
				}
			}

			// Scaling with filter false keeps the module edges sharp.
			return Bitmap.createScaledBitmap(bitmap, width, height, false);
		}
		catch (Exception e)
		{
			// Any failure, including one thrown by encode, is logged and gives null.
			Log.e("TVBoxCore", "No QR code? (" + e.getMessage() + ")");
			return null;
		}
	}

	public static String getFirstArrayString(@ArrayRes int arrayId)
	{
		final TypedArray result;

		try
		{
			// A missing array resource gives null.
			result = CoreApplication.instance.appContext.getResources().obtainTypedArray(arrayId);
		}
		catch (Resources.NotFoundException e)
		{
			return null;
		}

		if (result.length() <= 0)
		{
			// The TypedArray is recycled on every path that obtained it.
			result.recycle();
			return null;
		}

		final String firstString = result.getString(0);
		result.recycle();

		return firstString;
	}

	public static String getUserPassUrl(Context context, boolean isAmazon)
	{
		// Amazon uses index 0; otherwise index 1 is the default, 2 is for "lit" and 3 for "rus";
		// an index past the array end, or a null entry, ends as an empty string.
		final TypedArray result = CoreApplication.instance.appContext.getResources().obtainTypedArray(R.array.userpass_urls);

		String link;
		if (isAmazon)
		{
			if (result.length() > 0)
			{
				link = result.getString(0);
			}
			else
			{
				link = null;
			}
		}
		else
		{
			// Try to find according language's link
			final String current = LangUtils.currentLanguage(context);

			int linkindex = 1;

			if (current.equalsIgnoreCase("lit"))
			{
				linkindex = 2;
			}
			else if (current.equalsIgnoreCase("rus"))
			{
				linkindex = 3;
			}

			if (result.length() > linkindex)
			{
				link = result.getString(linkindex);
			}
			else
			{
				link = null;
			}
		}

		result.recycle();

		if (link == null)
		{
			link = "";
		}

		return link;
	}

	public static Pair<List<DateDataModel>, Integer> buildDateTabs(int todayDate, List<EpgDataModel> epgList)
	{
		final List<DateDataModel> tempDateTabs = new ArrayList<>();

		// With no EPG, one tab for offset 0 is returned, selected only when todayDate is 0, and
		// index 0 is returned even when nothing is selected.
		if ((epgList == null) || epgList.isEmpty())
		{
			// Just one tab for today
			tempDateTabs.add(new DateDataModel(0, todayDate == 0));

			return new Pair<>(tempDateTabs, 0);
		}

		// Check today's date and last item's date
		final LocalDate today = LocalDate.now();

		// The range runs from the first entry's start date to the last entry's start date in the
		// device time zone; a side that is not before or after today adds zero days.
		final LocalDate startDate =
				Instant.ofEpochMilli(epgList.get(0).startTime).atZone(ZoneId.systemDefault()).toLocalDate();
		final LocalDate endDate =
				Instant.ofEpochMilli(epgList.get(epgList.size() - 1).startTime).atZone(ZoneId.systemDefault()).toLocalDate();

		// See whether start date is BEFORE today
		int            numPassedDays = 0;
		if (startDate.isBefore(today))
		{
			numPassedDays = (int)ChronoUnit.DAYS.between(startDate, today);
		}

		int numAfterDays = 0;

		if (endDate.isAfter(today))
		{
			numAfterDays = (int)ChronoUnit.DAYS.between(today, endDate);
		}

		// Run through days and add them - iterate from -numPassedDays through +numAfterDays
		int     finalIndex = Integer.MIN_VALUE;
		boolean selected;

		// Example: a start two days back, an end three days ahead and todayDate 0 give offsets -2
		// to 3, six tabs in all, with the selected tab at index 2. A todayDate outside the range
		// leaves finalIndex at Integer.MIN_VALUE.
		for (int i = -numPassedDays; i <= numAfterDays; i++)
		{
			selected = (i == todayDate);

			if (selected)
			{
				finalIndex = i + numPassedDays;
			}

			tempDateTabs.add(new DateDataModel(i, selected));
		}

		return new Pair<>(tempDateTabs, finalIndex);
	}

	public static boolean navigateTo(NavController navigator, int destinationId)
	{
		// Cannot navigate without a valid NavController
		if (navigator == null)
		{
			return false;
		}

		final NavDestination destination = navigator.getCurrentDestination();

		try
		{
			// No navigation call is made here: it returns true when the current destination
			// already matches, or when getBackStackEntry finds the id on the back stack. That call
			// throws IllegalArgumentException when the id is absent, which gives false.
			if ((destination == null) || (destination.getId() != destinationId))
			{
				navigator.getBackStackEntry(destinationId);
			}

			return true;
		}
		catch (IllegalArgumentException ignore)
		{
		}

		return false;
	}

	public static boolean hasDestinationInStack(NavController navigator, int destinationId)
	{
		if (navigator == null)
		{
			return false;
		}

		NavDestination destination = navigator.getCurrentDestination();

		// Walks up the parent chain until null, returning true at the first id match.
		while (destination != null)
		{
			if (destination.getId() == destinationId)
			{
				return true;
			}

			destination = destination.getParent();
		}

		return false;
	}

	// endregion

	// region Helper methods

	public static boolean isAmazonFireTv()
	{
		final PackageManager packageManager = CoreApplication.instance.appContext.getPackageManager();

		return packageManager.hasSystemFeature("amazon.hardware.fire_tv");
	}

	public static boolean isRtl()
	{
		final Resources resources = CoreApplication.instance.appContext.getResources();

		return (resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
	}

	// Cached result of the UI mode check
	public static Boolean isTvModeCache = null;
	// It is a completely valid behavior for this method to be called when Activity is not ready.
	@SuppressLint("WrongConstant")
	public static boolean isTvDevice()
	{
		if (isTvModeCache == null)
		{
			final UiModeManager uiModeManager =
					(UiModeManager)CoreApplication.instance.appContext.getSystemService(Context.UI_MODE_SERVICE);

			// The first answer is kept for the life of the process and later calls reuse it.
			isTvModeCache = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
		}

		return isTvModeCache;
	}

	public static boolean isTablet()
	{
		final Configuration configuration = CoreApplication.instance.appContext.getResources().getConfiguration();

		// A TV never counts as a tablet; otherwise a smallest width of 600 dp or more does, so 720
		// dp is a tablet and 411 dp is not.
		return (!CoreUtils.isTvDevice() && (configuration.smallestScreenWidthDp >= 600));
	}

	// endregion

	// region Methods

	public static void startIntent(Intent intent, boolean singleInstance)
	{
		// Needed because the activity is started from the application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (singleInstance)
		{
			// CLEAR_TASK clears the existing task, so the new activity starts alone in it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		try
		{
			CoreApplication.instance.appContext.startActivity(intent);
		}
		catch (Exception e)
		{
			// Failures, such as no app handling the intent, are only logged.
			Log.e("TVBoxCore", "Failed to load: " + e.getMessage());
		}
	}

	public static void openUrl(String url)
	{
		if (TextUtils.isEmpty(url))
		{
			return;
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		CoreUtils.startIntent(intent,false);
	}

	public static void showSnackbarRes(int textId)
	{
		final Context context = CoreApplication.instance.getCurrentActivity();
		if (context == null)
		{
			return;
		}

		// Always a long snackbar; nothing is shown when no Activity is current.
		showSnackbar(BaseTransientBottomBar.LENGTH_LONG, context.getString(textId));
	}

	public static void showSnackbar(int duration, String text)
	{
		if (TextUtils.isEmpty(text))
		{
			return;
		}

		// Snackbar can only be shown over the current Activity
		Activity activity = CoreApplication.instance.getCurrentActivity();
		if (activity == null)
		{
			return;
		}

		// Looks for snackBarLayout first and then activity_container; if both are missing, the
		// call returns without showing anything.
		View anchor = activity.findViewById(R.id.snackBarLayout);

		if (anchor == null)
		{
			// If an Activity does not support snackbar, make it use default container
			anchor = activity.findViewById(R.id.activity_container);
		}

		if (anchor == null)
		{
			return;
		}

		final Snackbar snackbar = Snackbar.make(anchor, text, duration);

		// Special color scheme for TV devices
		if (CoreUtils.isTvDevice())
		{
			ColorStateList backgroundColor = ColorStateList.valueOf(anchor.getResources().getColor(R.color.snackbar_background_color, null));

			snackbar.getView().setBackgroundTintList(backgroundColor);

			// The first child of the snackbar view is cast to SnackbarContentLayout to reach its
			// message text.
			int textColor = anchor.getResources().getColor(R.color.snackbar_text_color, null);
			((SnackbarContentLayout)((ViewGroup) snackbar.getView()).getChildAt(0)).getMessageView().setTextColor(textColor);
		}

		snackbar.show();
	}

	// endregion
}
