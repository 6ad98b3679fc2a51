/*
 * Converts a charging-station search response from JSON into SoapChargingStation objects, filling
 * in each station's address, provider, location, flags, update time and connectors.
 * translateJsonResponseToSoapChargingStations walks the "results" array and passes each entry to
 * translateJsonChargingStationToSoapChargingStation. That method reads the fields one by one and
 * fills optional ones with constants or values from the OCCMobilityServiceProvider singleton.
 * Connector plug types come from getPlugType and getNormalizedConnectorType, which look up the
 * backend's connector standards in the plug type config map the caller supplies. The class keeps
 * no state beyond the DEFAULT_PLUG_TYPE constant.
 */
package com.renriza.at.occapp.framework.io.connectors;

import android.text.TextUtils;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorChargeModesData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectors;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationLocation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapAddress;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates charging stations from JSON format to SoapChargingStation object format.
 */
public class ChargingStationsTranslator {

    // fallback plug type when no plug type config matches
    private static final String DEFAULT_PLUG_TYPE = "UNKNOWN";

    /**
     * Stations come out in the order of the "results" array. A missing "results" key, or any entry
     * that fails to translate, throws JSONException, so the whole list is lost and not just that
     * entry.
     */
    public List<SoapChargingStation> translateJsonResponseToSoapChargingStations(JSONObject root, Map<String, PlugTypeConfig> plugTypeConfigs) throws JSONException {
        List<SoapChargingStation> chargingStationList = new ArrayList<>();
        JSONArray jsonArray = root.getJSONArray("results");

        for (int count = 0; count < jsonArray.length(); count++) {
            JSONObject jsonChargingStation = jsonArray.getJSONObject(count);
            SoapChargingStation chargingStation = translateJsonChargingStationToSoapChargingStation(jsonChargingStation, plugTypeConfigs);
            chargingStationList.add(chargingStation);
        }

        return chargingStationList;
    }

