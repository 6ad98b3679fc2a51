/*
 * Drives the charging-history screen end to end under Robolectric: it logs a user in, makes two
 * charges through the app's charging actions, and then reads the rows the history activity lists.
 * Rows are read column by column through view ids. The sort order is switched with the spinner.
 * The period buttons are checked after the recorded charges are moved back in time by reflection
 * on the backend object kept in the system properties. Login, station loading, drawer navigation
 * and the charging actions come from ChargingJobsTest, and the app preparation comes from AppTest.
 */
package com.renriza.at.occapp.framework.transactions;

import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.act;
import static com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.ChargeActionType;
import com.renriza.at.occapp.framework.domain.model.results.ChargeActionResult;
import com.renriza.at.occapp.framework.stationdetails.ChargingJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The user's charging history from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of the login and every screen the test opens.
        AppTest.prepare();
    }

    @Test
    public void chargingHistoryForPeriodSortedByDateDurationAndName() throws Exception {
        String user = ChargingJobsTest.login("historian");
        ChargingJobsTest.loadStations();
        TransactionsListActivity history = ChargingJobsTest.openFromDrawer(R.string.chargings, TransactionsListActivity.class);
        ListView rows = history.findViewById(R.id.transactions_list_view);

        // a short charge at Praterstern, then, a second later, a longer one at Karlsplatz
        charge("VIE1003", 1, 0);
        // Waiting until the wall-clock second changes gives the two charges different start
        // seconds, so their date order is fixed. For example, a first charge that ends at 12.9 s
        // makes the second one start at 13 s or later.
        long charged = System.currentTimeMillis();
        AppTest.waitFor("next second", () -> System.currentTimeMillis() / 1000 > charged / 1000);
        // Three seconds of charging, against none before, makes the Karlsplatz charge the longer
        // one.
        charge("VIE1002", 1, 3);

        // The list is loaded only once a period button is clicked, so the one-month filter fills
        // it here.
        history.findViewById(R.id.btn_one_month).performClick();
        AppTest.waitFor("two charges", () -> rows.getChildCount() == 2);
        // In the starting order the newer charge, Karlsplatz, comes first.
        assertEquals(List.of("Karlsplatz", "Praterstern"), column(rows, R.id.title));
        assertEquals(List.of("Anschluss 1, Typ 2", "Anschluss 1, CCS"), column(rows, R.id.type));
        for (String energy : column(rows, R.id.energy_loaded)) {
            // Only the format is checked, because the amount of energy comes from the backend.
            assertTrue(energy, energy.matches("\\d+\\.\\d+ kWh"));
        }
        // Only the label prefix of the first row is checked, since the duration that follows it
        // varies with timing.
        assertTrue(column(rows, R.id.duration).get(0).startsWith(app().getString(R.string.transactions_charge_duration)));

        Spinner order = history.findViewById(R.id.sortingOrder);
        order.setSelection(1);
        // Idling the main looper lets the spinner's selection handler re-sort the rows before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Praterstern", "Karlsplatz"), column(rows, R.id.title));
        order.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Karlsplatz is both newer and longer than Praterstern, so selection 2 puts it first
        // again.
        assertEquals(List.of("Karlsplatz", "Praterstern"), column(rows, R.id.title));

        // the periods: the Karlsplatz charge 10 days back, the Praterstern one 40
        age(user, "VIE1002", 10);
        age(user, "VIE1003", 40);
        history.findViewById(R.id.btn_one_week).performClick();
        // Charges 10 and 40 days old both fall outside one week, so the list empties.
        AppTest.waitFor("no charge in a week", () -> rows.getChildCount() == 0);
        history.findViewById(R.id.btn_one_month).performClick();
        // Only the charge 10 days back falls within one month.
        AppTest.waitFor("one charge in a month", () -> column(rows, R.id.title).equals(List.of("Karlsplatz")));
        history.findViewById(R.id.btn_three_month).performClick();
        // Three months reach back past 40 days and so include both charges.
        AppTest.waitFor("both in three months", () -> rows.getChildCount() == 2);
    }

    /** Moves the user's charge at the station the given days back, at the running backend stand-in. */
    private static void age(String user, String stationKey, int days) throws Exception {
        // The backend's private fields are reached only through reflection, by their declared
        // names.
        Object backend = System.getProperties().get("backend.Backend");
        for (Object charge : (List<?>) field(backend, "transactions")) {
            // A transaction matches when its user's name and its connector's station key both
            // equal the arguments, and every match is shifted.
            if (user.equals(field(field(charge, "user"), "name")) && stationKey.equals(field(field(field(charge, "conn"), "station"), "key"))) {
                for (String time : new String[]{"start", "end"}) {
                    Field f = charge.getClass().getDeclaredField(time);
                    f.setAccessible(true);
                    // The L suffix keeps the product a long. For example, 40 days are 40 ×
                    // 86,400,000 = 3,456,000,000 ms, which would overflow an int.
                    f.setLong(charge, f.getLong(charge) - days * 86400000L);
                }
            }
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, not at its superclasses, so a field
     * missing there throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts and, after the given seconds, stops charging through the app's charging service. */
    private static void charge(String stationKey, int connectorKey, int seconds) throws Exception {
        long start = System.currentTimeMillis();
        assertEquals(ChargeActionResult.SUCCESS, act(ChargeActionType.START_ROAMING, stationKey, connectorKey));
        // The wait is counted in whole seconds, so with 0 it returns at once. Real charging time
        // can be shorter than asked: a start at 12.9 s with 3 seconds stops at 15.0 s, after 2.1
        // s.
        AppTest.waitFor(seconds + " s of charging", () -> System.currentTimeMillis() / 1000 >= start / 1000 + seconds);
        assertEquals(ChargeActionResult.SUCCESS, act(ChargeActionType.STOP_ROAMING, stationKey, connectorKey));
    }

    /**
     * Reads only the rows that currently have child views, in screen order, so the result changes
     * as the list is reloaded or re-sorted.
     */
    private static List<String> column(ListView rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
