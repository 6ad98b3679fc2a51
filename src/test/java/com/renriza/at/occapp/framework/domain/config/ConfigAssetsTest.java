package com.renriza.at.occapp.framework.domain.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.renriza.at.occapp.framework.mappers.MappingConfig;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;
import com.renriza.at.occapp.framework.providers.ChargingDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The shipped assets, read and parsed as the Application does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigAssetsTest {

    private static <T> T read(String asset, Class<T> type) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }

    @Test
    public void serverConfigPointsEveryServiceAtThisMachine() throws Exception {
        ServerConfig server = read("server-config.json", ServerConfig.class);
        OccServiceConfig occ = server.getOccService();
        assertEquals("localhost", occ.getHost());
        assertEquals("/register", occ.getRegisterServicePath());
        assertEquals("/info", occ.getInfoServicePath());
        assertEquals("/charging", occ.getChargingServicePath());
        assertEquals("8443", occ.getChargingServicePort());
        EvsePoiServiceConfig poi = server.getEvsePoiService();
        assertEquals("localhost:8443/evsepoi/statuslist", poi.getHost() + ":" + poi.getPort() + poi.getStatusListServicePath());
        assertEquals("app", poi.getUsername());
        assertEquals("secret", poi.getPassword());
        assertTrue(server.getServiceConfig().isWorksWithEVSEPOIService());
        assertTrue(server.getServiceConfig().getCertificateValidation().isEnabled());
        assertTrue(server.getServiceConfig().getCertificateValidation().getNoCertificateValidationList().isEmpty());
        assertEquals("https://localhost:8443/pay?evse=", server.getDirectPaymentUrl());
    }

    @Test
    public void appConfigTurnsTheFeaturesOn() throws Exception {
        AppConfig app = read("config.json", AppConfig.class);
        assertEquals("VIE", app.getOperatorId());
        assertEquals(OnboardingType.Html, app.getOnboardingType());
        assertTrue(app.isHasRemoteCharge() && app.isHasReservations() && app.isHasDirectPayment());
        assertTrue(app.getUserConfig().isHasResetPasswordEnhanced() && app.getUserConfig().isHasRememberUser());
        assertEquals(12f, app.getMapConfig().getInitialMapPosition().getZoom(), 0);
        assertEquals(48.2082, app.getMapConfig().getInitialMapPosition().getLatitude(), 0);
        assertTrue(app.getStatusRefreshOnStartStop().isEnabled());
        assertFalse(app.getStatusRefreshOnStartStop().getInterval().isEmpty());
        assertEquals(ConnectorStatusUpdateMethod.Always, app.getConnectorStatusPolling().getStartMethod());

        String password = app.getUserConfig().getPasswordCriteria().getRegex();
        assertTrue("geheim123".matches(password));
        assertFalse("geheimnis".matches(password));
        assertFalse("kurz1".matches(password));

        // the first rule matching the whole code wins, as in the scanner
        List<QrCodeConfig> rules = app.getQrScanner().getConfig();
        Set<QrScannerAction> actions = EnumSet.noneOf(QrScannerAction.class);
        for (QrCodeConfig rule : rules) {
            actions.add(rule.getAction());
        }
        assertEquals(EnumSet.allOf(QrScannerAction.class), actions);
        assertEquals(QrScannerAction.GotoDetailView, scan(rules, "AT*VIE*E1234"));
        assertEquals(QrScannerAction.GotoPaymentLinkOrDetailView, scan(rules, "https://localhost:8443/pay?evse=AT*VIE*E1"));
        assertEquals(QrScannerAction.GotoURLInApp, scan(rules, "https://localhost:8443/news"));
        assertEquals(QrScannerAction.GotoURL, scan(rules, "https://example.org/"));
    }

    private static QrScannerAction scan(List<QrCodeConfig> rules, String code) {
        for (QrCodeConfig rule : rules) {
            if (Pattern.matches(rule.getUrl(), code)) {
                return rule.getAction();
            }
        }
        return null;
    }

    @Test
    public void filtersAndMappingFitTogether() throws Exception {
        AppConfig app = read("config.json", AppConfig.class);
        MappingConfig mapping = read("mapping.json", MappingConfig.class);

        for (PlugTypeConfig plugType : mapping.getPlugType().values()) {
            assertNotNull(plugType.getBackendMapping());
            assertTrue(plugType.getIcon().startsWith("search_"));
        }
        // combined plug types are keyed by the sorted single keys joined with "_"
        assertNotNull(mapping.getPlugType().get("CCS_CHADEMO"));
        for (String key : app.getFilter().getConnectorFilters()) {
            ConnectorFilterConfig filter = mapping.getFilterConfig().get(key);
            assertNotNull(key, filter.getDisplayName());
            for (String plugType : filter.getPlugTypes()) {
                assertNotNull(plugType, mapping.getPlugType().get(plugType));
            }
        }

        // station filter queries are SQL over the station list columns
        SQLiteDatabase db = new ChargingDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
        for (StationFilterConfig filter : app.getFilter().getStationFilters()) {
            assertTrue(filter.getFilterKey().startsWith("filter_"));
            db.rawQuery("SELECT count(*) FROM stations WHERE " + filter.getFilterQuery(), null).close();
        }
    }
}
