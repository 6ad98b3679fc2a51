/*
 * Loads charging stations from two remote sources, the SOAP info service and the EVSE POI REST
 * service, and writes them into the local database through ChargingStationDatasource. After a
 * write it notifies observers of six content URIs. It also resolves and stores the charging
 * service URI for a station provider, and recomputes every stored station's distance to the user
 * in one batch. The private fetch methods only talk to the network and return SoapChargingStation
 * lists, while the public methods open and close the datasource around each write. XML parse
 * errors become RuntimeException and IOExceptions become ConnectionException.
 */
package com.renriza.at.occapp.framework.domain.services;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.ChargingStationsTranslator;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.EVSEPOIServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model.FilterParameters;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model.RestFilter;
import com.renriza.at.occapp.framework.io.connectors.evsepoiservice.model.SortProperty;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.MobileAppInfoServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;
import com.renriza.at.occapp.framework.io.translators.soap.ChargingStationProviderTranslator;
import com.renriza.at.occapp.framework.io.translators.soap.ChargingStationsFilterTranslator;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChargingStationService {
    private static final String LOG_TAG = "StationsUpdate";
    /**
     * Provider label for the Location built from stored coordinates in updateDistances; distanceTo
     * uses only the coordinates, not this name.
     */
    private static final String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";


    /**
     * Column list and matching indexes for the updateDistances query. The indexes are positions in
     * PROJECTION, so reordering the columns means changing the constants too.
     */
    private interface StationsQuery {
        String[] PROJECTION = {
                "station_id",
                "station_latitude",
                "station_longitude"
        };

        int STATION_ID = 0;
        int STATION_LATITUDE = 1;
        int STATION_LONGITUDE = 2;
    }

    /**
     * Returns the provider-to-URL map from the info service. Parse errors become RuntimeException,
     * while IOException and InvalidSessionException reach the caller.
     */
    private static HashMap<SoapChargingStationProvider, String> fetchProviders(Context context, Uri uri)
            throws IOException, InvalidSessionException   {
        try {
            MobileAppInfoServiceConnector connector = new MobileAppInfoServiceConnector(uri);
            return connector.getAllChargingServiceUrls(context).getGetAllChargingServiceUrls().getUrlMap().getProviderToUrlMap();
        } catch (XmlPullParserException ex) {
            throw new RuntimeException("Error occurred while fetching providers", ex);
        }
    }

    /**
     * Asks the info service for one provider's charging service URL, converting the domain
     * provider to its SOAP form first.
     */
    private static String fetchChargingServiceUrl(Context context,
            Uri appInfoServiceUri, ChargingStationProvider stationProvider)
            throws IOException, InvalidSessionException {

         try {
            MobileAppInfoServiceConnector connector = new MobileAppInfoServiceConnector(appInfoServiceUri);

            return connector.getChargingServiceUrl(context, ChargingStationProviderTranslator.toSoapChargingStationProvider(stationProvider)).getChargingServiceUrl();
        } catch (XmlPullParserException ex) {
            throw new RuntimeException("Error occurred while fetching charging service URL", ex);
        }
    }

    /**
     * Queries the info service with a filter built from location and radius and a null first
     * argument. It then removes invisible stations in place and returns that same list.
     */
    private static List<SoapChargingStation> fetchOCCNativeStations(Context context, Uri uri, Location location, int radius)
            throws IOException, InvalidSessionException {

        try {
            MobileAppInfoServiceConnector connector = new MobileAppInfoServiceConnector(uri);

            List<SoapChargingStation> stations = connector.getChargingStations(context,
                    ChargingStationsFilterTranslator.toSoapFilter(null, location, radius)
            ).getChargingStations().getChargingStations();

            // Drop stations that are not visible
            Iterator<SoapChargingStation> stationsIter = stations.listIterator();
            // Removal goes through the iterator so the list can be changed while walking it;
            // calling remove on the list inside a for-each loop would throw
            // ConcurrentModificationException.
            while(stationsIter.hasNext()) {
                SoapChargingStation soapChargingStation = stationsIter.next();
                if (!soapChargingStation.isVisible()) {
                  stationsIter.remove();
                }
            }

            return stations;

        } catch (XmlPullParserException ex) {
            throw new RuntimeException("Error occurred while fetching stations", ex);
        }
    }

    /**
     * Builds one of two REST filters. With a location, the filter carries radius, coordinates and
     * updateTime, and results are sorted by geo_distance. Without one, an empty-text filter is
     * sorted by stationKey and updateTime is not used. Both filters pass the same trailing
     * arguments 5000 and 0. JSONException and IOException reach the caller.
     */
    private static List<SoapChargingStation> fetchEVSEPOIStations(Uri uri, Location location, int radius, int updateTime)
            throws IOException, JSONException {

        EVSEPOIServiceConnector connector = new EVSEPOIServiceConnector(uri);

        RestFilter restFilter;

        FilterParameters restFilterParameters;
        if (location != null) {
            // The coordinates are narrowed from double to float for FilterParameters, which keeps
            // only about seven significant digits; for example, 48.2081743 is sent as roughly
            // 48.20817.
            restFilterParameters = new FilterParameters(radius, (float) location.getLatitude(), (float) location.getLongitude(), true, updateTime);

            SortProperty sortProperty = new SortProperty("propertyName", "geo_distance", true);
            List<SortProperty> sortOptions = new ArrayList<>();
            sortOptions.add(sortProperty);

            restFilter = new RestFilter(restFilterParameters, sortOptions, 5000, 0);

        } else {
            restFilterParameters = new FilterParameters("", true);

            SortProperty sortProperty = new SortProperty("propertyName", "stationKey", true);
            List<SortProperty> sortOptions = new ArrayList<>();
            sortOptions.add(sortProperty);

            restFilter = new RestFilter(restFilterParameters, sortOptions, 5000, 0);

        }

        JSONObject response = connector.getChargingStations(restFilter);

        ChargingStationsTranslator translator = new ChargingStationsTranslator();
        // The translation uses the OCC singleton's plug type configuration, whichever mobility
        // service provider the caller passed in.
        return translator.translateJsonResponseToSoapChargingStations(response, OCCMobilityServiceProvider.getInstance().getPlugTypeConfig());
    }

    /**
     * Fetches one station by id for the given provider from the info service; parse errors become
     * RuntimeException.
     */
    private static SoapChargingStation fetchOCCStation(Context context, Uri uri, String stationId,
            ChargingStationProvider stationProvider)
            throws IOException, InvalidSessionException {
        try {
            MobileAppInfoServiceConnector connector = new MobileAppInfoServiceConnector(uri);

            return connector.getChargingStation(context,
                    stationId,
                    ChargingStationProviderTranslator.toSoapChargingStationProvider(stationProvider)
            ).getChargingStation();

        } catch (XmlPullParserException ex) {
            throw new RuntimeException("Error occurred while fetching station", ex);
        }
    }

    /**
     * First saves the provider row in its own open/close cycle, then fetches the native stations,
     * saves them under that provider and notifies observers. location must be non-null because it
     * is dereferenced for logging before any request is made.
     */
    public static void fetchAndStoreOCCStations(Context context, MobilityServiceProvider mobilityServiceProvider, Location location, int radius) {
        Uri appInfoServiceUri = mobilityServiceProvider.getAppInfoServiceUri();
        long startTime;

        try {
            Log.d(LOG_TAG, "Fetch EVSE POI stations (radius: " + radius + ", lat: " + location.getLatitude() + ", long: " + location.getLongitude() + ")");
            SoapChargingStationProvider stationProvider = new SoapChargingStationProvider(mobilityServiceProvider.getCountryCode(), mobilityServiceProvider.getName());

            ChargingStationDatasource stationDatasource = new ChargingStationDatasource(context);
            stationDatasource.open();
            // The provider's charging service URI and operator id are saved with it, so
            // getChargingServiceUri() must be non-null here or toString throws.
            stationDatasource.saveProvider(stationProvider.getCountryCode(), stationProvider.getName(),
                    mobilityServiceProvider.getChargingServiceUri().toString(), mobilityServiceProvider.getOperatorId());
            stationDatasource.close();

            startTime = System.currentTimeMillis();
            List<SoapChargingStation> stations = fetchOCCNativeStations(context, appInfoServiceUri, location, radius);
            Log.d(LOG_TAG, "Total elapsed time for fetchEVSEPOIStations in milliseconds: " + String.valueOf(System.currentTimeMillis() - startTime));
            Log.d(LOG_TAG, "Result of fetchEVSEPOIStations: " + stations.size() + " entries");

            startTime = System.currentTimeMillis();
            stationDatasource.open();
            // updateContentResolver runs after saveStations and before close, so observers are
            // notified only once the rows have been written.
            stationDatasource.saveStations(mobilityServiceProvider, stations, stationProvider);
            updateContentResolver(context);
            Log.d(LOG_TAG, "Total elapsed time for writing stations to DB in milliseconds: " + String.valueOf(System.currentTimeMillis() - startTime));
            stationDatasource.close();

        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while fetching stations", e);
        }
        catch (InvalidSessionException e) {
            // An invalid session is ignored here
        }
    }

    /**
     * Fetches stations from server and stores them into database.
     */
    public static int fetchAndStoreEVSEPOIStations(Context context, MobilityServiceProvider mobilityServiceProvider, Location userLocation, int radius, int latestDataUpdate)
            throws JSONException {

        // Returns the count reported by saveStations. latestDataUpdate is passed into the filter
        // and appears in the log only when it is positive, so 0 adds nothing to the message.
        // JSONException propagates unchanged, while IOException becomes ConnectionException.
        Uri evsepoiServiceUri = mobilityServiceProvider.getEvsePoiServiceSearchUri();
        long startTime;

        try {
            String message = "Fetch EVSE POI stations (radius: " + radius
                + ", lat: " + userLocation.getLatitude()
                + ", long: " + userLocation.getLongitude()
                + (latestDataUpdate > 0 ? ", latest data update: " + latestDataUpdate : "")
                + ")";
            Log.d(LOG_TAG, message);

            startTime = System.currentTimeMillis();
            List<SoapChargingStation> stations = fetchEVSEPOIStations(evsepoiServiceUri, userLocation, radius, latestDataUpdate);
            Log.d(LOG_TAG, "Total elapsed time for fetchEVSEPOIStations in milliseconds: " + String.valueOf(System.currentTimeMillis() - startTime));
            Log.d(LOG_TAG, "Result of fetchEVSEPOIStations: " + stations.size() + " entries");

            // Unlike the OCC path, no provider row is saved first; the stations are saved directly
            // with a SOAP provider built from country code and name.
            SoapChargingStationProvider stationProvider = new SoapChargingStationProvider(
                    mobilityServiceProvider.getCountryCode(),
                    mobilityServiceProvider.getName()
            );

            startTime = System.currentTimeMillis();
            ChargingStationDatasource stationDatasource = new ChargingStationDatasource(context);
            stationDatasource.open();
            int numberOfStations = stationDatasource.saveStations(mobilityServiceProvider, stations, stationProvider);
            updateContentResolver(context);
            stationDatasource.close();
            Log.d(LOG_TAG, "Total elapsed time for writing stations to DB in milliseconds: " + String.valueOf(System.currentTimeMillis() - startTime));

            return numberOfStations;

        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while fetching stations", e);
        }
    }

    /**
     * Notifies all six content URIs with no specific observer, so anything registered on
     * providers, addresses, locations, stations, stations with connectors or connectors is told
     * the data changed.
     */
    private static void updateContentResolver(Context context) {
        Uri[] uris = {ChargingContract.Providers.CONTENT_URI, ChargingContract.Addresses.CONTENT_URI, ChargingContract.Locations.CONTENT_URI,
                ChargingContract.Stations.CONTENT_URI, ChargingContract.Stations.CONTENT_URI_WITH_CONNECTORS, ChargingContract.Connectors.CONTENT_URI};

        for(Uri uri : uris) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * If the station provider matches the current provider by both name and country code, the
     * current charging service URI is reused without a network call; otherwise it is fetched from
     * the info service. An empty or null result returns null and stores nothing. A non-empty
     * result is saved with a null operator id and returned parsed.
     */
    public static Uri fetchAndStoreChargingServiceUri(Context context, MobilityServiceProvider provider, ChargingStationProvider stationProvider)
        throws InvalidSessionException {

        try {
            String fetchedChargingServiceUri;
            // equals is called on the station provider's name and country code, so both must be
            // non-null.
            if (stationProvider.getName().equals(provider.getName())
                    && stationProvider.getCountryCode().equals(provider.getCountryCode())) {
                // Choose provider that matches currently used provider
                fetchedChargingServiceUri = provider.getChargingServiceUri().toString();
            } else {
                // Fetch charging service URL for the selected stationProvider
                fetchedChargingServiceUri = fetchChargingServiceUrl(context, provider.getAppInfoServiceUri(), stationProvider);
            }

            if (TextUtils.isEmpty(fetchedChargingServiceUri)) {
                return null;
            }

            final ChargingStationDatasource datasource = new ChargingStationDatasource(context);
            datasource.open();

            datasource.saveProvider(
                    stationProvider.getCountryCode(),
                    stationProvider.getName(),
                    fetchedChargingServiceUri,
                    null);

            datasource.close();

            return Uri.parse(fetchedChargingServiceUri);

        } catch (IOException e) {
            throw new ConnectionException("Connection error occurred while fetching provider", e);
        }
    }

    /**
     * Reads the id and coordinates of every stored station, computes each distance to userLocation
     * and writes all the distances back in a single applyBatch call.
     */
    public static void updateDistances(Context context, Location userLocation) {
        // update distances of stations
        Log.d(LOG_TAG, "Updating distances");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ChargingContract.Stations.CONTENT_URI,
                    StationsQuery.PROJECTION,
                    null, null, null
            );

            // A missing or empty cursor leaves the table untouched; moveToFirst is needed because
            // a freshly queried cursor sits before the first row.
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // One Location object is reused for every row, with its coordinates overwritten on
                // each pass instead of allocating one per station.
                Location stationLocation = new Location(CONSTRUCTED_LOCATION_PROVIDER);
                int distance;
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    String stationId = cursor.getString(StationsQuery.STATION_ID);
                    double stationLatitude = cursor.getDouble(StationsQuery.STATION_LATITUDE);
                    double stationLongitude = cursor.getDouble(StationsQuery.STATION_LONGITUDE);

                    stationLocation.setLatitude(stationLatitude);
                    stationLocation.setLongitude(stationLongitude);

                    // distanceTo gives metres as a float, and Math.round turns that into an int;
                    // for example, 1234.6 becomes 1235.
                    distance = Math.round(userLocation.distanceTo(stationLocation));

                    operations.add(ContentProviderOperation.newUpdate(ChargingContract.Stations.buildStationUri(stationId))
                            .withValue("station_distance", distance)
                            .build());

                    cursor.moveToNext();
                }
                if(!operations.isEmpty()) {
                    // All updates go to the contract's authority in one call rather than one
                    // update per station; a failure surfaces as RemoteException or
                    // OperationApplicationException.
                    context.getContentResolver().applyBatch(ChargingContract.CONTENT_AUTHORITY, operations);
                }

            }
        } catch (RemoteException e) {
            throw new RuntimeException("Problem applying batch operation while updating stations", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Problem applying batch operation while updating stations", e);
        } finally {
            // The cursor is closed on both the normal path and the exception paths.
            if(cursor != null) cursor.close();
        }
    }
}
