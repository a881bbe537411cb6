package tv.caldalin.android.sdk.internal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    /** Date form the SDP uses in parameters and notifications, such as "2024-05-01". */
    private static final String SDP_DATE_FORMAT = "yyyy-MM-dd";

    private DateUtils() {
    }

    public static Date parseSdpDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat(SDP_DATE_FORMAT, Locale.US).parse(text);
    }

    /** Time of day of the date, for example "14:05:09". */
    public static String formatHoursMinutesSeconds(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /** A duration in seconds, for example 125 gives "2:05" and 3725 gives "1:02:05". */
    public static String formatHoursMinutesSecondsRelative(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
