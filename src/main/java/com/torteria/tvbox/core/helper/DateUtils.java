/*
 * Formats durations, dates and times for display, and computes progress through a time span. The
 * duration and progress helpers are plain arithmetic. The date and time formatters share static
 * SimpleDateFormat instances, which initFormats builds from the current Activity's locale, or the
 * default locale. It builds them once and reuses them unless forced to rebuild.
 */
package com.torteria.tvbox.core.helper;

import android.content.Context;
import android.icu.text.DateTimePatternGenerator;
import android.icu.text.SimpleDateFormat;

import com.torteria.tvbox.core.CoreApplication;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mv.medianet.app.android.R;

@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
public abstract class DateUtils
{
	// region Methods

	public static String formatMinutes(long durationMillis)
	{
		// Negative values and exactly Long.MAX_VALUE or Integer.MAX_VALUE give an empty string.
		if ((durationMillis < 0) || (durationMillis == Long.MAX_VALUE) || (durationMillis == Integer.MAX_VALUE))
		{
			return "";
		}

		final long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);

		// Example: 90,000 ms is 1 minute, while 59,999 ms truncates to 0 and returns empty.
		if (minutes <= 0)
		{
			// Less than a minute
			return "";
		}

		return CoreApplication.instance.appContext.getResources().getString(R.string.minutes, minutes);
	}

	public static String formatDuration(boolean showSeconds, long durationMillis)
	{
		if ((durationMillis < 0) || (durationMillis == Long.MAX_VALUE) || (durationMillis == Integer.MAX_VALUE))
		{
			// Out-of-range durations return the pattern text itself, e.g. "HH:mm".
			return showSeconds ? "HH:mm:ss" : "HH:mm";
		}

		// Example: 3,725,000 ms is 1 h, the 125,000 ms left is 2 min, and 3,725 s mod 60 is 5 s,
		// giving "01:02:05"; hours are not capped at 24.
		final long hours   = durationMillis / (60 * 60 * 1000);
		final long minutes = (durationMillis % (60 * 60 * 1000)) / (60 * 1000);
		final long seconds = (durationMillis / 1000) % 60;

		if (showSeconds)
		{
			return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
		}

		return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
	}

	public static String formatMonthDay(Date date)
	{
		// Builds the shared formats on first use.
		initFormats(false);

		return monthDayFormat.format(date);
	}

	public static String formatTimeOfDay(Date date, boolean showSeconds)
	{
		initFormats(false);

		if (showSeconds)
		{
			return timeWithSecondsFormat.format(date);
		}

		return timeFormat.format(date);
	}

	public static String formatYear(Date date)
	{
		initFormats(false);

		return yearFormat.format(date);
	}

	public static boolean isInRange(long utc, long startUtc, long endUtc)
	{
		// Half-open range: the start is included and the end is excluded.
		return ((utc >= startUtc) && (utc < endUtc));
	}

	public static int calculateProgress(long startUtc, long endUtc, long utc)
	{
		// Example: start 1000, end 3000 and now 1500 give 500 * 100 / 2000 = 25; a zero or
		// negative span gives 0.
		if ((utc <= startUtc) || (endUtc <= startUtc))
		{
			return 0;
		}

		if (utc > endUtc)
		{
			return 100;
		}

		return (int)((utc - startUtc) * 100 / (endUtc - startUtc));
	}

	// endregion

	// region Helper methods and formats

	public static void initFormats(boolean forceInitialize)
	{
		// Unless forced, the first call fixes the locale and formats for all later calls; locale
		// doubles as the initialized flag.
		if (!forceInitialize && (locale != null))
		{
			// Locale and formats already initialized
			return;
		}

		// The locale comes from the current Activity's configuration when there is one, and
		// otherwise from the JVM default.
		Context context = CoreApplication.instance.getCurrentActivity();
		if (context == null)
		{
			locale = Locale.getDefault();
		}
		else
		{
			locale = context.getResources().getConfiguration().getLocales().get(0);
		}

		final DateTimePatternGenerator generator = DateTimePatternGenerator.getInstance(locale);

		// ICU skeleton patterns let the generator pick the field order and separators for the
		// locale.
		monthDayFormat = new SimpleDateFormat(generator.getBestPattern("MMMdd"), locale);
		dayFormat = new SimpleDateFormat(generator.getBestPattern("dd"), locale);
		yearFormat = new SimpleDateFormat("yyyy", locale);
		weekdayFormat = new SimpleDateFormat("E", locale);
		timeFormat = new SimpleDateFormat(generator.getBestPattern("HH:mm"), locale);
		timeWithSecondsFormat = new SimpleDateFormat(generator.getBestPattern("HH:mm:ss"), locale);
		fullDateFormat = new SimpleDateFormat("d MMM EEEE", locale);
		new SimpleDateFormat("EEEE dd", locale);
		new SimpleDateFormat("MM.dd", locale);
		new SimpleDateFormat("EEEE", locale);
	}

	public static Locale               locale;
	public static SimpleDateFormat monthDayFormat;
	public static SimpleDateFormat dayFormat;
	public static SimpleDateFormat yearFormat;
	public static SimpleDateFormat weekdayFormat;
	public static SimpleDateFormat fullDateFormat;
	public static SimpleDateFormat timeFormat;
	public static SimpleDateFormat timeWithSecondsFormat;

	// endregion
}
