package com.renriza.at.occapp.framework.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

/**
 * Bitmap cache limited to a share of the maximum heap, measured in kilobytes.
 */
public class ImageCache extends AbstractCache<Bitmap> {

    private static final String TAG = ImageCache.class.getSimpleName();

    private static ImageCache sInstance;

    private static final float DEFAULT_MEM_CACHE_SIZE_PERCENT = 0.10f;
    // The image cache size, interpreted as a percentage of the application's max memory
    private static final float sMemCacheSizePercent = DEFAULT_MEM_CACHE_SIZE_PERCENT;

    private ImageCache() {}

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static ImageCache getInstance() {
        if (sInstance == null) {
            synchronized (ImageCache.class) {
                if (sInstance == null) {
                    sInstance = new ImageCache();
                }
            }
        }
        return sInstance;
    }

    @Override
    void init() {
        int memCacheSize = calculateMemCacheSize(sMemCacheSizePercent);
        // Set up memory cache
        mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            // Measure item size in kilobytes rather than units which is more practical for a bitmap
            // cache
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Units match calculateMemCacheSize. A 100x100 ARGB_8888 bitmap is 40000 bytes,
                // which counts as 39 KB.
                int bitmapSize = getBitmapSize(bitmap) / 1024;
                // Bitmaps under 1 KB count as 1 so that they still use up part of the limit.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public Bitmap getBitmapFromMemCache(String id) {
        return getObjectFromMemCache(id);
    }

}
