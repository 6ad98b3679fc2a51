/*
 * Lists, refreshes and cancels the user's reservations on the reservation list screen opened from
 * the drawer. A reservation made through the shared charging test helpers appears after a
 * pull-to-refresh gesture or the refresh menu item, and cancelling it through the row's undo
 * button takes two dialog confirmations. Static view shadow flags are turned on before each test
 * and off afterwards, because they affect every view in the process.
 */
package com.renriza.at.occapp.framework.reservation;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.answer;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.app;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.reservations;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.reserve;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapReservation;
import com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** The user's reservations from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReservationJobsTest {

    /**
     * A connector EVSE id; the reservation row is expected to show it in the reservation_evseid
     * text.
     */
    private static final String EVSE_ID = "AT*VIE*E1006*2";

    @Before
    public void setUp() throws Exception {
        AppTest.prepare();
        // the pull-down spinner starts the refresh when its view animation ends, as the screen is drawn
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void tearDown() {
        // Reset so later tests run with the default shadow view behaviour.
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void listRefreshAndCancelReservations() throws Exception {
        // Logging in and loading stations must come before opening the list, which shows the
        // logged-in user's reservations.
        ChargingJobsTest.login("lister");
        ChargingJobsTest.loadStations();
        ReservationListActivity list = ChargingJobsTest.openFromDrawer(R.string.reservations, ReservationListActivity.class);
        ListView rows = list.findViewById(R.id.reservations_list_view);
        // Waits for the empty view so the first load has finished before the reservation is made.
        AppTest.waitFor("empty list", () -> list.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);

        // Made outside the screen, so the list shows it only after a refresh.
        SoapReservation reservation = reserve(EVSE_ID).getReservation();
        pullToRefresh(list.findViewById(R.id.reservationRefreshView));
        AppTest.waitFor("reservation row", () -> rows.getChildCount() == 1);
        assertEquals(app().getString(R.string.reservation_evseid, EVSE_ID), rowText(rows, R.id.evseIdText));
        // The row shows the validTo value's toString form.
        assertEquals(reservation.getValidTo().toString(), rowText(rows, R.id.reservation_time));

        rows.getChildAt(0).findViewById(R.id.reservation_connector_undo).performClick();
        // The first dialog asks for confirmation; the second reports the cancellation, and both
        // must be confirmed.
        answer(text(R.string.connector_reservation_cancel_dialog_text), BUTTON_POSITIVE);
        answer(text(R.string.connector_reservation_cancelled_dialog_text), BUTTON_POSITIVE);
        AppTest.waitFor("row gone", () -> rows.getChildCount() == 0);
        // Checks that the cancellation also reached the backend, not only the list.
        assertTrue(reservations().isEmpty());

        reserve(EVSE_ID);
        // The menu's refresh item is the second way to reload the list.
        shadowOf(list).clickMenuItem(R.id.menu_refresh);
        AppTest.waitFor("reservation row again", () -> rows.getChildCount() == 1);
        // Cancels the remaining reservation directly so the user's reservation list is left empty.
        ChargingService.cancelReservationV2(app(), OCCMobilityServiceProvider.getInstance(), reservations().get(0));
    }

    private static String rowText(ListView rows, int id) {
        return ((TextView) rows.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** The user's pull-down gesture on the list. */
    private static void pullToRefresh(View view) {
        long time = SystemClock.uptimeMillis();
        // Drags down the horizontal middle of the view.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty move events from y 30 to 410 in steps of 20, each timed y milliseconds after the
        // down event.
        for (int y = 30; y <= 410; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release at y 410 after 500 ms ends a 400 pixel pull.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, 410, 0));
    }
}
