package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice;

import android.content.Context;
import android.net.Uri;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.SoapServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorChargeModesData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectors;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationLocation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationOwner;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.GetAllChargingServiceUrlsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.GetChargingServiceUrlResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.GetChargingStationResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.GetChargingStationsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.GetVehicleDataResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ServiceUrlMap;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapAddress;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapEntry;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapFilter;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapUrlMap;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.VehicleData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mobile App Info Service - SOAP Service connector class
 */
public class MobileAppInfoServiceConnector extends SoapServiceConnector {

    private Uri mServiceUri;

    private static final String MOBILE_APP_INFO_SERVICE_NAMESPACE = "http://mobile.example/";
    private static final String GET_CHARGING_STATION = "getChargingStation";
    private static final String GET_CHARGING_STATIONS = "getChargingStationsV2";
    private static final String GET_VEHICLE_DATA = "getVehicleData";
    private static final String GET_ALL_CHARGING_SERVICE_URLS = "getAllChargingServiceUrls";
    private static final String GET_CHARGING_SERVICE_URL = "getChargingServiceUrl";

    /**
     * Constructor
     *
     * @param serviceUri - mobile app info service base uri
     */
    public MobileAppInfoServiceConnector(Uri serviceUri) {
        mServiceUri = serviceUri;
    }

