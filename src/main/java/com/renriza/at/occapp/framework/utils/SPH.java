/*
 * Process-wide singleton that wraps typed reads and writes on named SharedPreferences files, where
 * each call names both the file and the key. It is obtained through getInstance, and the Context
 * from the first call is kept and used by every later call, so an application Context is the one
 * to pass. Writes use commit, which blocks until the change is on disk, and getters fall back to
 * fixed defaults when a key is missing.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

/**
 * Manages the shared preferences.
 */
public class SPH {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SPH instance;
    private Context context;

    private SPH(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the existing instance; a null context
     * on the first call is stored and makes every method throw.
     */
    public static SPH getInstance(Context context) {
        if (instance == null) {
            synchronized (SPH.class) {
                if (instance == null) {
                    instance = new SPH(context);
                }
            }
        }
        return instance;
    }

    public void putInt(String prefName, String name, int value) {
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously on the calling thread.
        context.getSharedPreferences(prefName, 0).edit().putInt(name, value).commit();
    }

    public void putLong(String prefName, String name, long value) {
        context.getSharedPreferences(prefName, 0).edit().putLong(name, value).commit();
    }

    public void putString(String prefName, String name, String value) {
        context.getSharedPreferences(prefName, 0).edit().putString(name, value).commit();
    }

    public void putStringSet(String prefName, String name, Set<String> value) {
        context.getSharedPreferences(prefName, 0).edit().putStringSet(name, value).commit();
    }

    public void putBool(String prefName, String name, boolean value) {
        context.getSharedPreferences(prefName, 0).edit().putBoolean(name, value).commit();
    }

    /**
     * Missing keys read as false, -1 for int and long, null for strings and an empty set for
     * string sets, so a stored -1 cannot be told apart from an absent key without containsKey.
     */
    public boolean getBool(String prefName, String name) {
        return context.getSharedPreferences(prefName, 0).getBoolean(name, false);
    }

    public int getInt(String prefName, String name) {
        return context.getSharedPreferences(prefName, 0).getInt(name, -1);
    }

    public long getLong(String prefName, String name) {
        return context.getSharedPreferences(prefName, 0).getLong(name, -1);
    }

    public String getString(String prefName, String name) {
        return context.getSharedPreferences(prefName, 0).getString(name, null);
    }

    public Set<String> getStringSet(String prefName, String name) {
        return context.getSharedPreferences(prefName, 0).getStringSet(name, Collections.<String>emptySet());
    }

    public void removeKey(String preferences, String key) {
        context.getSharedPreferences(preferences, 0).edit().remove(key).commit();
    }

    public boolean containsKey(String preferences, String key) {
        return context.getSharedPreferences(preferences, 0).contains(key);
    }
}
