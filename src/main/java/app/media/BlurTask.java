/*
 * Makes a blurred copy of a bitmap: run blurs the source at a fixed radius and passes the result
 * to the callback, and blurBitmap can also be called directly. blurBitmap copies the image into
 * ARGB_8888, shrinks it to a third of its size, blurs it with the RenderScript blur intrinsic and
 * scales it back up to the copy's size. All of this runs on the calling thread, including the
 * callback.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurTask implements Runnable {

    private Bitmap sourceBitmap;
    private BitmapCallback callback;
    private Context context;

    public BlurTask(Context context, Bitmap sourceBitmap, BitmapCallback callback) {
        this.sourceBitmap = sourceBitmap;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        // Radius 20 is applied to the one-third-size image, so once scaled back up the blur
        // spreads about three times as far.
        final Bitmap mainBitmap = blurBitmap(context, sourceBitmap, 20);

        callback.onBlurred(mainBitmap);
    }

    public static Bitmap blurBitmap(Context context, Bitmap image, int radius) {
        Bitmap newImage;
        try {
            // The copy is ARGB_8888, which matches the four-byte element the blur script is
            // created with; if copying throws, the unblurred input is returned as it is.
            newImage = copyBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
            return image;
        }
        // Integer division by 3: a 900x600 image is blurred at 300x200, which is about a ninth of
        // the pixels.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(newImage, newImage.getWidth() / 3, newImage.getHeight() / 3, false);
        Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(input);
        blurScript.setRadius(radius);
        blurScript.forEach(output);

        output.copyTo(blurredBitmap);

        rs.destroy();

        Bitmap newBlurred = Bitmap.createScaledBitmap(blurredBitmap, newImage.getWidth(), newImage.getHeight(), false);

        scaledBitmap.recycle();
        blurredBitmap.recycle();

        return newBlurred;
    }

    private static Bitmap copyBitmap(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    public interface BitmapCallback {
        void onBlurred(Bitmap bitmap);
    }

}