    /**
     * Fields read with get* and no has() check are required and throw JSONException when absent:
     * chargePointCoordinates.lat/lon, address.country.codeAlpha3, address.city, address.address,
     * location, hubjectCompatible, source and isprivate. Every connector also needs evseId,
     * status, connectorTypes and connectorMaxCapacity.
     */
    public SoapChargingStation translateJsonChargingStationToSoapChargingStation(JSONObject jsonChargingStation, Map<String, PlugTypeConfig> plugTypeConfigs) throws JSONException {
        SoapChargingStation soapChargingStation = new SoapChargingStation();
        SoapAddress soapAddress = new SoapAddress();
        SoapChargingStationProvider soapStationProvider = new SoapChargingStationProvider();
        ChargingStationLocation stationLocation = new ChargingStationLocation();
        ChargingStationConnectors chargingStationConnectors = new ChargingStationConnectors();

        // Set first because the location name fallback further down is built from the station key.
        if (jsonChargingStation.has("stationKey")) {
            soapChargingStation.setStationKey(jsonChargingStation.getString("stationKey"));
        }

        if (jsonChargingStation.has("evseId")) {
            soapChargingStation.setEvseId(jsonChargingStation.getString("evseId"));
        }

        if (jsonChargingStation.has("status")) {
            soapChargingStation.setStatus(jsonChargingStation.getString("status"));
        }

        JSONObject chargePointCoordinates = jsonChargingStation.getJSONObject("chargePointCoordinates");
        soapChargingStation.setLatitude(chargePointCoordinates.getDouble("lat"));
        soapChargingStation.setLongitude(chargePointCoordinates.getDouble("lon"));

        JSONObject jsonAddress = jsonChargingStation.getJSONObject("address");
        // Set the soap Address
        JSONObject jsonCountry = jsonAddress.getJSONObject("country");
        soapAddress.setCountryCode(jsonCountry.getString("codeAlpha3"));
        soapAddress.setCity(jsonAddress.getString("city"));
        if (jsonAddress.has("houseNumber")) {
            Object houseNumber = jsonAddress.get("houseNumber");
            // A JSON null house number reads back as the text "null" and is dropped. Any other
            // value is appended after a space, e.g. address "Main Street" with houseNumber 12
            // gives "Main Street 12".
            soapAddress.setStreet(jsonAddress.getString("address")+ ((houseNumber!=null && !houseNumber.toString().equals("null")) ? " "+houseNumber : ""));
        } else {
            soapAddress.setStreet(jsonAddress.getString("address"));
        }

        if(jsonAddress.has("postcode")) {
            soapAddress.setZipCode(jsonAddress.getString("postcode"));
        }else {
            soapAddress.setZipCode("");
        }
        soapChargingStation.setAddress(soapAddress);

        // Set the soap Station Provider
        // operatorName, operatorId
        if(jsonCountry.has("codeAlpha2")){
            soapStationProvider.setCountryCode(jsonCountry.getString("codeAlpha2"));
        }else if(jsonCountry.has("codeAlpha3")) {
            soapStationProvider.setCountryCode(jsonCountry.getString("codeAlpha3"));
        }else{
            soapStationProvider.setCountryCode(OCCMobilityServiceProvider.getInstance().getCountryCode());
        }

        if(jsonChargingStation.has("operatorName")) {
            soapStationProvider.setName(jsonChargingStation.getString("operatorName"));
        } else {
            soapStationProvider.setName(OCCMobilityServiceProvider.getInstance().getName());
        }

        // The same operatorEvseId is stored twice, as the provider id and as the station's
        // operatorEvseId. Both fall back to the singleton's operator id.
        if(jsonChargingStation.has("operatorEvseId")) {
            String operatorId = jsonChargingStation.getString("operatorEvseId");
            soapStationProvider.setId(operatorId);
            soapChargingStation.setOperatorEvseId(operatorId);
        }else {
            soapStationProvider.setId(OCCMobilityServiceProvider.getInstance().getOperatorId());
            soapChargingStation.setOperatorEvseId(OCCMobilityServiceProvider.getInstance().getOperatorId());
        }

        soapChargingStation.setChargingStationProvider(soapStationProvider);

        // Set the soap Charging Station Location
        JSONObject jsonChargingStationLocation = jsonChargingStation.getJSONObject("location");
        if(jsonChargingStationLocation.has("name")) {
            // getString turns a JSON null into the text "null", so that text, in any letter case,
            // is treated like an empty name. For example, stationKey "S1" then gives the name
            // "Station ID: S1".
            if(TextUtils.isEmpty(jsonChargingStationLocation.getString("name")) || jsonChargingStationLocation.getString("name").equalsIgnoreCase("null")) {
                stationLocation.setName("Station ID: " + soapChargingStation.getStationKey());
            }else {
                stationLocation.setName(jsonChargingStationLocation.getString("name"));
            }
        }else {
            stationLocation.setName("Station ID: " + soapChargingStation.getStationKey());
        }

        if(jsonChargingStationLocation.has("info")) {
            stationLocation.setInfo(jsonChargingStationLocation.getString("info"));
        }else {
            stationLocation.setInfo("");
        }
        soapChargingStation.setChargingStationLocation(stationLocation);

        // The response carries no protocol, so it is always set to "N/A".
        soapChargingStation.setProtocol("N/A");
        if(jsonChargingStation.has("visible")) {
            // Boolean.valueOf yields true only for the text "true" in any letter case. A JSON true
            // or "TRUE" gives true; anything else, including "yes" or "1", gives false. Defaults
            // differ per flag: visible, mobileStartEnabled and mobileStopEnabled default to true,
            // reservable to false.
            soapChargingStation.setVisible(Boolean.valueOf(jsonChargingStation.getString("visible")));
        }else {
            soapChargingStation.setVisible(true);
        }
        // Unlike the neighbouring flags, hubjectCompatible, source and isprivate have no has()
        // check and are required.
        soapChargingStation.setToHubject(Boolean.valueOf(jsonChargingStation.getString("hubjectCompatible")));
        soapChargingStation.setSource(jsonChargingStation.getString("source"));

        if(jsonChargingStation.has("hourPriceInCent")) {
            soapChargingStation.setHourPriceInCent(jsonChargingStation.getString("hourPriceInCent"));
        }else {
            soapChargingStation.setHourPriceInCent("");
        }
        soapChargingStation.setPrivate(Boolean.valueOf(jsonChargingStation.getString("isprivate")));


        if(jsonChargingStation.has("reservable")) {
            soapChargingStation.setReservable(Boolean.valueOf(jsonChargingStation.getString("reservable")));
        }else {
            soapChargingStation.setReservable(false);
        }

        if(jsonChargingStation.has("mobileStartEnabled")) {
            soapChargingStation.setMobileStartEnabled(Boolean.valueOf(jsonChargingStation.getString("mobileStartEnabled")));
        }else {
            soapChargingStation.setMobileStartEnabled(true);
        }

        if(jsonChargingStation.has("mobileStopEnabled")) {
            soapChargingStation.setMobileStopEnabled(Boolean.valueOf(jsonChargingStation.getString("mobileStopEnabled")));
        }else {
            soapChargingStation.setMobileStopEnabled(true);
        }

        // Taken once, so a missing and an unparsable latestDataUpdate both fall back to the same
        // current time in whole seconds.
        int currentUnixTimestampInSec = (int) (System.currentTimeMillis()/1000);
        if(jsonChargingStation.has("latestDataUpdate")) {
            String dateOfDataUpdate = jsonChargingStation.getString("latestDataUpdate");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // the trailing 'Z' marks the timestamp as UTC
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // For example "1970-01-01T00:01:40Z" parses to 100000 ms and is stored as 100
                // seconds. Text that does not fit the pattern lands in the catch and falls back to
                // the current time.
                Date date = formatter.parse(dateOfDataUpdate);
                long unixtimeInMillisec = date.getTime();
                int unixtimeInSec = (int) (unixtimeInMillisec / 1000);
                soapChargingStation.setLatestDataUpdate(unixtimeInSec);
            } catch (ParseException e) {
                soapChargingStation.setLatestDataUpdate(currentUnixTimestampInSec);
            }
        }else {
            soapChargingStation.setLatestDataUpdate(currentUnixTimestampInSec);
        }

