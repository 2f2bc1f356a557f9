/*
 * Sizing helpers for a bitmap memory cache.
 */
package app.media;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

public class MemoryUtils {

    // An eighth of the memory class, in bytes.
    public static int getCacheSize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Example: a memory class of 64 MB gives 64 * 1024 * 1024 / 8 = 8388608 bytes.
        return manager.getMemoryClass() * 1024 * 1024 / 8;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
