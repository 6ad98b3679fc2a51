/*
 * Robolectric tests of ChargingService and the charge-action model, using the sign-in, login, act
 * and app helpers imported from ChargingJobsTest. They cover how start and stop results depend on
 * who holds the connector and on the server session, which connector statuses allow each action,
 * reading finished and running transactions, the time handling of incremental station loads, and
 * parceling of a ChargeAction. Tests that start charging stop it again before they end.
 */
package com.renriza.at.occapp.framework.domain.services;

import com.at.wienenergie.tanke.AppTest;
import static com.renriza.at.occapp.framework.domain.model.ChargeActionType.START_ROAMING;
import static com.renriza.at.occapp.framework.domain.model.ChargeActionType.STOP_ROAMING;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.*;
import static org.junit.Assert.*;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.ChargeAction;
import com.renriza.at.occapp.framework.domain.model.ChargeActionType;
import com.renriza.at.occapp.framework.domain.model.ChargingMethodType;
import com.renriza.at.occapp.framework.domain.model.ChargingStationInfo;
import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.ChargeActionResult;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransaction;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransactionsResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.MobileAppRegisterServiceConnector;
import com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest;
import com.renriza.at.occapp.framework.transactions.model.TransactionListItem;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;

import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

/** The rules of charging, reserving and the charging history, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargingServiceTest {

    @Before
    public void setUp() throws Exception {
        AppTest.prepare();
    }

    @Test
    public void chargeActionResultsFollowTheServer() throws Exception {
        // without kept credentials an ended session reaches the caller
        signIn("forgetful" + System.nanoTime(), false);
        // Logs out on the server with the stored key, so the app still holds a key the server no
        // longer accepts.
        endServerSession();
        // Without kept credentials the service cannot log in again, so the invalid session reaches
        // the caller.
        assertThrows(InvalidSessionException.class, () -> act(START_ROAMING, "VIE1006", 1));

        // The returned user name is reused below to sign the same user in again with kept
        // credentials.
        String owner = login("owner");
        assertEquals(ChargeActionResult.SUCCESS, act(START_ROAMING, "VIE1006", 1));
        login("other");
        // The connector already charges for the owner, so another user's start fails and their
        // stop is refused.
        assertEquals(ChargeActionResult.FAIL, act(START_ROAMING, "VIE1006", 1));
        assertEquals(ChargeActionResult.NOT_AUTHORIZED, act(STOP_ROAMING, "VIE1006", 1));
        // with kept credentials the service logs in again and sends the action once more
        signIn(owner, true);
        endServerSession();
        assertEquals(ChargeActionResult.SUCCESS, act(STOP_ROAMING, "VIE1006", 1));
        // The second stop fails because charging already ended with the first.
        assertEquals(ChargeActionResult.FAIL, act(STOP_ROAMING, "VIE1006", 1));

        // a SOAP fault (here: a provider the info service doesn't know) is a connection error
        ChargeAction foreign = new ChargeAction(ChargeActionType.START);
        // A provider unknown to the station info service makes the server answer with a fault.
        foreign.setChargingStationInfo(new ChargingStationInfo("XYZ1", new ChargingStationProvider("AT", "Niemand")));
        foreign.setConnectorKey(1);
        foreign.setChargingMethod(ChargingMethodType.OCC);
        assertThrows(ConnectionException.class, () -> ChargingService.performChargeAction(app(),
                OCCMobilityServiceProvider.getInstance(), Session.getInstance().getCustomer(app()), foreign));
    }

    @Test
    public void connectorStatusesThatAllowStartOrStop() {
        // CANNOT_BE_RETRIEVED is in both sets: an unknown status permits either start or stop.
        Set<ConnectorStatus> start = EnumSet.of(ConnectorStatus.NOCHARGE, ConnectorStatus.RESERVED, ConnectorStatus.CANNOT_BE_RETRIEVED);
        Set<ConnectorStatus> stop = EnumSet.of(ConnectorStatus.CHARGING, ConnectorStatus.SUSPENDED, ConnectorStatus.FINISHED,
                ConnectorStatus.CHARGINGSUSPENDED, ConnectorStatus.FINISHEDSUSPENDED, ConnectorStatus.CANNOT_BE_RETRIEVED);
        for (ConnectorStatus status : ConnectorStatus.values()) {
            // Every enum value is checked both ways, so any status added or moved between sets
            // makes this fail.
            assertEquals(status.name(), start.contains(status), ChargeAction.canBeTriggered(ChargeActionType.START, status));
            assertEquals(status.name(), start.contains(status), ChargeAction.canBeTriggered(ChargeActionType.START_RESERVED, status));
            assertEquals(status.name(), stop.contains(status), ChargeAction.canBeTriggered(ChargeActionType.STOP, status));
            assertEquals(status == ConnectorStatus.CANNOT_BE_RETRIEVED, ChargeAction.canBeTriggered(ChargeActionType.UPDATE, status));
        }
        // A null status never allows an action.
        assertFalse(ChargeAction.canBeTriggered(ChargeActionType.START, null));
    }

    @Test
    public void transactionsAreReadFinishedAndRunning() throws Exception {
        login("driver");
        // Connector 2 is started and stopped, so it is finished; connector 1 is still running when
        // the list is read.
        act(START_ROAMING, "VIE1006", 2);
        act(STOP_ROAMING, "VIE1006", 2);
        act(START_ROAMING, "VIE1006", 1);
        // The query window spans one day on each side of now.
        long now = System.currentTimeMillis(), day = 24 * 60 * 60 * 1000;
        SoapTransactionsResponse response = ChargingService.getListTransactions(app(), OCCMobilityServiceProvider.getInstance(),
                Session.getInstance().getCustomer(app()), new Date(now - day), new Date(now + day));
        // Stopped after reading so no charge stays open on the server.
        act(STOP_ROAMING, "VIE1006", 1);

        assertEquals("success", response.getResult().getResultString());
        // The finished transaction is expected first and the running one second.
        SoapTransaction finished = response.getTransactions().get(0), running = response.getTransactions().get(1);
        assertEquals("VIE1006", finished.getStationKey());
        assertEquals("2", finished.getConnectorKey());
        assertTrue(finished.getFinished());
        // Consumed energy equals the meter difference within 0.0005.
        assertEquals(finished.getMeterEnd() - finished.getMeterStart(), finished.getConsumedEnergy(), 0.0005);
        TransactionListItem item = new TransactionListItem(finished, "Hauptbahnhof", "CCS");
        assertEquals(item.getStartDate(), item.getSessionStartDate());
        // Start and stop come right after each other, so the duration stays within one second.
        assertTrue(item.getDuration() >= 0 && item.getDuration() <= 1000);
        assertEquals(finished.getConsumedEnergy(), item.getEnergyLoaded());

        assertFalse(running.getFinished());
        assertNull(running.getEnd());
        // A running transaction with no end reports zero duration and zero energy.
        assertEquals(Long.valueOf(0), new TransactionListItem(running, "Hauptbahnhof", "CCS").getDuration());
        assertEquals(Double.valueOf(0.0), new TransactionListItem(running, "Hauptbahnhof", "CCS").getEnergyLoaded());
    }

    @Test
    public void serverTimesAreSentAndReadAsUtcInViennasTimeZone() throws Exception {
        // The default zone is saved and restored in finally so the Vienna zone does not leak into
        // other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
        try {
            Location vienna = new Location("gps");
            vienna.setLatitude(48.2082);
            vienna.setLongitude(16.3738);
            // The returned value is passed to the later fetch to ask only for changes since this
            // load.
            int latest = ChargingStationService.fetchAndStoreEVSEPOIStations(app(), OCCMobilityServiceProvider.getInstance(), vienna, 50, -1);
            // The pause places the start in a later second than the load.
            Thread.sleep(1100);
            login("local");
            act(START_ROAMING, "VIE1006", 1);
            // the app's own stored status is set back; the update since the last load brings the started connector
            store("AVAILABLE", 0);
            ChargingStationService.fetchAndStoreEVSEPOIStations(app(), OCCMobilityServiceProvider.getInstance(), vienna, 50, latest);
            assertNotEquals("AVAILABLE", connectorStatus());
            Thread.sleep(1100);
            act(STOP_ROAMING, "VIE1006", 1);
            // The time column is left as it was, so only the status is set back.
            store("CHARGING", null);
            ChargingStationDatasource datasource = new ChargingStationDatasource(app());
            datasource.open();
            // Station ids are looked up by the EVSE id without its connector suffix.
            String stationId = datasource.getStationId("AT*VIE*E1006");
            datasource.close();
            // the refreshed status is newer than the stored one
            ChargingService.updateAndStoreEVSEPOIStationConnectors(app(), OCCMobilityServiceProvider.getInstance(), stationId,
                    Collections.singleton("AT*VIE*E1006*1"));
            // The refreshed connector replaces the stored CHARGING with the server's status after
            // the stop.
            assertEquals("AVAILABLE", connectorStatus());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aChargeActionKeepsItsEvseIdAndSourceThroughAParcel() {
        ChargeAction action = new ChargeAction(START_ROAMING);
        action.setEvseId("AT*VIE*E1006*1");
        action.setSource("OCC");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(action, 0);
        // The parcel is rewound before reading, or the read would start past the written data.
        parcel.setDataPosition(0);
        ChargeAction copy = parcel.readParcelable(ChargeAction.class.getClassLoader());
        assertEquals("AT*VIE*E1006*1", copy.getEvseId());
        assertEquals("OCC", copy.getSource());
    }

    /**
     * A null time leaves the stored last update time unchanged; only the status is written.
     */
    private static void store(String status, Integer time) {
        ContentValues values = new ContentValues();
        values.put("connector_status", status);
        if (time != null) {
            values.put("connector_last_update_time", time);
        }
        app().getContentResolver().update(ChargingContract.Connectors.CONTENT_URI, values, "connector_evseid=?", new String[]{"AT*VIE*E1006*1"});
    }

    private static String connectorStatus() {
        try (Cursor c = app().getContentResolver().query(ChargingContract.Connectors.CONTENT_URI, new String[]{"connector_status"},
                "connector_evseid=?", new String[]{"AT*VIE*E1006*1"}, null)) {
            // Fails if no row for that connector is stored.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The server forgets the session, as when it times out there. */
    private static void endServerSession() throws Exception {
        // Uses the session key the app has stored, so exactly the app's current session ends.
        new MobileAppRegisterServiceConnector(OCCMobilityServiceProvider.getInstance().getRegisterServiceUri())
                .logoutUser(app(), UserPrefUtils.getSessionKey(app()));
    }
}
