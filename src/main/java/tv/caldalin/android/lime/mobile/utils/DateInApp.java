package tv.caldalin.android.lime.mobile.utils;

import java.util.Calendar;
import java.util.Date;

import tv.caldalin.android.lime.mobile.app.Constants;

/**
 * The server's clock: the device clock shifted by the difference seen at authorization.
 */
public final class DateInApp {

    private static final DateInApp INSTANCE = new DateInApp();

    private long mOffsetMs;

    private DateInApp() {
    }

    public static DateInApp getInst() {
        return INSTANCE;
    }

    public void setServerDataTime(Date serverDate) {
        mOffsetMs = serverDate.getTime() - System.currentTimeMillis();
    }

    public long getNewDateLong() {
        return System.currentTimeMillis() + mOffsetMs;
    }

    public Date getNewDate() {
        return new Date(getNewDateLong());
    }

    /**
     * @return the start of the earliest day the EPG is loaded for: today less MIN_EPG_IN_DAY_COUNT
     * days, at 00:00:00
     */
    public Date getActualMinimumDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getNewDate());
        calendar.add(Calendar.DAY_OF_MONTH, -Constants.Companion.getMIN_EPG_IN_DAY_COUNT());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return the end of the last day the EPG is loaded for: today plus MIN_EPG_IN_DAY_COUNT days,
     * at 23:59:59
     */
    public Date getActualMaximumDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getNewDate());
        calendar.add(Calendar.DAY_OF_MONTH, Constants.Companion.getMIN_EPG_IN_DAY_COUNT());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
