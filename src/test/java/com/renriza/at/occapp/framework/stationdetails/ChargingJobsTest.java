/*
 * The tests log in a fresh user, open a station's details screen and act on a connector's row
 * through its buttons and the dialogs they raise. Dialogs are found with the latest-dialog shadow
 * and must be showing with the expected message before a button is pressed. After each press the
 * main looper is idled. Rows are found by their connector number as view tag. Status changes and
 * backend answers are polled with AppTest.waitFor. The static helpers also wrap the app's
 * authentication and charging services, including charge actions, listing and making reservations
 * and loading stations. They are public or package-visible so that other tests can reuse them.
 */
package com.renriza.at.occapp.framework.stationdetails;

import androidx.fragment.app.FragmentActivity;
import com.renriza.at.occapp.framework.tasks.PerformChargeActionTaskFragment;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.ChargeAction;
import com.renriza.at.occapp.framework.domain.model.ChargeActionType;
import com.renriza.at.occapp.framework.domain.model.ChargingMethodType;
import com.renriza.at.occapp.framework.domain.model.ChargingStationInfo;
import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.ChargeActionResult;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationResponse;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservationV2;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.List;

/** Charging, direct payment and reserving from a connector's row in the station details. */
@RunWith(RobolectricTestRunner.class)
public class ChargingJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the state this call prepares.
        AppTest.prepare();
    }

    @Test
    public void startAndStopChargingFromConnectorRow() throws Exception {
        login("charger");
        Activity details = openStation("AT*VIE*E1001");
        // Connector rows carry their connector number as tag, so 1 picks the first connector's
        // row.
        click(details, 1, R.id.startChargeButton);
        answer(text(R.string.start_charging_message), BUTTON_POSITIVE);
        waitForStatus(details, 1, R.string.connector_status_for_lists_occupied);
        // The same fragment instance is kept and waited on after the start and again after the
        // stop.
        AsyncTaskFragment<?, ?, ?> action = (AsyncTaskFragment<?, ?, ?>) ((FragmentActivity) details)
                .getSupportFragmentManager().findFragmentByTag(PerformChargeActionTaskFragment.TAG);
        // The status can change before the fragment's task ends; waiting here makes the next click
        // start only after that task is over.
        AppTest.waitFor("the start's answer", () -> !action.isRunning());

        // the connector is charging now: a second start is refused
        click(details, 1, R.id.startChargeButton);
        // A second start raises the same confirmation first, and only after it the refusal
        // message.
        answer(text(R.string.start_charging_message), BUTTON_POSITIVE);
        answer(text(R.string.start_charging_free_connector_not_successful_message), BUTTON_POSITIVE);

        click(details, 1, R.id.stopChargeButton);
        answer(text(R.string.stop_charging_message), BUTTON_POSITIVE);
        waitForStatus(details, 1, R.string.connector_status_for_lists_available);
        AppTest.waitFor("the stop's answer", () -> !action.isRunning());
    }

    @Test
    public void notLoggedInAsksForLoginOrOffersDirectPayment() throws Exception {
        // Clearing the session's customer leaves the screen without a logged-in user.
        Session.getInstance().clearCustomer(app());
        Activity details = openStation("AT*VIE*E1001");
        click(details, 1, R.id.startChargeButton);
        AlertDialog dialog = waitForDialog(text(R.string.login_required_message_new));
        // The login prompt has a neutral button labelled for direct payment.
        assertEquals(text(R.string.start_charging_direct_payment), dialog.getButton(BUTTON_NEUTRAL).getText().toString());
        press(dialog, BUTTON_NEUTRAL);
        Intent payment = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        // The payment URL names the connector's EVSE id, the station's id with "*1" added.
        assertEquals("https://localhost:8443/pay?evse=AT*VIE*E1001*1", payment.getDataString());

        // Connector 2 raises the same prompt; its positive button leads to the login screen.
        click(details, 2, R.id.startChargeButton);
        answer(text(R.string.login_required_message_new), BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reserveConnectorFromItsRow() throws Exception {
        login("reserver");
        Activity details = openStation("AT*VIE*E1004");
        click(details, 1, R.id.connectorReservationButton);
        answer(text(R.string.connector_reservation_dialog_text), BUTTON_POSITIVE);
        // reservations() is polled through the backend until the reservation shows up.
        AppTest.waitFor("the reservation", () -> !reservations().isEmpty());
        SoapReservationV2 reservation = reservations().get(0);
        assertEquals("AT*VIE*E1004*1", reservation.getEvseId());
        // The end time is formatted with the default locale's short date and time, as the expected
        // success message needs.
        String until = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(reservation.getValidTo());
        answer(app().getString(R.string.connector_reservation_successful_with_endtime, until), BUTTON_POSITIVE);
        // A manual refresh reloads the connector status, which should then read as reserved.
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        waitForStatus(details, 1, R.string.connector_status_for_lists_reserved);
        // The test ends by cancelling the reservation through the charging service, and the answer
        // must be "Accepted".
        assertEquals("Accepted", ChargingService.cancelReservationV2(app(), OCCMobilityServiceProvider.getInstance(), reservation));
    }

    // ------------------------------------------------------------------ what the charging tests share

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(int id) {
        return app().getString(id);
    }

    /** Registers a new user and logs in with it as the app's login does; returns the user name. */
    public static String login(String prefix) {
        // The nanoTime suffix makes each name unique, for example "charger" followed by the
        // current counter.
        return signIn(prefix + System.nanoTime(), true);
    }

    /** Registers (again) and logs in with the given name, keeping the credentials or not. */
    public static String signIn(String name, boolean keepCredentials) {
        // The registration result is not checked, so a name that already exists still goes on to
        // the login below.
        AuthenticationService.registerUser(app(), OCCMobilityServiceProvider.getInstance(), name, "geheim123", name + "@example.com", "01.01.1980");
        // The login answer must read "success"; keepCredentials decides whether the app keeps the
        // user's credentials.
        assertEquals("success", AuthenticationService.login(app(), OCCMobilityServiceProvider.getInstance(), name, "geheim123", true,
                keepCredentials).getLoginResult().getResultString());
        return name;
    }

    /** A start or stop on an own station's connector, sent through the app's charging service as the station details send it. */
    public static ChargeActionResult act(ChargeActionType type, String stationKey, int connectorKey) throws InvalidSessionException {
        // The action's EVSE id is derived from the station key: "VIE1002" with connector 1 gives
        // "AT*VIE*E1002*1", since substring(3) drops the first three characters. The key must
        // therefore have at least three characters.
        ChargeAction action = new ChargeAction(type);
        action.setChargingStationInfo(new ChargingStationInfo(stationKey, new ChargingStationProvider("AT", "Wien Energie")));
        action.setConnectorKey(connectorKey);
        action.setChargingMethod(ChargingMethodType.EVSE_POI);
        action.setEvseId("AT*VIE*E" + stationKey.substring(3) + "*" + connectorKey);
        action.setSource("OCC");
        return ChargingService.performChargeAction(app(), OCCMobilityServiceProvider.getInstance(), Session.getInstance().getCustomer(app()), action);
    }

    /** The logged-in user's reservations as the app's charging service reads them. */
    public static List<SoapReservationV2> reservations() {
        try {
            // The checked session exception is rethrown unchecked, so this can be called inside a
            // waitFor condition, which cannot throw checked exceptions.
            return ChargingService.getListDynamicReservationsV2(app(), OCCMobilityServiceProvider.getInstance(), Session.getInstance().getCustomer(app()));
        } catch (InvalidSessionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reserves a connector through the app's charging service with the user's contract key. */
    public static SoapReservationResponse reserve(String evseId) throws InvalidSessionException {
        Customer customer = Session.getInstance().getCustomer(app());
        // The contract key comes from translating the session's customer into a user.
        return ChargingService.reserveNowDefaultV2(app(), OCCMobilityServiceProvider.getInstance(), customer,
                CustomerTranslator.toUser(app(), customer).getContractKey(), evseId);
    }

    /** Brings the stations around Vienna into the database through the app's station service. */
    public static void loadStations() throws Exception {
        Location vienna = new Location("gps");
        vienna.setLatitude(48.2082);
        vienna.setLongitude(16.3738);
        // The fix and the values 50 and -1 are passed to the station service unchanged.
        ChargingStationService.fetchAndStoreEVSEPOIStations(app(), OCCMobilityServiceProvider.getInstance(), vienna, 50, -1);
    }

    /** Opens a station's details as the station list does; returns them once the connectors are shown. */
    static Activity openStation(String stationEvseId) throws Exception {
        // Stations are loaded on every call, so the EVSE id can be resolved on the next lines.
        loadStations();
        ChargingStationDatasource datasource = new ChargingStationDatasource(app());
        datasource.open();
        Intent intent = new Intent(app(), OccStationActivity.class)
                .setData(ChargingContract.Stations.buildConnectorsUri(datasource.getStationId(stationEvseId)));
        datasource.close();
        Activity activity = Robolectric.buildActivity(OccStationActivity.class, intent).setup().get();
        // Returns only once the row tagged with connector 1 exists, so callers can click it at
        // once.
        AppTest.waitFor("connector rows", () -> activity.findViewById(R.id.connectors_table).findViewWithTag(1) != null);
        return activity;
    }

    /** Starts the main screen, taps the drawer entry and starts the activity it opens. */
    public static <T extends Activity> T openFromDrawer(int label, Class<T> type) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup menu = main.findViewById(R.id.left_drawer).findViewById(android.R.id.list);
        // Waits for the drawer entries and for the session's station list before any entry is
        // clicked.
        AppTest.waitFor("drawer entry", () -> menu.getChildCount() > 0 && Session.getInstance().getStationList() != null);
        // No break: every entry whose text matches the label is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (text(label).equals(((TextView) menu.getChildAt(i).findViewById(R.id.content)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        // Started activities of other types are taken off the queue and skipped.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        // Reached when the queue runs dry without an activity of the wanted type.
        throw new AssertionError(type + " not started");
    }

    static void click(Activity details, int connectorKey, int button) {
        // A missing row or button makes this throw a NullPointerException.
        details.findViewById(R.id.connectors_table).findViewWithTag(connectorKey).findViewById(button).performClick();
    }

    static void waitForStatus(Activity details, int connectorKey, int status) {
        AppTest.waitFor("connector " + connectorKey + " " + text(status), () -> text(status).equals(((TextView) details
                .findViewById(R.id.connectors_table).findViewWithTag(connectorKey).findViewById(R.id.connectorStatusText)).getText().toString()));
    }

    /** Waits for the dialog showing the message and presses one of its buttons. */
    public static void answer(String message, int button) {
        press(waitForDialog(message), button);
    }

    static AlertDialog waitForDialog(String message) {
        // The latest dialog must be showing, so an already dismissed dialog with the same message
        // does not count.
        AppTest.waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
