/*
 * Pushes a charging message into the messaging service the way the platform would, then checks the
 * posted notification on the "chargings" channel and where its tap leads. The second test
 * registers and logs in a user through the login screen, then compares the Firebase token with the
 * one the backend keeps for that user. The notification test needs `LauncherTest.startMain` to run
 * first, and notifications pile up across its two deliveries, so the final count only holds if the
 * unknown id adds none.
 */
package com.renriza.at.occapp.framework.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.at.wienenergie.tanke.AppTest;
import com.at.wienenergie.tanke.LauncherTest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;
import com.renriza.at.occapp.framework.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Map;

/** Push messages about chargings, and the push token sent with the login. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void chargingMessagePostsNotificationThatOpensTheStation() throws Exception {
        LauncherTest.startMain(); // the splash makes the channel, the main screen stores the stations
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // The id names connector 2 of station AT*VIE*E1001, so the notification must open that
        // connector's station.
        deliver(message("AT*VIE*E1001*2"));

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("chargings", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("chargings"));
        assertEquals("Ladevorgang beendet", notification.extras.getString(Notification.EXTRA_TITLE));
        // The content intent is a PendingIntent; its shadow gives back the Intent it wraps, so
        // component and data can be checked without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OccStationActivity.class.getName(), open.getComponent().getClassName());
        // The URI uses the app's own station id, looked up from the station's EVSE id, not the
        // EVSE id itself.
        assertEquals(ChargingContract.Stations.buildConnectorsUri(LauncherTest.stationId("AT*VIE*E1001")), open.getData());

        // a charging point the app doesn't know posts nothing
        deliver(message("AT*XXX*E9999*1"));
        // Still one, so the second delivery added no notification.
        assertEquals(1, notifications.size());
    }

    @Test
    public void loginSendsThePushToken() throws Exception {
        AppTest.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // The time suffix gives each run its own user name, so registering does not meet a name
        // the backend already holds.
        String user = "push" + System.nanoTime();
        AuthenticationService.registerUser(app, OCCMobilityServiceProvider.getInstance(), user, "geheim123",
                user + "@example.org", "1980-01-01");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("geheim123");
        login.findViewById(R.id.login).performClick();
        // Success is detected by the screen finishing itself; the wait polls `isFinishing`.
        AppTest.waitFor("the login to finish", login::isFinishing);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        // Equal only if the login sent the token that the local Firebase instance reports.
        assertEquals(token, backendUserField(user, "pushToken"));
    }

    /** As the system delivers a push message: the service's start command with the message in its extras. */
    private static void deliver(Bundle message) {
        // The extras of this intent are the message's data fields, which is where the service
        // reads title, body and charge point id.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        // `create` then `startCommand` with flags 0 and start id 1 runs the service's delivery
        // path once on the test thread.
        Robolectric.buildService(OccFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    private static Bundle message(String chargingPointId) {
        Bundle bundle = new Bundle();
        // The message id is derived from the charge point id, so the two messages in a test carry
        // different ids.
        bundle.putString("google.message_id", "m-" + chargingPointId);
        bundle.putString("gcm.notification.title", "Ladevorgang beendet");
        bundle.putString("gcm.notification.body", "Ihr Fahrzeug ist geladen.");
        // Only this key carries the charge point id that the service resolves to a station.
        bundle.putString(OccFirebaseMessagingService.EVSE_ID_KEYWORD, chargingPointId);
        return bundle;
    }

    /** What the running backend stand-in keeps about a user (it may live in another test sandbox). */
    private static Object backendUserField(String name, String field) throws Exception {
        // The backend object is shared through system properties, so its class cannot be named
        // here; each field is read by name with `setAccessible`. The user must exist, or
        // `getClass` on a null entry throws.
        Object backend = System.getProperties().get("backend.Backend");
        Field users = backend.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(backend)).get(name);
        Field value = user.getClass().getDeclaredField(field);
        value.setAccessible(true);
        return value.get(user);
    }
}
