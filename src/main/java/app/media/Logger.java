/*
 * Static wrappers over android.util.Log that tag every message with one shared tag, at four
 * levels.
 */
package app.media;

import android.util.Log;

public class Logger {
    private static final String TAG = "ColorTvSdk";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
