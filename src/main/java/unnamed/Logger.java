/*
 * Writes debug, info and error messages to the platform log under one tag.
 */
package unnamed;

import android.util.Log;

public final class Logger {

    private static final String TAG = "GlucoseAlarm";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /** Formats only when arguments are given, so a message may hold a plain %. */
    private static String format(String message, Object[] args) {
        // For example, "50% done" with no arguments is logged as is, while ("%d%%", 5) gives "5%".
        return args.length == 0 ? message : String.format(message, args);
    }
}
