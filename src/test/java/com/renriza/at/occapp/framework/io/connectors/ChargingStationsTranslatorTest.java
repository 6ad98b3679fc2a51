/*
 * Runs search results built as JSON through the charging stations translator with the provider's
 * plug-type configuration. It checks how each connector gets its plug type, status and key, and
 * which values a station gets when fields are given or left out. The static `station` builder is
 * also used by the datasource test, so its default members are shared by both.
 */
package com.renriza.at.occapp.framework.io.connectors;

import static org.junit.Assert.*;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The EVSE POI search result as the app reads it, with the shipped plug-type mapping. */
@RunWith(RobolectricTestRunner.class)
public class ChargingStationsTranslatorTest {

    /** A search result with the fields the service always sends, plus (or in place of them) the given JSON members. */
    public static JSONObject station(String key, String more) throws Exception {
        // Keys are unquoted and strings single-quoted, which the lenient JSON parser accepts. The
        // `more` text must start with a comma. The tests rely on a later member of the same name,
        // such as location or address, replacing the default one.
        return new JSONObject("{stationKey:'" + key + "', chargePointCoordinates:{lat:48.2, lon:16.37},"
                + " address:{country:{codeAlpha3:'AUT'}, city:'Wien', address:'Ring'}, location:{},"
                + " hubjectCompatible:'true', source:'HUBJECT', isprivate:'false'" + more + "}");
    }

    private static SoapChargingStation translate(JSONObject json) throws Exception {
        // Wraps the single station as the only element of a "results" array and returns the first
        // translated station.
        return new ChargingStationsTranslator().translateJsonResponseToSoapChargingStations(
                new JSONObject().put("results", new org.json.JSONArray().put(json)),
                OCCMobilityServiceProvider.getInstance().getPlugTypeConfig()).get(0);
    }

    /**
     * Worked key trace: E*1 keeps 1. E*2 repeats 1 and gets 1+1=2. E*3 has none and takes position
     * 3. E*4 keeps 7. E*5 and E*6 take positions 5 and 6. E*7 would take 7, which E*4 holds, so it
     * gets 7+1=8.
     */
    @Test
    public void plugTypesStatusesAndConnectorKeys() throws Exception {
        SoapChargingStation s = translate(station("K1", ", status:'AVAILABLE', connectors:["
                + "{evseId:'E*1', connectorKey:1, status:'AVAILABLE', connectorMaxCapacity:22, connectorTypes:[{standard:'iec_62196_t2'}]},"
                + "{evseId:'E*2', connectorKey:1, status:'OCCUPIED', connectorMaxCapacity:50, connectorTypes:[{standard:'IEC_62196_T2_COMBO'}, {standard:'CHADEMO'}]},"
                + "{evseId:'E*3', status:'OUT_OF_SERVICE', connectorMaxCapacity:43, connectorTypes:[{standard:'IEC_62196_T2'}, {standard:'IEC_62196_T2_COMBO'}]},"
                + "{evseId:'E*4', connectorKey:7, status:'RESERVED', connectorMaxCapacity:11, connectorTypes:[{standard:'IEC_60309_2_three_32'}]},"
                + "{evseId:'E*5', status:'UNKNOWN', connectorMaxCapacity:0, connectorTypes:[{standard:'NACS'}]},"
                + "{evseId:'E*6', status:'AVAILABLE', connectorMaxCapacity:0, connectorTypes:[]},"
                + "{evseId:'E*7', status:'AVAILABLE', connectorMaxCapacity:0, connectorTypes:[{power:'AC'}]}]"));
        // The station-level status is read from the station member, not derived from its
        // connectors.
        assertEquals("AVAILABLE", s.getStatus());
        List<ChargingStationConnectorData> c = s.getConnectors().getConnectors();
        // single standard (any case), a configured combination, an unconfigured one (first type), one of several mappings, unknown ones
        String[] plugs = {"TYP2", "CCS_CHADEMO", "TYP2", "DREHSTROM", "UNKNOWN", "UNKNOWN", "UNKNOWN"};
        String[] statuses = {"AVAILABLE", "OCCUPIED", "OUT_OF_SERVICE", "RESERVED", "UNKNOWN", "AVAILABLE", "AVAILABLE"};
        // a repeated key becomes the highest so far + 1, a missing one the connector's position
        // unless that is taken, then also the highest so far + 1
        int[] keys = {1, 2, 3, 7, 5, 6, 8};
        for (int i = 0; i < plugs.length; i++) {
            assertEquals("E*" + (i + 1), c.get(i).getEvseId());
            // The EVSE id is passed as the failure message, so a wrong plug names the connector
            // that failed.
            assertEquals(c.get(i).getEvseId(), plugs[i], c.get(i).getPlugType());
            assertEquals(statuses[i], c.get(i).getStatus());
            assertEquals(keys[i], c.get(i).getConnectorKey());
        }
    }