    /**
     * SOAP call: GetChargingStation
     *
     * @param context       - the android context
     * @param stationKey    - the station Key of the evse service
     * @param serviceSource - the data service source
     * @return GetChargingStationResponse object containing a SoapChargingStation object
     * @throws IOException              - if any I/O operation fails
     * @throws XmlPullParserException   - if any parsing fails
     * @throws InvalidSessionException  - if session is invalid
     */
    public GetChargingStationResponse getChargingStation(Context context, String stationKey, SoapChargingStationProvider serviceSource)
            throws IOException, XmlPullParserException, InvalidSessionException {
        // create a SoapObject to hold the request
        SoapObject soapRequest = new SoapObject(MOBILE_APP_INFO_SERVICE_NAMESPACE, GET_CHARGING_STATION);
        // the parameters
        soapRequest.addProperty("stationKey", stationKey);
        soapRequest.addProperty("provider", serviceSource);

        Map<String, Class<?>> mapping = new HashMap<String, Class<?>>();
        mapping.put("getChargingStationResponse", GetChargingStationResponse.class);
        mapping.put("chargingStation", SoapChargingStation.class);
        mapping.put("address", SoapAddress.class);
        mapping.put("provider", SoapChargingStationProvider.class);
        mapping.put("owner", ChargingStationOwner.class);
        mapping.put("location", ChargingStationLocation.class);
        mapping.put("connectors", ChargingStationConnectors.class);
        mapping.put("connector", ChargingStationConnectorData.class);

        // make the soap call
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (GetChargingStationResponse) callSoapOperationThroughHttps(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null, null);
        } else {
            return (GetChargingStationResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null);
        }
    }

    /**
     * SOAP call - GetChargingStationsV2
     *
     * @param filter  - a SoapFilter to filter the request
     * @param context - the android context
     * @return GetChargingStationsResponse object containing a list of SoapChargingStation objects
     * @throws IOException              - if any I/O operation fails
     * @throws XmlPullParserException   - if any parsing fails
     * @throws InvalidSessionException  - if session is invalid
     */
    public GetChargingStationsResponse getChargingStations(Context context, SoapFilter filter)
            throws IOException, XmlPullParserException, InvalidSessionException {
        // create a SoapObject to hold the request
        SoapObject soapRequest = new SoapObject(MOBILE_APP_INFO_SERVICE_NAMESPACE, GET_CHARGING_STATIONS);
        soapRequest.addProperty("filter", filter);

        Map<String, Class<?>> mapping = new HashMap<String, Class<?>>();
        mapping.put("getChargingStationsV2Response", GetChargingStationsResponse.class);
        mapping.put("chargingStationsV2", ChargingStationsResponse.class);
        mapping.put("chargingStationV2", SoapChargingStation.class);
        mapping.put("address", SoapAddress.class);
        mapping.put("provider", SoapChargingStationProvider.class);
        mapping.put("owner", ChargingStationOwner.class);
        mapping.put("location", ChargingStationLocation.class);
        mapping.put("connectorsV2", ChargingStationConnectors.class);
        mapping.put("connectorV2", ChargingStationConnectorData.class);
        mapping.put("chargeModes", ChargingStationConnectorChargeModesData.class);

        // make the soap call
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (GetChargingStationsResponse) callSoapOperationThroughHttps(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null, null);
        } else {
            return (GetChargingStationsResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null);
        }
    }

    /**
     * SOAP call: GetVehicleData
     *
     * @param context         - the android context
     * @return GetVehicleDataResponse - which contains the vehicle data
     * @throws IOException             - if any I/O operation fails
     * @throws XmlPullParserException  - if any parsing fails
     * @throws InvalidSessionException - if session is invalid
     */
    public GetVehicleDataResponse getVehicleData(Context context)
            throws IOException, XmlPullParserException, InvalidSessionException {
        // create a SoapObject to hold the request
        SoapObject soapRequest = new SoapObject(MOBILE_APP_INFO_SERVICE_NAMESPACE, GET_VEHICLE_DATA);

        Map<String, Class<?>> mapping = new HashMap<String, Class<?>>();
        mapping.put("getVehicleDataResponse", GetVehicleDataResponse.class);
        mapping.put("vehicleData", VehicleData.class);

        // make the soap call
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (GetVehicleDataResponse) callSoapOperationThroughHttps(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null, null);
        } else {
            return (GetVehicleDataResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null);
        }
    }

    /**
     * SOAP call: GetAllChargingServiceUrls
     *
     * @param context - the android context
     * @return GetAllChargingServiceUrlsResponse object containing a ServiceUrlMap object
     * @throws IOException            - if any I/O operation fails
     * @throws XmlPullParserException - if any parsing fails
     * @throws InvalidSessionException - if session is invalid
     */
    public GetAllChargingServiceUrlsResponse getAllChargingServiceUrls(Context context)
            throws IOException, XmlPullParserException, InvalidSessionException {
        // create a SoapObject to hold the request
        SoapObject soapRequest = new SoapObject(MOBILE_APP_INFO_SERVICE_NAMESPACE, GET_ALL_CHARGING_SERVICE_URLS);

        Map<String, Class<?>> mapping = new HashMap<String, Class<?>>();
        mapping.put("getAllChargingServiceUrlsResponse", GetAllChargingServiceUrlsResponse.class);
        mapping.put("getAllChargingServiceUrls", ServiceUrlMap.class);
        mapping.put("urlMap", SoapUrlMap.class);
        mapping.put("entry", SoapEntry.class);
        mapping.put("key", SoapChargingStationProvider.class);
        mapping.put("provider", SoapChargingStationProvider.class);

        // make the soap call
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (GetAllChargingServiceUrlsResponse) callSoapOperationThroughHttps(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null, null);
        } else {
            return (GetAllChargingServiceUrlsResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null);
        }
    }

    /**
     * SOAP call: GetChargingServiceUrl
     *
     * @param source  - the charging provider used to filter the response
     * @param context - the android context
     * @return GetChargingServiceUrlResponse
     * @throws IOException            - if any I/O operation fails
     * @throws XmlPullParserException - if any parsing fails
     * @throws InvalidSessionException - if session is invalid
     */
    public GetChargingServiceUrlResponse getChargingServiceUrl(Context context, SoapChargingStationProvider source)
            throws IOException, XmlPullParserException, InvalidSessionException {
        // create a SoapObject to hold the request
        SoapObject soapRequest = new SoapObject(MOBILE_APP_INFO_SERVICE_NAMESPACE, GET_CHARGING_SERVICE_URL);
        soapRequest.addProperty("chargingstationprovider", source);

        Map<String, Class<?>> mapping = new HashMap<String, Class<?>>();
        mapping.put("getChargingServiceUrlResponse", GetChargingServiceUrlResponse.class);

        // make the soap call
        if (OCCMobilityServiceProvider.getInstance().usesCertificateValidation() &&
                !OCCMobilityServiceProvider.getInstance().getNoCertificateValidationList().contains(mServiceUri.getHost())) {
            return (GetChargingServiceUrlResponse) callSoapOperationThroughHttps(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null, null);
        } else {
            return (GetChargingServiceUrlResponse) callSoapOperationThroughHttpsWithNoServerCheck(context, soapRequest, null,
                    MOBILE_APP_INFO_SERVICE_NAMESPACE, false, mServiceUri, MOBILE_APP_INFO_SERVICE_NAMESPACE, mapping, null);
        }
    }

}
