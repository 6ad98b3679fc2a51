/*
 * Builds a SQL selection from the session's connector-type filter, its selected station filters
 * and an optional quick search text. It queries the stations-with-connectors URI on one shared
 * background thread and turns each row into a Station. The resulting list is posted to the main
 * looper. Whether stationsLoaded or onQuickSearchListChanged receives it depends only on whether
 * the search text was null. The bound arguments are collected in the same order as the ?
 * placeholders are written into the selection.
 */
package com.renriza.at.occapp.framework.stations.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.config.StationFilterConfig;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;
import com.renriza.at.occapp.framework.models.SessionStationFilter;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the cached stations, narrowed by the session's filters and, for a quick search, by the
 * search text. Loading runs on a background thread; the listener is called on the UI thread.
 */
public class StationsDataAccess {

    /**
     * Receives the loaded stations.
     */
    public interface StationsListener {
        /**
         * All stations that pass the session's filters.
         */
        void stationsLoaded(List<Station> stationList);

        /**
         * The stations that pass the filters and match the quick search text.
         */
        void onQuickSearchListChanged(List<Station> filteredList);
    }

    /**
     * The order here must match the indexes in Columns; adding or moving a column means changing
     * both.
     */
    private static final String[] PROJECTION = {
            "_id", "station_id", "station_key", "station_latitude", "station_longitude",
            "station_protocol", "address_city", "address_street", "address_zip_code",
            "station_reservable", "station_mobile_start_enabled", "station_mobile_stop_enabled",
            "connector_types", "location_name", "station_num_available_connectors",
            "station_last_update_time", "provider_evse_id", "station_status",
            "connector_evse_ids", "csoName", "station_distance"};

    /**
     * Column indexes of PROJECTION.
     */
    private interface Columns {
        int ID = 0;
        int STATION_ID = 1;
        int STATION_KEY = 2;
        int LATITUDE = 3;
        int LONGITUDE = 4;
        int PROTOCOL = 5;
        int CITY = 6;
        int STREET = 7;
        int ZIP = 8;
        int RESERVABLE = 9;
        int MOBILE_START_ENABLED = 10;
        int MOBILE_STOP_ENABLED = 11;
        int CONNECTOR_TYPES = 12;
        int LOCATION_NAME = 13;
        int NUM_AVAILABLE_CONNECTORS = 14;
        int LAST_UPDATE_TIME = 15;
        int PROVIDER_EVSE_ID = 16;
        int STATUS = 17;
        int CONNECTOR_EVSE_IDS = 18;
        int CSO_NAME = 19;
        int DISTANCE = 20;
    }

    /**
     * Static and single-threaded, so loads from all instances run one after another in call order.
     * Their results are posted to the main looper in that same order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public StationsDataAccess(Context context) {
        this.context = context;
    }

    /**
     * Loads all stations that pass the session's filters; see StationsListener#stationsLoaded.
     */
    public void getStationList(final StationsListener listener) {
        // A null search text is what marks a full load; getStationList(null, listener) therefore
        // also ends in stationsLoaded.
        load(null, listener);
    }

    /**
     * Loads the stations that pass the filters and whose name, street, zip, city or (as the
     * configuration allows) connector EVSE id contains the text, ignoring case; see
     * StationsListener#onQuickSearchListChanged.
     */
    public void getStationList(final String quickSearch, final StationsListener listener) {
        load(quickSearch, listener);
    }

