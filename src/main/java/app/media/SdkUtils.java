/*
 * Static helpers: a prefix for SDK messages, and a stored screen width.
 */
package app.media;

public class SdkUtils {
    private static int screenWidth;

    public static String formatMessage(String message) {
        return "ColorTvSdk: " + message;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }
}
