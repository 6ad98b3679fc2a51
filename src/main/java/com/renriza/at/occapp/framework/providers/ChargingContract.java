/*
 * Defines the content URIs, MIME types and column names under one content authority, and
 * ChargingDatabase builds its schema from those names. Each public nested class joins a column
 * interface with BaseColumns. It adds URI builders that append path segments to one base URI, and
 * getters that read those segments back by fixed position. A getter's index is right only for the
 * URI shape its builder produces, so builders and getters must change together. The generate
 * methods build id strings by plain concatenation.
 */
package com.renriza.at.occapp.framework.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;

public final class ChargingContract {
    private ChargingContract() {
    }

    public static String CONTENT_AUTHORITY = "com.renriza.at.occapp";
    public static Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_STATIONS = "stations";
    private static final String PATH_CONNECTORS = "connectors";
    private static final String PATH_LOCATIONS = "locations";
    private static final String PATH_ADDRESSES = "addresses";
    private static final String PATH_PROVIDERS = "providers";

    public static final int MAX_FORCE_UPDATE_TIME = 86400;

    /**
     * These literal segments are used only by the Connectors range URIs, which put them at segment
     * indexes 3 and 6.
     */
    private static final String PATH_BETWEEN = "between";
    private static final String PATH_DISTINCT = "distinct";

    /**
     * The column interfaces are package-private, so callers reach the constants through the public
     * classes below that implement them. The values are the exact column names that
     * ChargingDatabase uses in CREATE TABLE.
     */
    interface StationsColumns {
        String STATION_ID = "station_id";
        String STATION_KEY = "station_key";
        String STATION_EVSEID = "station_evseid";
        String OPERATOR_EVSE_ID = "operatorEvseId";
        String STATION_LATITUDE = "station_latitude";
        String STATION_LONGITUDE = "station_longitude";
        String STATION_NUM_AVAILABLE_CONNECTORS = "station_num_available_connectors";
        String STATION_DISTANCE = "station_distance";
        String STATION_PROTOCOL = "station_protocol";
        String STATION_RESERVABLE = "station_reservable";
        String STATION_MOBILE_START_ENABLED = "station_mobile_start_enabled";
        String STATION_MOBILE_STOP_ENABLED = "station_mobile_stop_enabled";
        String STATION_LAST_UPDATE_TIME = "station_last_update_time";
        String STATION_SOURCE = "station_source";
        String STATION_HOUR_PRICE_IN_CENT = "station_hour_price_in_cent";
        String STATION_ISPRIVATE = "station_isprivate";
        String STATION_STATUS = "station_status";
        String CSO_NAME = "csoName";
    }

    interface ConnectorsColumns {
        String CONNECTOR_ID = "connector_id";
        String CONNECTOR_KEY = "connector_key";
        String CONNECTOR_STATUS = "connector_status";
        String CONNECTOR_PLUG_TYPE = "connector_plug_type";
        String CONNECTOR_MAX_CURRENT = "connector_max_current";
        String CONNECTOR_MAX_POWER = "connector_max_power";
        String CONNECTOR_PLUGGED = "connector_plugged";
        String CONNECTOR_CHARGING_MODE = "connector_charging_mode";
        String CONNECTOR_VOLTAGE = "connector_voltage";
        String CONNECTOR_EVSEID = "connector_evseid";
        String CONNECTOR_LAST_UPDATE_TIME = "connector_last_update_time";
    }

    interface LocationsColumns {
        String LOCATION_NAME = "location_name";
        String LOCATION_INFO = "location_info";
    }

    interface AddressesColumns {
        String ADDRESS_COUNTRY_CODE = "address_country_code";
        String ADDRESS_CITY ="address_city";
        String ADDRESS_STREET = "address_street";
        String ADDRESS_ZIP_CODE = "address_zip_code";
    }

    interface ProvidersColumns {
        String PROVIDER_ID = "provider_id";
        String PROVIDER_COUNTRY_CODE = "provider_country_code";
        String PROVIDER_NAME ="provider_name";
        String PROVIDER_SERVICE_URI = "provider_service_uri";
        String PROVIDER_EVSE_ID = "provider_evse_id";
    }