    @Test
    public void givenAndMissingFields() throws Exception {
        SoapChargingStation full = translate(station("K1", ", evseId:'AT*DST*E1', operatorName:'Donau Strom',"
                + " operatorEvseId:'DST', visible:'false', reservable:'true', mobileStartEnabled:'false', mobileStopEnabled:'false',"
                + " hourPriceInCent:'450', csoName:'DS', latestDataUpdate:'2024-01-02T03:04:05Z', location:{name:'Donauzentrum', info:'P3'},"
                + " address:{country:{codeAlpha3:'AUT', codeAlpha2:'AT'}, city:'Wien', address:'Ring', houseNumber:'5', postcode:'1010'}"));
        assertEquals("Donauzentrum", full.getLocation().getName());
        assertEquals("P3", full.getLocation().getInfo());
        // The street joins address and house number with a space, e.g. "Ring" and "5" give "Ring
        // 5". Without a house number it stays "Ring".
        assertEquals("Ring 5", full.getAddress().getStreet());
        assertEquals("1010", full.getAddress().getZipCode());
        assertEquals("Donau Strom", full.getProvider().getName());
        assertEquals("DST", full.getOperatorEvseId());
        assertFalse(full.isVisible());
        assertTrue(full.isReservable());
        assertFalse(full.getMobileStartEnabled());
        // The ISO timestamp becomes epoch seconds as an Integer.
        assertEquals(Integer.valueOf(1704164645), full.getLatestDataUpdate());

        // Taken before translating, because a missing update time becomes the current time in
        // seconds; the check below allows 5 seconds of drift.
        long now = System.currentTimeMillis() / 1000;
        // The location name is the literal text 'null' and the house number is JSON null; the
        // assertions below expect both to be treated as absent.
        SoapChargingStation bare = translate(station("K2", ", location:{name:'null'}, address:{country:{codeAlpha3:'AUT'},"
                + " city:'Wien', address:'Ring', houseNumber:null}"));
        // With no usable name, the station key gives the label "Station ID: K2".
        assertEquals("Station ID: K2", bare.getLocation().getName());
        assertEquals("", bare.getLocation().getInfo());
        assertEquals("Ring", bare.getAddress().getStreet());
        assertEquals("", bare.getAddress().getZipCode());
        assertEquals("AUT", bare.getProvider().getCountryCode());
        // With no operatorName, the provider's name comes from the app's mobility service
        // provider.
        assertEquals(OCCMobilityServiceProvider.getInstance().getName(), bare.getProvider().getName());
        assertEquals("VIE", bare.getOperatorEvseId());
        assertTrue(bare.isVisible());
        assertFalse(bare.isReservable());
        // Defaults when the flags are absent: visible true, reservable false, mobile start and
        // stop both enabled.
        assertTrue(bare.getMobileStartEnabled() && bare.getMobileStopEnabled());
        assertTrue(Math.abs(bare.getLatestDataUpdate() - now) < 5);
        assertNull(bare.getStatus());
        // Without status or connectors members, both stay null rather than empty.
        assertNull(bare.getConnectors());
    }
}
