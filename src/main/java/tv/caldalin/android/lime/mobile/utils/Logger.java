/*
 * Wraps android.util.Log at debug, info and error level; the forms without a tag use Lime.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.util.Log;

/**
 * The program's log, written to the Android log under the program's tag or the given one.
 */
public final class Logger {

    private static final String TAG = "Lime";

    private Logger() {
    }

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * The throwable's stack trace is written after the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
