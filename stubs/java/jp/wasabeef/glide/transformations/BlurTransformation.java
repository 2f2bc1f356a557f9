// Stand-in for an outside Glide 3 transformation library (no registry serves it here): blurs the
// bitmap with a plain-Java box blur over its pixels.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private static final int DEFAULT_RADIUS = 25;
    /** Three box passes in each direction come close to a Gaussian blur. */
    private static final int PASSES = 3;

    private final int radius;

    public BlurTransformation(Context context) {
        this(context, DEFAULT_RADIUS);
    }

    /** @param radius blur radius in pixels; 0 or less leaves the image unchanged */
    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, width, height, radius);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }

    /** Box-blurs ARGB pixels in place, rows then columns, {@link #PASSES} times. */
    static void blur(int[] pixels, int width, int height, int radius) {
        if (radius <= 0 || width == 0 || height == 0) {
            return;
        }
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            boxPass(pixels, tmp, height, width, width, 1, radius); // rows
            boxPass(tmp, pixels, width, height, 1, width, radius); // columns
        }
    }

    /**
     * Averages each pixel with the {@code radius} pixels on either side along its line, with edge
     * pixels repeated past the ends. Line {@code l} starts at {@code l * lineStep}; its pixels are
     * {@code step} apart.
     */
    private static void boxPass(int[] src, int[] dst, int lines, int length, int lineStep, int step,
                                int radius) {
        int window = 2 * radius + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[base + clamp(i, last) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int out = src[base + clamp(i - radius, last) * step];
                int in = src[base + clamp(i + radius + 1, last) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
