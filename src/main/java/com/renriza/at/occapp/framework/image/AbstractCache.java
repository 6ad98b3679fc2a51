/*
 * Base for in-memory, string-keyed LRU caches. Subclasses create mMemoryCache in init, and the
 * shared methods add, read and clear entries, doing nothing when the cache was never created.
 */
package com.renriza.at.occapp.framework.image;

import androidx.collection.LruCache;

public abstract class AbstractCache<T> {

    private static final String TAG = AbstractCache.class.getSimpleName();

    private static AbstractCache sInstance;

    protected LruCache<String, T> mMemoryCache;

    /**
     * init runs inside this constructor before any subclass instance fields are assigned, so
     * subclasses size the cache from static values.
     */
    protected AbstractCache() {
        init();
    }

    abstract void init();

    /**
     * Adding an id that is already cached keeps the old entry but still returns the passed object;
     * a null id or object returns null.
     */
    public T add(String id, T object) {
        if (id == null || object == null) {
            return null;
        }

        if (mMemoryCache != null && mMemoryCache.get(id) == null) {
            mMemoryCache.put(id, object);
        }

        return object;
    }

    public void clearCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    protected T getObjectFromMemCache(String id) {
        if (mMemoryCache != null) {
            final T object = mMemoryCache.get(id);
            if (object != null) {
                return object;
            }
        }

        return null;
    }

    /**
     * Returns kilobytes. For example, 0.10 of a 268435456-byte heap gives round(26214.4) = 26214.
     */
    static int calculateMemCacheSize(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }

}
