package com.renriza.at.occapp.framework.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renriza.at.occapp.framework.models.SessionStationFilter;
import com.renriza.at.occapp.framework.utils.SPH;

import java.text.ParseException;
import java.util.Set;

/**
 * Model supporter to persist station filters in shared preferences. Used to persist data from one
 * session of use to another.
 */
public class StationFilterStore extends DataAccess<SessionStationFilter> {

    // We just need to keep the station filter saved.
    private static final String SELECTED_CONNECTOR_TYPES = "selectedConnectorTypes";
    private static final String SELECTED_STATION_FILTERS = "selectedStationFilters";
    /**
     * Creates a store for the SessionStationFilter backed by shared preferences.
     * @param context Context the information will be retrieved from.
     */
    public StationFilterStore(Context context) {
        super(context, null);
    }

    @Override
    protected SessionStationFilter readItem(Cursor cursor) throws ParseException {
        return null;
    }

    @Override
    protected ContentValues getValues(SessionStationFilter sessionStationFilter) {
        return null;
    }

    @Override
    public int deleteAll() {
        return this.deleteItem(null);
    }

    @Override
    public int deleteItem(SessionStationFilter item) {
        deleteKey("tanke_shared_prefs", SELECTED_CONNECTOR_TYPES);
        deleteKey("tanke_shared_prefs", SELECTED_STATION_FILTERS);
        return 1;
    }

    private void deleteKey(String sharedPrefsStr, String key) {
        SPH sph = SPH.getInstance(getContext());
        if (sph.containsKey(sharedPrefsStr, key))
            sph.removeKey(sharedPrefsStr, key);
    }
    
    /**
     * Retrieve filter from shared preferences.
     */
    public SessionStationFilter getFilter() {
        // Just return data from the shared prefs, with no error check
        SPH sph = SPH.getInstance(getContext());
        Set<String> filterConnectors = sph.getStringSet("tanke_shared_prefs", SELECTED_CONNECTOR_TYPES);
        Set<String> stationFilters = sph.getStringSet("tanke_shared_prefs", SELECTED_STATION_FILTERS);
        return new SessionStationFilter(filterConnectors, stationFilters);
    }

    /**
     * Save filter to shared preferences.
     * @param filter Filter to be saved
     */
    public void saveFilter(SessionStationFilter filter) {
        // Save strings
        SPH sph = SPH.getInstance(getContext());
        sph.putStringSet("tanke_shared_prefs", SELECTED_CONNECTOR_TYPES, filter.getFilterConnectorKeys());
        sph.putStringSet("tanke_shared_prefs", SELECTED_STATION_FILTERS, filter.getStationFilterKeys());
    }
}
