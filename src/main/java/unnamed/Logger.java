/*
 * Static wrappers that choose the android.util.Log level. log sends a Throwable to warn level with
 * its stack trace and anything else to info, with null logged as the text "null"; e does the same
 * as error.
 */
package unnamed;

import android.util.Log;

/**
 * Log helpers over android.util.Log; log takes a message or a Throwable.
 */
public final class Logger {

    public static void log(String tag, Object message) {
        if (message instanceof Throwable) {
            Log.w(tag, (Throwable) message);
        } else {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void e(String tag, Throwable e) {
        error(tag, e);
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
