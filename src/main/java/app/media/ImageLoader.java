/*
 * Loads images from URLs into ImageViews through one in-memory bitmap cache shared by every loader
 * instance. On a cache hit the view is set and the callback fires at once on the caller's thread.
 * On a miss the image is downloaded on the network thread and cached, then the view is set and the
 * callback reported on the main thread. loadResized caches a scaled copy for each width, while
 * loadInto caches the full-size bitmap. BitmapCache is a least-recently-used map kept within a
 * total size budget taken from MemoryUtils.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valvozo.android.ServiceLocator.ClientFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLoader {

    private Context appContext;
    /**
     * Static, so every ImageLoader shares one cache; the first constructor call sizes it from that
     * context.
     */
    private static BitmapCache memoryCache;
    private final ThreadDispatcher dispatcher;

    public ImageLoader(Context context) {
        // Only the application context is kept, so the loader does not hold on to the activity
        // passed in.
        appContext = context.getApplicationContext();

        if (memoryCache == null) {
            memoryCache = new BitmapCache(appContext);
        }

        dispatcher = ClientFactory.getInstance().getThreadDispatcher();
    }

    public void loadImage(String imageUrl, ImageView view) {
        loadInto(imageUrl, view, null);
    }

    public void loadSized(String imageUrl, ImageView view, ImageCallback callback, int targetWidth) {
        loadResized(imageUrl, view, callback, targetWidth);
    }

    public void loadResized(final String imageUrl, final ImageView view, final ImageCallback callback, final int targetWidth) {
        // Resized bitmaps are cached under the URL and the width, apart from the full-size ones
        // that loadInto caches under the URL alone.
        final Bitmap bitmap = memoryCache.get(imageUrl + "#" + targetWidth);

        if (bitmap != null) {
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    // Runs on the network thread; a null result counts as a failed download and
                    // only onFailed is reported.
                    final Bitmap downloadedBitmap = ClientFactory.getInstance().getImageDownloader().download(imageUrl);

                    if (downloadedBitmap != null) {
                        // Height keeps the aspect ratio, with integer division, and is at least 1. A
                        // 1200x800 image at targetWidth 300 gives 300 * 800 / 1200 = 200.
                        int targetHeight = Math.max(1, targetWidth * downloadedBitmap.getHeight() / downloadedBitmap.getWidth());
                        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(downloadedBitmap, targetWidth, targetHeight, false);

                        // Only the scaled bitmap is cached; the full-size download is not kept.
                        memoryCache.put(imageUrl + "#" + targetWidth, scaledBitmap);

                        // The view and callback are touched only on the main thread, and only
                        // after the cache already holds the bitmap.
                        dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.setImageBitmap(scaledBitmap);
                                }
                                if (callback != null) {
                                    callback.onLoaded();
                                }
                            }
                        });
                    } else {
                        // On failure the view keeps whatever it showed before; only the callback
                        // is told.
                        dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void loadInto(final String imageUrl, final ImageView view, final ImageCallback callback) {
        final Bitmap bitmap = memoryCache.get(imageUrl);

        if (bitmap != null) {
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                @Override
                public void run() {
                    final Bitmap downloadedBitmap = ClientFactory.getInstance().getImageDownloader().download(imageUrl);

                    if (downloadedBitmap != null) {
                        memoryCache.put(imageUrl, downloadedBitmap);

                        dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.setImageBitmap(downloadedBitmap);
                                }
                                if (callback != null) {
                                    callback.onLoaded();
                                }
                            }
                        });
                    } else {
                        dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailed();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Least-recently-used bitmap cache. size is the sum of MemoryUtils.getBitmapSize over all
     * entries, and it is brought back to maxSize or below after each put by evicting the least
     * recently accessed entries.
     */
    static class BitmapCache {

        LinkedHashMap<String, Bitmap> map;
        private int size;
        private int maxSize;

        public BitmapCache(int maxSize) {
            // The true flag orders entries by access, so get moves a key to the end and the first
            // entry is the least recently used.
            this.map = new LinkedHashMap<>(0, 0.75f, true);
            this.maxSize = maxSize;
        }

        public BitmapCache(Context context) {
            this(MemoryUtils.getCacheSize(context));
        }

        public Bitmap get(String key) {
            if (key == null) {
                throw new NullPointerException("key == null");
            }

            synchronized (this) {
                return this.map.get(key);
            }
        }

        public void put(String key, Bitmap value) {
            if (key == null || value == null) {
                throw new NullPointerException("key == null || bitmap == null");
            }

            Bitmap previous;
            synchronized (this) {
                // The new bitmap is added and any bitmap it replaces is subtracted, so a key is
                // counted once. A 4 MB bitmap replaced by a 1 MB one under the same key leaves
                // size 1 MB above where it started.
                this.size += MemoryUtils.getBitmapSize(value);
                previous = this.map.put(key, value);
                if (previous != null) {
                    this.size -= MemoryUtils.getBitmapSize(previous);
                }
            }

            // Trimming runs after the lock is released and takes it again for each eviction, so
            // the cache can exceed maxSize for a short time.
            this.trimToSize(this.maxSize);
        }

        private void trimToSize(int maxSize) {
            while (true) {
                String key;
                Bitmap value;
                synchronized (this) {
                    // A negative size, or a nonzero size with no entries, means the sizes added
                    // and removed for some bitmap did not match.
                    if (this.size < 0 || this.map.isEmpty() && this.size != 0) {
                        throw new IllegalStateException(this.getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                    }

                    if (this.size <= maxSize || this.map.isEmpty()) {
                        return;
                    }

                    // The first entry in access order is the least recently used. With maxSize 10
                    // MB and three 4 MB entries, one eviction brings size from 12 down to 8 MB.
                    Map.Entry<String, Bitmap> toEvict = this.map.entrySet().iterator().next();

                    key = toEvict.getKey();
                    value = toEvict.getValue();
                    this.map.remove(key);
                    this.size -= MemoryUtils.getBitmapSize(value);
                }
            }
        }
    }

    /**
     * Both methods do nothing by default, so a subclass can override just the one it needs.
     */
    public static class ImageCallback {
        public void onLoaded() {
        }

        public void onFailed() {
        }
    }

}
