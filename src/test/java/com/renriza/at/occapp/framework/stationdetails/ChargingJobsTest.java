package com.renriza.at.occapp.framework.stationdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.providers.SingletonDatabaseHelper;
import com.renriza.at.occapp.framework.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Locale;

/** Issue 10, jobs 1-3: charging, direct payment and reserving from a connector's row. */
@RunWith(RobolectricTestRunner.class)
public class ChargingJobsTest {

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @Test
    public void startAndStopChargingFromConnectorRow() {
        login("charger");
        Activity details = openStation("AT*VIE*E1001");

        click(details, 1, R.id.startChargeButton);
        answer(text(R.string.start_charging_message), DialogInterface.BUTTON_POSITIVE);
        waitForStatus(details, 1, R.string.connector_status_for_lists_occupied);

        // the connector is charging now: a second start is refused
        click(details, 1, R.id.startChargeButton);
        answer(text(R.string.start_charging_message), DialogInterface.BUTTON_POSITIVE);
        answer(text(R.string.start_charging_free_connector_not_successful_message), DialogInterface.BUTTON_POSITIVE);

        click(details, 1, R.id.stopChargeButton);
        answer(text(R.string.stop_charging_message), DialogInterface.BUTTON_POSITIVE);
        waitForStatus(details, 1, R.string.connector_status_for_lists_available);
    }

    @Test
    public void notLoggedInAsksForLoginOrOffersDirectPayment() {
        Session.getInstance().clearCustomer(app());
        Activity details = openStation("AT*VIE*E1001");

        click(details, 1, R.id.startChargeButton);
        AlertDialog dialog = waitForDialog(text(R.string.login_required_message_new));
        assertEquals(text(R.string.start_charging_direct_payment), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        Intent payment = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("https://localhost:8443/pay?evse=AT*VIE*E1001*1", payment.getDataString());

        click(details, 2, R.id.startChargeButton);
        answer(text(R.string.login_required_message_new), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reserveConnectorFromItsRow() throws Exception {
        login("reserver");
        Activity details = openStation("AT*VIE*E1004");

        click(details, 1, R.id.connectorReservationButton);
        answer(text(R.string.connector_reservation_dialog_text), DialogInterface.BUTTON_POSITIVE);
        AppTest.waitFor("reservation answer", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text(R.string.connector_reservation_dialog_header).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        SoapReservationV2 reservation = ChargingService.getListDynamicReservationsV2(app(),
                OCCMobilityServiceProvider.getInstance(), Session.getInstance().getCustomer(app())).get(0);
        assertEquals("AT*VIE*E1004*1", reservation.getEvseId());
        String until = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(reservation.getValidTo());
        answer(app().getString(R.string.connector_reservation_successful_with_endtime, until), DialogInterface.BUTTON_POSITIVE);
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        waitForStatus(details, 1, R.string.connector_status_for_lists_reserved);

        assertEquals("Accepted", ChargingService.cancelReservationV2(app(), OCCMobilityServiceProvider.getInstance(), reservation));
    }

    // ------------------------------------------------------------------ what the jobs share

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(int id) {
        return app().getString(id);
    }

    /**
     * AppTest.prepare(), and a fresh process's database helper: the app keeps one per process, while
     * Robolectric gives each test a new data directory in the same JVM.
     */
    public static void prepare() throws ReflectiveOperationException {
        AppTest.prepare();
        Field helper = SingletonDatabaseHelper.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Registers a new user and logs in with it as the app's login does; returns the user name. */
    public static String login(String prefix) {
        String name = prefix + System.nanoTime();
        MobilityServiceProvider provider = OCCMobilityServiceProvider.getInstance();
        AuthenticationService.registerUser(app(), provider, name, "geheim123", name + "@example.com", "01.01.1980");
        assertEquals("success", AuthenticationService.login(app(), provider, name, "geheim123", true, true)
                .getLoginResult().getResultString());
        return name;
    }

    /** Brings the stations around Vienna into the database through the app's station service. */
    public static void loadStations() throws Exception {
        Location vienna = new Location("gps");
        vienna.setLatitude(48.2082);
        vienna.setLongitude(16.3738);
        ChargingStationService.fetchAndStoreEVSEPOIStations(app(), OCCMobilityServiceProvider.getInstance(), vienna, 50, -1);
    }

    /** Opens a station's details as the station list does, once its connectors are shown. */
    static Activity openStation(String stationEvseId) {
        try {
            loadStations();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ChargingStationDatasource datasource = new ChargingStationDatasource(app());
        datasource.open();
        String stationId = datasource.getStationId(stationEvseId);
        datasource.close();
        Intent intent = new Intent(app(), OccStationActivity.class).setData(ChargingContract.Stations.buildConnectorsUri(stationId));
        Activity activity = Robolectric.buildActivity(OccStationActivity.class, intent).setup().get();
        AppTest.waitFor("connector rows", () -> row(activity, 1) != null);
        return activity;
    }

    /** Starts the main screen, picks the drawer entry and starts the activity it opens. */
    public static <T extends Activity> T openFromDrawer(int label, Class<T> type) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.left_drawer).findViewById(android.R.id.list);
        AppTest.waitFor("drawer entry", () -> entry(menu, text(label)) != null && Session.getInstance().getStationList() != null);
        entry(menu, text(label)).performClick();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        throw new AssertionError(type + " not started");
    }

    private static View entry(ListView menu, String label) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i).findViewById(R.id.content)).getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    static View row(Activity activity, int connectorKey) {
        TableLayout table = activity.findViewById(R.id.connectors_table);
        for (int i = 0; table != null && i < table.getChildCount(); i++) {
            if (Integer.valueOf(connectorKey).equals(table.getChildAt(i).getTag())) {
                return table.getChildAt(i);
            }
        }
        return null;
    }

    static void click(Activity activity, int connectorKey, int button) {
        row(activity, connectorKey).findViewById(button).performClick();
    }

    static String status(Activity activity, int connectorKey) {
        return ((TextView) row(activity, connectorKey).findViewById(R.id.connectorStatusText)).getText().toString();
    }

    static void waitForStatus(Activity activity, int connectorKey, int status) {
        AppTest.waitFor("connector " + connectorKey + " " + text(status), () -> text(status).equals(status(activity, connectorKey)));
    }

    /** Waits for the dialog showing the message and presses one of its buttons. */
    public static void answer(String message, int button) {
        press(waitForDialog(message), button);
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog waitForDialog(String message) {
        AppTest.waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
