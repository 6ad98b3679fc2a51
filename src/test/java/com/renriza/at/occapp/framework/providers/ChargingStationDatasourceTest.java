/*
 * Saves translated stations through the charging station datasource and reads them back through
 * its lookups and the content provider's connectors URI. A station is replaced only by data with a
 * newer update time, and a station sent as not visible is deleted with its connectors. The steps
 * form one sequence on a single station, so each save's result depends on the ones before it.
 */
package com.renriza.at.occapp.framework.providers;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.ChargingStationsTranslator;
import com.renriza.at.occapp.framework.io.connectors.ChargingStationsTranslatorTest;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargingStationDatasourceTest {

    /**
     * The connector's EVSE id is the station's "AT*TST*E1" plus "*" and the key, which is what the
     * id lookups below expect.
     */
    private static String connector(int key, String status, String standard) {
        return "{evseId:'AT*TST*E1*" + key + "', connectorKey:" + key + ", status:'" + status + "', connectorMaxCapacity:22,"
                + " connectorTypes:[{standard:'" + standard + "'}]}";
    }

    private static SoapChargingStation station(long time, boolean visible, String name, String connectors) throws Exception {
        // Reuses the translator test's JSON builder. The epoch seconds are written as an ISO
        // instant, so `time` is the update time the datasource compares.
        return new ChargingStationsTranslator().translateJsonChargingStationToSoapChargingStation(ChargingStationsTranslatorTest.station("T1",
                ", evseId:'AT*TST*E1', operatorEvseId:'TST', operatorName:'Test Op', visible:'" + visible + "', latestDataUpdate:'"
                        + Instant.ofEpochSecond(time) + "', location:{name:'" + name + "'}, connectors:[" + connectors + "]"),
                OCCMobilityServiceProvider.getInstance().getPlugTypeConfig());
    }

    /** The station's connectors as the details screen reads them through the provider. */
    private static List<String> connectors(String stationId) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChargingContract.Stations.buildConnectorsUri(stationId),
                new String[]{"location_name", "connector_evseid", "connector_status", "connector_plug_type"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
            }
        }
        // Sorted so comparisons do not depend on the provider's row order.
        Collections.sort(rows);
        return rows;
    }

    @Test
    public void savesUpdatesOnlyWithNewerDataAndRemovesInvisibleStations() throws Exception {
        ChargingStationDatasource datasource = new ChargingStationDatasource(RuntimeEnvironment.getApplication());
        // `open` is needed before any save or lookup; `close` at the end releases it.
        datasource.open();
        MobilityServiceProvider app = OCCMobilityServiceProvider.getInstance();
        SoapChargingStationProvider provider = new SoapChargingStationProvider(app.getCountryCode(), app.getName());

        // The return value here is 100, the update time of the station saved. Lower-case
        // "available" is stored as "AVAILABLE" and DOMESTIC_F maps to SCHUKO.
        assertEquals(100, datasource.saveStations(app, List.of(station(100, true, "Test",
                connector(1, "available", "IEC_62196_T2") + "," + connector(2, "AVAILABLE", "DOMESTIC_F"))), provider));
        String stationId = datasource.getStationId("AT*TST*E1");
        assertNotNull(stationId);
        // Connector 2's EVSE id resolves to the same station id as the station's own EVSE id.
        assertEquals(stationId, datasource.getConnectorStationId("AT*TST*E1*2"));
        assertEquals("AT*TST*E1", datasource.getStationEvseId(stationId));
        assertEquals(List.of("Test AT*TST*E1*1 AVAILABLE TYP2", "Test AT*TST*E1*2 AVAILABLE SCHUKO"), connectors(stationId));
        // Transaction details are looked up by the station key "T1".
        assertEquals("Test", datasource.getDetailsForTransaction("T1", null).getLocationName());

        // newer data: the status and name change, the connector no longer sent goes
        datasource.saveStations(app, List.of(station(200, true, "Neu", connector(1, "OCCUPIED", "IEC_62196_T2"))), provider);
        assertEquals(List.of("Neu AT*TST*E1*1 OCCUPIED TYP2"), connectors(stationId));
        // older data leaves the connector as it is
        datasource.saveStations(app, List.of(station(150, true, "Neu", connector(1, "AVAILABLE", "IEC_62196_T2"))), provider);
        assertEquals(List.of("Neu AT*TST*E1*1 OCCUPIED TYP2"), connectors(stationId));
        // a station sent as not visible is removed with its connectors
        datasource.saveStations(app, List.of(station(300, false, "Neu", connector(1, "AVAILABLE", "IEC_62196_T2"))), provider);
        assertNull(datasource.getStationId("AT*TST*E1"));
        assertNull(datasource.getConnectorStationId("AT*TST*E1*1"));
        datasource.close();
    }
}
