/*
 * Wrapper around android.util.Log: each method writes only when the global enabled switch is on
 * and Log.isLoggable allows the tag at that level.
 */
package unnamed;

import android.util.Log;

public class Logger {

    /**
     * Off by default, so nothing is logged until some code sets it to true.
     */
    public static boolean enabled = false;

    public static boolean isLoggable(String tag, int level) {
        // Log.isLoggable rejects tags longer than 23 characters on some Android releases, so only
        // the check uses the first 23; a 30-character tag is checked by its prefix but logged in
        // full. A null tag throws here.
        tag = tag.substring(0, Math.min(23, tag.length()));
        return Log.isLoggable(tag, level);
    }

    public static void debug(String tag, String msg) {
        if (enabled && isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled && isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled && isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled && isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

}
