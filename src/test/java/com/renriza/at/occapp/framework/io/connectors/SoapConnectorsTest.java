package com.renriza.at.occapp.framework.io.connectors;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.renriza.at.occapp.framework.domain.config.ServerConfig;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.MobileAppChargingServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapDynamicReservationsV2Response;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransaction;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.MobileAppInfoServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.ChargingStationConnectorData;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStation;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapChargingStationProvider;
import com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model.SoapFilter;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.MobileAppRegisterServiceConnector;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogin;
import com.renriza.at.occapp.framework.io.connectors.model.SoapMobilityProvider;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SOAP round trips of the three connector families against a local HTTPS endpoint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoapConnectorsTest {

    private static final String NS = "http://mobile.renriza.at/";
    private static final String INFO_NS = "http://mobile.example/";
    private static final String SERVER_CONFIG = "{occService:{}, evsePoiService:{}, serviceConfig:"
            + "{hasDynamicSessionHandling:true, certificateValidation:{enabled:true, noCertificateValidationList:[]}}}";

    private static HttpsServer server;
    private static final ConcurrentLinkedQueue<Object[]> replies = new ConcurrentLinkedQueue<>();
    private static volatile String path, action, contentType, body;

    private static final User USER = new User("AT-ABC-1", new SoapMobilityProvider("Tanke", "AT"));
    private Context context;
    @Before
    public void setUp() throws Exception {
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream("stubs/backend/localhost.p12"), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> {
                path = exchange.getRequestURI().getPath();
                action = exchange.getRequestHeaders().getFirst("SOAPAction");
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object[] reply = replies.poll();
                byte[] out = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders((Integer) reply[0], out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
        }
        if (OCCMobilityServiceProvider.getInstance() == null) {
            OCCMobilityServiceProvider.set(new MobilityServiceProvider(
                    new Gson().fromJson(SERVER_CONFIG, ServerConfig.class), null, null));
        }
        context = RuntimeEnvironment.getApplication();
        UserPrefUtils.setSessionKey(context, "SESSION-1", 600000);
        replies.clear();
    }

    private static Uri uri(String servicePath) {
        return Uri.parse("https://localhost:" + server.getAddress().getPort() + servicePath);
    }

    private static void reply(int status, String bodyContent) {
        replies.add(new Object[] {status, "<?xml version='1.0' encoding='UTF-8'?><S:Envelope xmlns:S="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Header/><S:Body>" + bodyContent
                + "</S:Body></S:Envelope>"});
    }

    /** Asserts that the request body holds the operation {ns}op with exactly the given content. */
    private static void assertRequest(String servicePath, String ns, String op, String content) {
        assertEquals(servicePath, path);
        assertEquals(ns, action);
        assertEquals("text/xml;charset=utf-8", contentType);
        assertTrue(body, body.matches("(?s).*<(\\w+):" + op + " xmlns:\\1=\"" + ns + "\">\\Q" + content
                + "\\E</\\1:" + op + "></\\w+:Body>.*"));
    }

    @Test
    public void loginUserRoundTrip() throws Exception {
        reply(200, "<ns2:loginUserResponse xmlns:ns2=\"" + NS + "\"><login><result><status>SUCCESS</status>"
                + "<errorCode>0</errorCode></result><mustChangePwd>false</mustChangePwd><user><contractKey>AT-ABC-1"
                + "</contractKey><mobilityProvider><name>Tanke</name><countryCode>AT</countryCode></mobilityProvider>"
                + "</user><sessionkey>SK-42</sessionkey><sessionKey>X</sessionKey><ns2:sessionkey>X</ns2:sessionkey>"
                + "<other><sessionkey>X</sessionkey><user/></other></login></ns2:loginUserResponse>");

        SoapLogin login = new MobileAppRegisterServiceConnector(uri("/register"))
                .loginUser(context, "alice", "c2VjcmV0", "").getLogin();

        assertRequest("/register", NS, "loginUser", "<username>alice</username><password>c2VjcmV0</password>");
        assertEquals("SUCCESS", login.getLoginResult().getResultString());
        assertFalse(login.isMustChangePwd());
        assertEquals("AT-ABC-1", login.getUser().getContractKey());
        assertEquals("Tanke", login.getUser().getMobilityProvider().getName());
        assertEquals("SK-42", login.getSessionKey());
    }

    @Test
    public void getChargingStationsRoundTrip() throws Exception {
        reply(200, "<ns2:getChargingStationsV2Response xmlns:ns2=\"" + INFO_NS + "\"><chargingStationsV2>"
                + "<chargingStationV2><stationKey>S1</stationKey><latitude>48.2</latitude><longitude>16.37</longitude>"
                + "<address><countryCode>AUT</countryCode><zipCode>1010</zipCode><city>Wien</city>"
                + "<street>Ring 1</street></address><owner><name>Owner</name></owner><location><name>Oper</name>"
                + "<info>Garage</info></location><visible>true</visible><isprivate>false</isprivate>"
                + "<mobileStartStopEnabled>true</mobileStartStopEnabled><connectorsV2><connectorV2>"
                + "<evseId>AT*1</evseId><connectorKey>1</connectorKey><status>nocharge</status>"
                + "<plugType>TYPE2</plugType><chargeModes><maxPower>11.0</maxPower><isDefault>true</isDefault>"
                + "</chargeModes><chargeModes><maxPower>22.0</maxPower></chargeModes></connectorV2><connectorV2>"
                + "<evseId>AT*2</evseId><connectorKey>2</connectorKey><status>charging</status>"
                + "<lastUpdateTime>1700000000</lastUpdateTime></connectorV2></connectorsV2></chargingStationV2>"
                + "<chargingStationV2><stationKey>S2</stationKey><visible>false</visible><maxPower xsi:nil=\"true\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/></chargingStationV2>"
                + "</chargingStationsV2></ns2:getChargingStationsV2Response>");

        List<SoapChargingStation> stations = new MobileAppInfoServiceConnector(uri("/info")).getChargingStations(context,
                new SoapFilter(48.1, 16.3, 48.3, 16.5, new ArrayList<SoapChargingStationProvider>()))
                .getChargingStations().getChargingStations();

        assertRequest("/info", INFO_NS, "getChargingStationsV2", "<filter><latitude1>48.1</latitude1>"
                + "<longitude1>16.3</longitude1><latitude2>48.3</latitude2><longitude2>16.5</longitude2></filter>");
        assertEquals(2, stations.size());
        SoapChargingStation station = stations.get(0);
        assertEquals("S1", station.getStationKey());
        assertEquals("Wien", station.getAddress().getCity());
        assertEquals("Garage", station.getLocation().getInfo());
        assertTrue(station.isVisible());
        assertFalse(station.getPrivate());
        assertTrue(station.getMobileStopEnabled());
        List<ChargingStationConnectorData> connectors = station.getConnectors().getConnectors();
        assertEquals(2, connectors.size());
        assertEquals(1, ChargingStationUtil.getNumAvailableConnectors(station));
        assertEquals(2, connectors.get(1).getConnectorKey());
        assertNull(connectors.get(0).getLastUpdateTime());
        assertEquals(Integer.valueOf(1700000000), connectors.get(1).getLastUpdateTime());
        assertEquals(2, connectors.get(0).getChargeModes().size());
        assertEquals(22.0, connectors.get(0).getChargeModes().get(1).getMaxPower(), 0);
        assertFalse(stations.get(1).isVisible());
    }

    @Test
    public void chargingServiceRoundTrips() throws Exception {
        MobileAppChargingServiceConnector connector = new MobileAppChargingServiceConnector(uri("/charging"));
        reply(200, "<ns2:listTransactionsResponse xmlns:ns2=\"" + NS + "\"><return><result><status>OK</status>"
                + "</result><transactions><stationKey>S1</stationKey><meterStart>10.5</meterStart>"
                + "<finished>true</finished><transactionId>T1</transactionId></transactions><transactions>"
                + "<stationKey>S2</stationKey><transactionId>T2</transactionId></transactions></return>"
                + "</ns2:listTransactionsResponse>");

        List<SoapTransaction> transactions = connector.listTransactions(context, USER,
                Date.from(Instant.parse("2024-03-01T00:00:00Z")), Date.from(Instant.parse("2024-03-31T21:59:59.250Z")))
                .getTransactionsResponse().getTransactions();

        assertRequest("/charging", NS, "listTransactions", "<user><contractKey>AT-ABC-1</contractKey>"
                + "<mobilityProvider><name>Tanke</name><countryCode>AT</countryCode></mobilityProvider></user>"
                + "<sessionDateFrom>2024-03-01T00:00:00.000Z</sessionDateFrom>"
                + "<sessionDateTo>2024-03-31T21:59:59.250Z</sessionDateTo>");
        assertTrue(body, body.matches("(?s).*<\\w+:Header><(\\w+):sessionKey xmlns:\\1=\"" + NS
                + "\">SESSION-1</\\1:sessionKey></\\w+:Header>.*"));
        assertEquals(2, transactions.size());
        assertEquals(10.5, transactions.get(0).getMeterStart(), 0);
        assertTrue(transactions.get(0).getFinished());
        assertEquals("T2", transactions.get(1).getTransactionId());

        reply(200, "<ns2:listDynamicReservationsV2Response xmlns:ns2=\"" + NS + "\"><return><result><status>OK"
                + "</status></result><reservations><evseId>AT*1</evseId><reservationID>7</reservationID>"
                + "<validFrom>2024-03-01T10:15:30.500+01:00</validFrom><validTo>2024-03-01T09:45:30Z</validTo>"
                + "</reservations><reservations><evseId>AT*2</evseId><reservationID>8</reservationID>"
                + "</reservations></return></ns2:listDynamicReservationsV2Response>");

        SoapDynamicReservationsV2Response reservations = connector.listDynamicReservationsV2(context, USER)
                .getReservationV2Response();

        assertRequest("/charging", NS, "listDynamicReservationsV2", "<tag>AT-ABC-1</tag>");
        assertEquals("OK", reservations.getResult().getResultString());
        assertEquals(2, reservations.getReservationsV2().size());
        SoapReservationV2 first = reservations.getReservationsV2().get(0);
        assertEquals(Integer.valueOf(7), first.getReservationID());
        assertEquals(Instant.parse("2024-03-01T09:15:30.500Z"), first.getValidFrom().toInstant());
        assertEquals(Instant.parse("2024-03-01T09:45:30Z"), first.getValidTo().toInstant());
        assertEquals("AT*2", reservations.getReservationsV2().get(1).getEvseId());
        assertNull(reservations.getReservationsV2().get(1).getValidFrom());
    }

    @Test
    public void faultsBecomeExceptions() throws Exception {
        MobileAppChargingServiceConnector connector = new MobileAppChargingServiceConnector(uri("/charging"));
        reply(500, "<S:Fault><faultcode>S:Server</faultcode><faultstring>Session invalid</faultstring></S:Fault>");
        try {
            connector.reserveNowDefaultV2(context, "AT*1", null);
            fail("InvalidSessionException expected");
        } catch (InvalidSessionException expected) {
            assertRequest("/charging", NS, "reserveNowDefaultV2", "<evseId>AT*1</evseId><tag i:nil=\"true\" />");
        }

        reply(500, "<S:Fault><faultcode>S:Server</faultcode><faultstring>Unknown card</faultstring></S:Fault>");
        try {
            connector.getCards(context, USER);
            fail("IOException expected");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(
                    "while calling getCards! The fault is: SoapFault - faultcode: 'S:Server' faultstring: 'Unknown card'"));
        }
    }
}