    private void load(final String quickSearch, final StationsListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs here, on the executor thread, never on the UI thread.
                final List<Station> stations = queryStations(quickSearch);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The captured search text picks the callback, so every load calls exactly
                        // one of the two, even with an empty list.
                        if (quickSearch == null) {
                            listener.stationsLoaded(stations);
                        } else {
                            listener.onQuickSearchListChanged(stations);
                        }
                    }
                });
            }
        });
    }

    private List<Station> queryStations(String quickSearch) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        MobilityServiceProvider provider = OCCMobilityServiceProvider.getInstance();

        // A null filter applies no connector or station restriction.
        SessionStationFilter filter = Session.getInstance().getFilter();
        if (filter != null && filter.hasConnectorTypeFilter()) {
            // Example: key "T2" configured with plug types ["A","B"] adds "(stations.station_id IN
            // (SELECT ... IN (?,?)))" with the args "A" and "B". The set drops duplicates, so the
            // count of placeholders equals the count of args.
            Set<String> plugTypes = getPlugTypes(filter.getFilterConnectorKeys(), provider.getFilterConfig());
            and(selection, "stations.station_id IN (SELECT c.station_id FROM connectors c"
                    + " WHERE c.connector_plug_type IN (" + placeholders(plugTypes.size()) + "))");
            // These args come first because this condition is the first one appended.
            args.addAll(plugTypes);
        }
        if (filter != null && filter.hasStationFilter() && provider.getStationFilters() != null) {
            for (StationFilterConfig stationFilter : provider.getStationFilters()) {
                if (filter.getStationFilterKeys().contains(stationFilter.getFilterKey())
                        && stationFilter.getFilterQuery() != null) {
                    // The configured query text is appended as it is and adds no bound arguments,
                    // so the order of later args is not disturbed.
                    and(selection, stationFilter.getFilterQuery());
                }
            }
        }
        if (quickSearch != null) {
            addQuickSearch(selection, args, quickSearch, provider);
        }

        List<Station> stations = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ChargingContract.Stations.CONTENT_URI_WITH_CONNECTORS,
                PROJECTION, selection.toString(), args.toArray(new String[0]), ChargingContract.Stations.DEFAULT_SORT);
        // A null cursor yields an empty list, which is still delivered to the listener.
        if (cursor == null) {
            return stations;
        }
        try {
            while (cursor.moveToNext()) {
                stations.add(readStation(cursor));
            }
        } finally {
            cursor.close();
        }
        return stations;
    }

    /**
     * Plug types of the selected connector filters. A filter without configured plug types stands
     * for the plug type of its own name.
     */
    private static Set<String> getPlugTypes(Set<String> filterKeys, Map<String, ConnectorFilterConfig> filterConfigs) {
        Set<String> plugTypes = new LinkedHashSet<>();
        for (String key : filterKeys) {
            // With no config map, or no entry for a key, the key itself is used as the plug type.
            ConnectorFilterConfig config = filterConfigs != null ? filterConfigs.get(key) : null;
            if (config != null && config.getPlugTypes() != null) {
                plugTypes.addAll(config.getPlugTypes());
            } else {
                plugTypes.add(key);
            }
        }
        return plugTypes;
    }

    private static void addQuickSearch(StringBuilder selection, List<String> args, String quickSearch, MobilityServiceProvider provider) {
        // Example: "wien" becomes "%wien%"; each column below binds its own copy of it.
        String pattern = "%" + quickSearch + "%";
        StringBuilder match = new StringBuilder();
        for (String column : new String[]{"location_name", "address_street", "address_zip_code", "address_city"}) {
            if (match.length() > 0) {
                match.append(" OR ");
            }
            match.append(column).append(" LIKE ?");
            args.add(pattern);
        }
        // searchAllStationEvseId takes precedence: with it, EVSE ids of all stations match and the
        // operator condition is not added.
        boolean allStations = provider.searchAllStationEvseId();
        if (allStations || provider.searchProviderEvseIdOnly()) {
            match.append(" OR (stations.station_id IN (SELECT c.station_id FROM connectors c"
                    + " WHERE c.connector_evseid LIKE ?)");
            args.add(pattern);
            if (!allStations) {
                // The AND sits inside the parenthesis opened above, so an EVSE id match counts
                // only for stations whose provider EVSE id equals the operator id, compared in
                // lower case.
                match.append(" AND lower(provider_evse_id) = lower(?)");
                args.add(provider.getOperatorId());
            }
            // Closes the group so the OR covers both the subquery and the operator condition.
            match.append(")");
        }
        // The whole OR group becomes one condition, joined by AND to the filter conditions.
        and(selection, match.toString());
    }

    /**
     * Example: 3 gives "?,?,?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static void and(StringBuilder selection, String condition) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // Each condition is wrapped in parentheses so that ORs inside it cannot bind across the
        // ANDs that join the conditions.
        selection.append('(').append(condition).append(')');
    }

    private static Station readStation(Cursor cursor) {
        String street = cursor.getString(Columns.STREET);
        String zip = cursor.getString(Columns.ZIP);
        String city = cursor.getString(Columns.CITY);
        // The integer flag columns are read as true when they are nonzero.
        Station station = new Station.Builder(cursor.getString(Columns.STATION_ID), cursor.getString(Columns.STATION_KEY),
                cursor.getDouble(Columns.LATITUDE), cursor.getDouble(Columns.LONGITUDE))
                .id(cursor.getInt(Columns.ID))
                .protocol(cursor.getString(Columns.PROTOCOL))
                .city(city)
                .street(street)
                .zip(zip)
                .address(ChargingStationUtil.getStationAddress(street, zip, city))
                .reservable(cursor.getInt(Columns.RESERVABLE) != 0)
                .mobileStartEnabled(cursor.getInt(Columns.MOBILE_START_ENABLED) != 0)
                .mobileStopEnabled(cursor.getInt(Columns.MOBILE_STOP_ENABLED) != 0)
                .steckersAsString(cursor.getString(Columns.CONNECTOR_TYPES))
                .locationName(cursor.getString(Columns.LOCATION_NAME))
                .numAvailableConnectors(cursor.getInt(Columns.NUM_AVAILABLE_CONNECTORS))
                .latestDataUpdate(cursor.getInt(Columns.LAST_UPDATE_TIME))
                .providerEvseId(cursor.getString(Columns.PROVIDER_EVSE_ID))
                .status(cursor.getString(Columns.STATUS))
                .connectorsAsString(cursor.getString(Columns.CONNECTOR_EVSE_IDS))
                .csoName(cursor.getString(Columns.CSO_NAME))
                .build();
        // the distance stored at the last distance update, until the list computes a fresh one
        if (!cursor.isNull(Columns.DISTANCE)) {
            // Only read when present, so a NULL column never calls setDistance.
            station.setDistance(cursor.getInt(Columns.DISTANCE));
        }
        return station;
    }
}