    /**
     * Implementing StationsColumns and BaseColumns makes the station column names and _ID
     * available as Stations constants.
     */
    public static class Stations implements StationsColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATIONS).build();
        public static final Uri CONTENT_URI_WITH_CONNECTORS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATIONS).appendPath(PATH_CONNECTORS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.occapp.station";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.occapp.station";

        /**
         * These foreign key column names live on Stations rather than in StationsColumns, and
         * ChargingDatabase uses them for the stations table references and joins.
         */
        public static final String LOCATION_ID = "location_id";
        public static final String ADDRESS_ID = "address_id";
        public static final String PROVIDER_ID = "provider_id";
        public static final String CONNECTORS_COUNT = "connectors_count";
        public static final String CONNECTOR_EVSE_IDS = "connector_evse_ids";
        public static final String CONNECTOR_TYPES = "connector_types";

        /**
         * IS NULL gives 0 for rows that have a distance and 1 for rows that don't, so sorting on
         * it first puts unknown distances last. For example, distances 5, NULL, 2 come out as 2,
         * 5, NULL.
         */
        public static final String DEFAULT_SORT = STATION_DISTANCE + " IS NULL, "+ STATION_DISTANCE +" ASC";

        /**
         * Builds stations/{stationId}, so stationId S1 gives a URI ending in stations/S1.
         */
        public static Uri buildStationUri(String stationId) {
            return CONTENT_URI.buildUpon().appendPath(stationId).build();
        }

        public static Uri buildConnectorsUri(String stationId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(stationId)
                    .appendPath(PATH_CONNECTORS)
                    .build();
        }

        /**
         * Builds stations/{stationId}/connectors/{connectorKey}, the shape that getConnectorKey
         * expects. The String overload produces the same shape.
         */
        public static Uri buildConnectorUri(String stationId, int connectorKey) {
            return CONTENT_URI.buildUpon()
                    .appendPath(stationId)
                    .appendPath(PATH_CONNECTORS)
                    .appendPath(Integer.toString(connectorKey))
                    .build();
        }

        public static Uri buildConnectorUri(String stationId, String connectorId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(stationId)
                    .appendPath(PATH_CONNECTORS)
                    .appendPath(connectorId)
                    .build();
        }

        /**
         * For stations/S1/connectors/3 the segments are stations, S1, connectors and 3. So index 1
         * gives S1, and getConnectorKey's index 3 gives 3. A URI with fewer segments makes get
         * throw IndexOutOfBoundsException.
         */
        public static String getStationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getConnectorKey(Uri uri){
            return uri.getPathSegments().get(3);
        }

        /**
         * Joins the two parts with no separator, so P1 and 7 give P17.
         */
        public static String generateStationId(String providerEvseId, String stationEvseKey){
            return providerEvseId+stationEvseKey;
        }
    }

    public static class Connectors implements ConnectorsColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONNECTORS).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.occapp.connector";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.occapp.connector";

        public static final String STATION_ID = "station_id";
        public static final String CONNECTOR_EVSEID = "connector_evseid";

        /**
         * Sorts connectors by their integer key, ascending.
         */
        public static final String DEFAULT_SORT = CONNECTOR_KEY+" ASC";

        /**
         * These values are the ConnectorStatus constant names, so renaming a constant changes
         * these strings too.
         */
        public static final String CONNECTOR_STATUS_CHARGING = ConnectorStatus.CHARGING.name();
        public static final String CONNECTOR_STATUS_NOCHARGE = ConnectorStatus.NOCHARGE.name();
        public static final String CONNECTOR_STATUS_RESERVED = ConnectorStatus.RESERVED.name();

        public static Uri buildConnectorUri(String connectorId) {
            return CONTENT_URI.buildUpon().appendPath(connectorId).build();
        }

        /**
         * Builds connectors/stations/{stationId}/between/{first}/{last}, so the getters below read
         * the station id at index 2 and the bounds at indexes 4 and 5. For S1, 1 and 4 the URI
         * ends in connectors/stations/S1/between/1/4.
         */
        public static Uri buildConnectorsBetweenUri(String stationId, int firstConnectorKey, int lastConnectorKey) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_STATIONS)
                    .appendPath(stationId)
                    .appendPath(PATH_BETWEEN)
                    .appendPath(Integer.toString(firstConnectorKey))
                    .appendPath(Integer.toString(lastConnectorKey))
                    .build();
        }

        /**
         * Same shape with distinct appended at index 6, which leaves the getter indexes for the
         * station id and the bounds unchanged.
         */
        public static Uri buildConnectorsBetweenDistinctUri(String stationId, int firstConnectorKey, int lastConnectorKey) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_STATIONS)
                    .appendPath(stationId)
                    .appendPath(PATH_BETWEEN)
                    .appendPath(Integer.toString(firstConnectorKey))
                    .appendPath(Integer.toString(lastConnectorKey))
                    .appendPath(PATH_DISTINCT)
                    .build();
        }

        /**
         * Index 1 is the id in connectors/{connectorId}, as built by buildConnectorUri.
         */
        public static String getConnectorId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getStationId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getFirstConnectorKey(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        public static String getLastConnectorKey(Uri uri) {
            return uri.getPathSegments().get(5);
        }

        /**
         * Appends the key's decimal text to the station id with no separator, so S1 and 3 give
         * S13.
         */
        public static String generateConnectorId(String stationId, int connectorKey){
            return stationId+connectorKey;
        }
    }

    public static class Locations implements LocationsColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCATIONS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.occapp.location";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.occapp.location";
    }

    public static class Addresses implements AddressesColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ADDRESSES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.occapp.address";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.occapp.address";

        public static Uri buildAddressUri(String addressId) {
            return CONTENT_URI.buildUpon().appendPath(addressId).build();
        }

        /**
         * Reads index 1 of addresses/{addressId}, as built by buildAddressUri.
         */
        public static String getAddressId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public  static class Providers implements  ProvidersColumns, BaseColumns{

        public  static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PROVIDERS).build();
        public  static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.occapp.provider";
        public  static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.occapp.provider";

        public static Uri buildProviderUri(String providerId) {
            return CONTENT_URI.buildUpon().appendPath(providerId).build();
        }

        /**
         * Reads index 1 of providers/{providerId}.
         */
        public static String getProviderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * The EVSE id comes first and the country code second, so country AT and EVSE id X give
         * XAT.
         */
        public static String generateProviderId(String providerCoutryCode, String providerEvseId){
            return providerEvseId+providerCoutryCode;
        }
    }

}
