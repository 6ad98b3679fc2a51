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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/** Issue 10: the rules of charging, reserving and the charging history, against the backend stand-in. */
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
        endServerSession();
        assertThrows(InvalidSessionException.class, () -> act(START_ROAMING, "VIE1006", 1));

        String owner = login("owner");
        assertEquals(ChargeActionResult.SUCCESS, act(START_ROAMING, "VIE1006", 1));
        login("other");
        assertEquals(ChargeActionResult.FAIL, act(START_ROAMING, "VIE1006", 1));
        assertEquals(ChargeActionResult.NOT_AUTHORIZED, act(STOP_ROAMING, "VIE1006", 1));
        // with kept credentials the service logs in again and sends the action once more
        signIn(owner, true);
        endServerSession();
        assertEquals(ChargeActionResult.SUCCESS, act(STOP_ROAMING, "VIE1006", 1));
        assertEquals(ChargeActionResult.FAIL, act(STOP_ROAMING, "VIE1006", 1));

        // a SOAP fault (here: a provider the info service doesn't know) is a connection error
        ChargeAction foreign = new ChargeAction(ChargeActionType.START);
        foreign.setChargingStationInfo(new ChargingStationInfo("XYZ1", new ChargingStationProvider("AT", "Niemand")));
        foreign.setConnectorKey(1);
        foreign.setChargingMethod(ChargingMethodType.OCC);
        assertThrows(ConnectionException.class, () -> ChargingService.performChargeAction(app(),
                OCCMobilityServiceProvider.getInstance(), Session.getInstance().getCustomer(app()), foreign));
    }

    @Test
    public void connectorStatusesThatAllowStartOrStop() {
        Set<ConnectorStatus> start = EnumSet.of(ConnectorStatus.NOCHARGE, ConnectorStatus.RESERVED, ConnectorStatus.CANNOT_BE_RETRIEVED);
        Set<ConnectorStatus> stop = EnumSet.of(ConnectorStatus.CHARGING, ConnectorStatus.SUSPENDED, ConnectorStatus.FINISHED,
                ConnectorStatus.CHARGINGSUSPENDED, ConnectorStatus.FINISHEDSUSPENDED, ConnectorStatus.CANNOT_BE_RETRIEVED);
        for (ConnectorStatus status : ConnectorStatus.values()) {
            assertEquals(status.name(), start.contains(status), ChargeAction.canBeTriggered(ChargeActionType.START, status));
            assertEquals(status.name(), start.contains(status), ChargeAction.canBeTriggered(ChargeActionType.START_RESERVED, status));
            assertEquals(status.name(), stop.contains(status), ChargeAction.canBeTriggered(ChargeActionType.STOP, status));
            assertEquals(status == ConnectorStatus.CANNOT_BE_RETRIEVED, ChargeAction.canBeTriggered(ChargeActionType.UPDATE, status));
        }
        assertFalse(ChargeAction.canBeTriggered(ChargeActionType.START, null));
    }

    @Test
    public void transactionsAreReadFinishedAndRunning() throws Exception {
        login("driver");
        act(START_ROAMING, "VIE1006", 2);
        act(STOP_ROAMING, "VIE1006", 2);
        act(START_ROAMING, "VIE1006", 1);
        long now = System.currentTimeMillis(), day = 24 * 60 * 60 * 1000;
        SoapTransactionsResponse response = ChargingService.getListTransactions(app(), OCCMobilityServiceProvider.getInstance(),
                Session.getInstance().getCustomer(app()), new Date(now - day), new Date(now + day));
        act(STOP_ROAMING, "VIE1006", 1);

        assertEquals("success", response.getResult().getResultString());
        SoapTransaction finished = response.getTransactions().get(0), running = response.getTransactions().get(1);
        assertEquals("VIE1006", finished.getStationKey());
        assertEquals("2", finished.getConnectorKey());
        assertTrue(finished.getFinished());
        assertEquals(finished.getMeterEnd() - finished.getMeterStart(), finished.getConsumedEnergy(), 0.0005);
        TransactionListItem item = new TransactionListItem(finished, "Hauptbahnhof", "CCS");
        assertEquals(item.getStartDate(), item.getSessionStartDate());
        assertTrue(item.getDuration() >= 0 && item.getDuration() <= 1000);
        assertEquals(finished.getConsumedEnergy(), item.getEnergyLoaded());

        assertFalse(running.getFinished());
        assertNull(running.getEnd());
        assertEquals(Long.valueOf(0), new TransactionListItem(running, "Hauptbahnhof", "CCS").getDuration());
        assertEquals(Double.valueOf(0.0), new TransactionListItem(running, "Hauptbahnhof", "CCS").getEnergyLoaded());
    }

    /** The server forgets the session, as when it times out there. */
    private static void endServerSession() throws Exception {
        new MobileAppRegisterServiceConnector(OCCMobilityServiceProvider.getInstance().getRegisterServiceUri())
                .logoutUser(app(), UserPrefUtils.getSessionKey(app()));
    }
}
