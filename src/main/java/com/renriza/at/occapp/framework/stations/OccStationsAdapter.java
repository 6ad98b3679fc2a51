package com.renriza.at.occapp.framework.stations;

/**
 * Queries over the station list (ChargingContract.Stations.CONTENT_URI_WITH_CONNECTORS).
 */
public class OccStationsAdapter {

    /**
     * Callers read the columns by position, so the order must not change.
     */
    public interface TankeStationsQuery {
        String[] TANKE_PROJECTION = {
                "_id",                  // 0
                "station_id",           // 1
                "station_key",          // 2
                "station_latitude",     // 3
                "station_longitude",    // 4
                "station_distance",     // 5
                "address_city",         // 6
                "connector_types",      // 7
                "location_name",        // 8
                "address_street",       // 9
                "address_zip_code",     // 10
                "provider_evse_id",     // 11
                "station_status"        // 12
        };
    }
}
