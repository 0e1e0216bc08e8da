/*
 * Process-wide bitmap cache that bounds memory by bytes, not entries, and evicts the least
 * recently used bitmaps once a tenth of the VM's maximum heap is used. Thumbnails loaded through
 * loadThumbnail are stored under the path prefixed with "T", apart from full bitmaps stored
 * through put. Every read or write locks on the LruCache itself.
 */
package norraren.app.futurepia.messenger.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache {

    private static BitmapCache instance = null;
    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        int m = (int) Runtime.getRuntime().maxMemory();
        // Example: a 256 MB heap is 268435456 bytes, which gives 268435456 / 10 = 26843545 bytes
        // of cache.
        int size = m / 10;

        LogUtils.logDebug("BitmapCache", "maxMemory : " + m + " cacheSize : " + size);

        cache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    public Bitmap get(String path) {
        Bitmap c;

        synchronized(cache) {
            c = cache.get(path);
        }

        return c;
    }

    public Bitmap loadThumbnail(ContentResolver resolver, String path) {
        String key;
        Bitmap bitmap;

        key = "T" + path;
        synchronized (cache) {
            bitmap = cache.get(key);
        }

        if (bitmap == null) {
            // A null thumbnail is not cached, so each later call for that path tries to load it
            // again.
            bitmap = AppUtils.getImageThumbnail(resolver, path);

            if (bitmap != null) {
                // Rotate with EXIF information
                bitmap = AppUtils.rotateBitmapByExif(bitmap, path);

                // Add bitmap to cache
                synchronized (cache) {
                    cache.put(key, bitmap);
                }
            }
        }

        return bitmap;
    }

    public void put(String path, Bitmap bitmap) {
        if ((path == null) || path.isEmpty() || (bitmap == null)) {
            return;
        }

        synchronized(cache) {
            cache.remove(path); // remove
            cache.put(path, bitmap);
        }
    }


}
