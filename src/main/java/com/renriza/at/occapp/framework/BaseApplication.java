/*
 * Sets up the application process (fragment debug logging off, Firebase initialised) and gives
 * subclasses a mapping configuration loaded from the mapping.json asset. getMappingConfig reads
 * the asset as UTF-8 text and parses it with Gson into a MappingConfig. It then turns each plug
 * type's and each connector filter's icon name into a drawable resource ID, so callers get icons
 * they can use directly.
 */
package com.renriza.at.occapp.framework;

import android.app.FragmentManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.renriza.at.occapp.framework.mappers.MappingConfig;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FragmentManager.enableDebugLogging(false);
        FirebaseApp.initializeApp(this);
    }

    /**
     * Each call reads and parses the asset again and resolves the icons again; nothing is cached
     * here.
     */
    protected MappingConfig getMappingConfig() {
        MappingConfig mappingConfig = readMappingConfig();

        extendPlugTypeConfig(mappingConfig);
        extendFilterConfig(mappingConfig);

        return mappingConfig;
    }

    private void extendPlugTypeConfig(MappingConfig mappingConfig) {
        for (Map.Entry<String, PlugTypeConfig> pair : mappingConfig.getPlugType().entrySet()) {
            pair.getValue().setIconResId(getDrawableResId(pair.getValue().getIcon()));
        }
    }

    private int getDrawableResId(String resId) {
        // Resources.getIdentifier returns 0 when no drawable has that name, so an unknown icon
        // name in the JSON gives icon ID 0 rather than an exception.
        return getResources().getIdentifier(resId, "drawable", getPackageName());
    }

    private void extendFilterConfig(MappingConfig mappingConfig) {
        for (Map.Entry<String, ConnectorFilterConfig> pair : mappingConfig.getFilterConfig().entrySet()) {
            pair.getValue().setIconResId(getDrawableResId(pair.getValue().getIcon()));
        }
    }

    private MappingConfig readMappingConfig() {
        String configJsonString = getConfigFromAssets("mapping.json");

        return new Gson().fromJson(configJsonString, MappingConfig.class);
    }

    protected String getConfigFromAssets(String filename) {
        try {

            InputStream is = getAssets().open(filename);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.e(getClass().getSimpleName(), "Error loading config from file", ex);
            return null;
        }
    }
}
