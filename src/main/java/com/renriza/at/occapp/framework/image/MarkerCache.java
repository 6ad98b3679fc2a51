/*
 * Process-wide LRU cache of map marker BitmapDescriptor objects keyed by string id, created lazily
 * through getInstance. Without a sizeOf override each entry counts as one, so the limit derived
 * from 10% of max heap in kilobytes bounds the entry count rather than memory.
 */
package com.renriza.at.occapp.framework.image;

import androidx.collection.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class MarkerCache extends AbstractCache<BitmapDescriptor> {

    private static final String TAG = MarkerCache.class.getSimpleName();

    private static MarkerCache sInstance;

    private static final float DEFAULT_MEM_CACHE_SIZE_PERCENT = 0.10f;
    // The image cache size, interpreted as a percentage of the application's max memory
    private static final float sMemCacheSizePercent = DEFAULT_MEM_CACHE_SIZE_PERCENT;

    /**
     * The check outside the lock skips synchronising once the instance exists; the check inside
     * stops two threads from each creating one.
     */
    public static MarkerCache getInstance() {
        if (sInstance == null) {
            synchronized (MarkerCache.class) {
                if (sInstance == null) {
                    sInstance = new MarkerCache();
                }
            }
        }
        return sInstance;
    }

    @Override
    void init() {
        // calculateMemCacheSize returns kilobytes, but here the number serves as the maximum entry
        // count, since each descriptor counts as one.
        int memCacheSize = calculateMemCacheSize(sMemCacheSizePercent);
        // Set up memory cache
        mMemoryCache = new LruCache<String, BitmapDescriptor>(memCacheSize);
    }

    public BitmapDescriptor getBitmapFromMemCache(String id) {
        return getObjectFromMemCache(id);
    }

}