        //csoName
        if(jsonChargingStation.has("csoName")) {
            soapChargingStation.setCsoName(jsonChargingStation.getString("csoName"));
        }
        // Connectors array
        List<ChargingStationConnectorData> chargingStationConnectorDataList = new ArrayList<>();
        // Without a "connectors" key, the connector list is never set on the station.
        if(jsonChargingStation.has("connectors")) {
            JSONArray connectorsArray = jsonChargingStation.getJSONArray("connectors");
            for (int i=0; i<connectorsArray.length(); i++) {
                ChargingStationConnectorData chargingStationConnectorData = new ChargingStationConnectorData();
                ArrayList<ChargingStationConnectorChargeModesData> listOfChargeModes = new ArrayList<>();
                ChargingStationConnectorChargeModesData chargeMode = new ChargingStationConnectorChargeModesData();
                JSONObject currentConnector = connectorsArray.getJSONObject(i);
                chargingStationConnectorData.setEvseId(currentConnector.getString("evseId"));
                ArrayList<Integer> connectorKeys = new ArrayList<>();
                // get all currently used connector keys
                for (ChargingStationConnectorData existingConnector : chargingStationConnectorDataList){
                    connectorKeys.add(existingConnector.getConnectorKey());
                }
                // if there is no (given) connector key number, set the number to amount of already handled connectors+1
                int conKey = currentConnector.has("connectorKey")
                        ? currentConnector.getInt("connectorKey")
                        : chargingStationConnectorDataList.size() + 1;
                // if the connector key is already in use, increment max count of used connector keys
                if (connectorKeys.contains(conKey)) {
                    // connectorKeys cannot be empty here, since it just contained conKey. Example
                    // with keys given as 1, 1 and none: the first stays 1, the second collides and
                    // becomes max 1 + 1 = 2, the third defaults to size + 1 = 3. With 5 then none,
                    // the second defaults to size + 1 = 2.
                    conKey = Collections.max(connectorKeys) + 1;
                }
                chargingStationConnectorData.setConnectorKey(conKey);
                chargingStationConnectorData.setStatus(currentConnector.getString("status"));
                // An empty connectorTypes array gives UNKNOWN. Only the first entry is checked for
                // "standard", so if it lacks one the connector is UNKNOWN even when later entries
                // have a standard.
                if (currentConnector.getJSONArray("connectorTypes").length() > 0) {
                    JSONArray connectorTypes = currentConnector.getJSONArray("connectorTypes");
                    JSONObject connectorType = connectorTypes.getJSONObject(0);
                    // the first connector type decides whether a standard is given
                    if (connectorType.has("standard") && connectorTypes.length() > 0) {
                        chargingStationConnectorData.setPlugType(getPlugType(plugTypeConfigs, connectorTypes));
                    } else {
                        chargingStationConnectorData.setPlugType(DEFAULT_PLUG_TYPE);
                    }
                } else {
                    chargingStationConnectorData.setPlugType(DEFAULT_PLUG_TYPE);
                }

                // a single default charge mode carrying the connector's max capacity
                chargeMode.setMaxPower(currentConnector.getDouble("connectorMaxCapacity"));
                chargeMode.setIsDefault(true);
                listOfChargeModes.add(chargeMode);
                chargingStationConnectorData.setChargeModes(listOfChargeModes);
                // Added only after its key is set, so the next connector's collision check sees
                // this key.
                chargingStationConnectorDataList.add(chargingStationConnectorData);
            }

            chargingStationConnectors.setConnectors(chargingStationConnectorDataList);
            soapChargingStation.setChargingStationConnectors(chargingStationConnectors);
        }
        return soapChargingStation;
    }

    /**
     * Maps all connector types from the response to their configured plug types, sorts them and joins them with "_".
     * If the config contains that combined key, it is returned; otherwise the mapped value of the first connector type
     * is returned.
     *
     * @param plugTypeConfigs the config of plugTypes
     * @param connectorTypes field from the json response, containing all connector types on a charger
     * @return the combined plug type if configured, else the normalized value of the first connector type.
     */
    private String getPlugType(Map<String, PlugTypeConfig> plugTypeConfigs, JSONArray connectorTypes) throws JSONException {
        // if we find a config entry, that contains all the connector types we got, we return it
        List<String> mappedConnectorTypes = new ArrayList<>(connectorTypes.length());
        // Entries without a "standard" are skipped. A standard with no backend mapping still
        // contributes "UNKNOWN" to the combined key.
        for (int y = 0; y < connectorTypes.length(); y++) {
            JSONObject connectorType = connectorTypes.getJSONObject(y);
            if (connectorType.has("standard")) {
                mappedConnectorTypes.add(getNormalizedConnectorType(plugTypeConfigs, connectorType.getString("standard")));
            }
        }
        // Sorting makes the key independent of response order: standards mapping to "B" then "A"
        // give "A_B", the same as "A" then "B".
        Collections.sort(mappedConnectorTypes);
        String plugType = TextUtils.join("_", mappedConnectorTypes);
        PlugTypeConfig plugTypeConfig = plugTypeConfigs.get(plugType);
        // The fallback maps only the first entry's standard. The caller reaches this method only
        // when that first entry has one.
        if (plugTypeConfig == null) {
            // if there is no matching combo connector, just return the first value
            return getNormalizedConnectorType(plugTypeConfigs, connectorTypes.getJSONObject(0).getString("standard"));
        } else {
            return plugType;
        }
    }

    /**
     * Returns the key of the first config entry, in the map's iteration order, whose backend
     * mappings contain the standard ignoring case. When several keys list the same mapping, that
     * order decides the result. No match gives DEFAULT_PLUG_TYPE.
     */
    private String getNormalizedConnectorType(Map<String, PlugTypeConfig> plugTypeConfigs, String connectorType) {
        for (Map.Entry<String, PlugTypeConfig> plugTypeConfig : plugTypeConfigs.entrySet()) {
            for (String backendMapping : plugTypeConfig.getValue().getBackendMapping()) {
                if (backendMapping.equalsIgnoreCase(connectorType)) {
                    return plugTypeConfig.getKey();
                }
            }
        }
        return DEFAULT_PLUG_TYPE;
    }
}
