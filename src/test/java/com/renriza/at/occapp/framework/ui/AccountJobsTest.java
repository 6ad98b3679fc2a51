/*
 * Walks the account features through the real activities under Robolectric: registration, login
 * from the onboarding page or the drawer, card choice, session renewal, logout, forced password
 * change and password reset. Each test starts MainActivity, follows each started intent into the
 * next activity, fills text fields by id and clicks buttons found by id or by label. It then
 * checks toasts, dialogs, the stored user preferences and the Session singleton. The main
 * controller is kept in a field, so the login, sign-in, chargings and drawer helpers all act on
 * the same main screen. Some tests change private state by reflection, both the backend's user
 * records reached through the system properties and the provider's AppConfig.
 */
package com.renriza.at.occapp.framework.ui;

import org.robolectric.shadows.ShadowAlertDialog;
import java.util.Map;
import static com.at.wienenergie.tanke.AppTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.at.wienenergie.tanke.AppTest;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.config.AppConfig;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.MobileAppRegisterServiceConnector;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.onboarding.OnboardingActivity;
import com.renriza.at.occapp.framework.onboarding.WebAppInterface;
import com.renriza.at.occapp.framework.tasks.GetListTransactionsTaskFragment;
import com.renriza.at.occapp.framework.transactions.TransactionsListActivity;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.Predicate;

/** Account jobs, reached from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * PW is the password used in every valid form, so it passes the screens' local checks. MAIL is
     * appended to a fresh name to give each account its own address.
     */
    private static final String PW = "secret123", MAIL = "@example.at";
    /**
     * Field ids in the order fill assigns values. Values 0 to 3 of a form row go to these fields,
     * and value 4 is the expected message.
     */
    private static final int[] REGISTER = {R.id.username_register, R.id.email_register, R.id.new_password_register, R.id.rep_new_password_register};
    private static final int[] CHANGE = {R.id.username_change, R.id.old_password_change, R.id.new_password_change, R.id.rep_new_password_change};
    private Application app;
    /**
     * Stays null until main() runs. loginFromDrawer uses that to decide whether to build a main
     * screen that skips onboarding.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppTest.prepare();
        app = RuntimeEnvironment.getApplication();
        // Drops any customer left from an earlier test, so each test starts logged out.
        Session.getInstance().clearCustomer(app);
    }

    @Test
    public void registerRefusesBadFormsLocallyAndRegistersAValidOne() {
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.register_user_button).performClick();
        RegisterUserActivity reg = next(login, RegisterUserActivity.class);
        String name = newName();
        // Each row differs from a valid form in one respect: username, email, a missing or
        // mismatched repeated password, or a password that fails the complexity check.
        Object[][] refused = {{"", name + MAIL, PW, PW, R.string.register_username_missing},
                {name, "", PW, PW, R.string.register_email_missing}, {name, name + MAIL, PW, "", R.string.register_password_missing},
                {name, "no-mail", PW, PW, R.string.register_password_wrong}, {name, name + MAIL, PW, "secret124", R.string.change_password_mismatch},
                {name, name + MAIL, "secretpw", "secretpw", R.string.change_password_not_matching_complexity}};
        for (Object[] form : refused) {
            fill(reg, form, REGISTER);
            button(reg, R.string.register_user).performClick();
            assertEquals(s((Integer) form[4]), toast());
            // A hidden progress bar shows that the refused form started no request.
            assertNotEquals("nothing sent", View.VISIBLE, reg.findViewById(R.id.register_progress_bar).getVisibility());
        }
        fill(reg, new Object[]{name, name + MAIL, PW, PW}, REGISTER);
        ((DatePicker) reg.findViewById(R.id.register_birthdate_picker)).updateDate(1990, 4, 15);
        button(reg, R.string.register_user).performClick();
        confirm(s(R.string.register_user_successfully), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(reg.isFinishing());
        // Logging in through the service, bypassing the UI, shows that the account really exists
        // at the backend.
        assertEquals("success", AuthenticationService.login(app, provider(), name, PW, false, false).getLoginResult().getResultString());
    }

    @Test
    public void logInFromTheFirstRunPromptTakesTheOneCardAndKeepsTheUserSignedIn() {
        String name = register(newName());
        // PrefUtils.setDidEverRun is not set here, so this start counts as a first run and opens
        // onboarding.
        MainActivity m = main();
        OnboardingActivity onboarding = next(m, OnboardingActivity.class);
        WebView page = (WebView) view(onboarding, v -> v instanceof WebView);
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).intentToMapView();
        LoginActivity login = next(onboarding, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_later_button).getVisibility());

        // This failure text comes from the backend, not from a string resource.
        logIn(login, name, "wrong123", true);
        waitFor("failure message", () -> "Wrong username or password".equals(text(login, R.id.message)));
        assertFalse(Session.getInstance().isLoggedIn(app));
        logIn(login, name, PW, true);
        waitFor("login finished", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(s(R.string.login_successfully), toast());
        // The session holds the account's single card, whose contract key starts with this prefix.
        assertTrue(CustomerTranslator.toUser(app, Session.getInstance().getCustomer(app)).getContractKey().startsWith("AT-VIE-C"));
        assertNotNull("keep signed in stores the credentials", UserPrefUtils.getEncryptedPassword(app));
        assertTrue(UserPrefUtils.isSessionKeyValid(app));
        // Pausing and resuming lets the main screen rebuild its drawer, which should now lead with
        // the logout entry and the logged-in items.
        main.pause().resume();
        assertEquals(List.of(s(R.string.logout) + " " + name, s(R.string.reservations), s(R.string.chargings)), drawer(m, null).subList(0, 3));
    }

    @Test
    public void logInWithSeveralCardsAsksWhichCardToUse() throws Exception {
        String name = register(newName());
        // the account holds a second card at the backend
        Object backend = System.getProperties().get("backend.Backend");
        Field users = backend.getClass().getDeclaredField("users");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(backend)).get(name);
        Field cards = user.getClass().getDeclaredField("cards");
        cards.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> held = (Map<String, String>) cards.get(user);
        // The cards map holds contract keys mapped to card labels. One added entry gives the
        // account two cards, which makes login ask for a choice.
        held.put("AT-VIE-X" + name, "VIE-SECOND");

        LoginActivity login = loginFromDrawer();
        logIn(login, name, PW, false);
        waitFor("card choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && s(R.string.card_selection_window_header)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The list holds two entries, and the added card's label sits at index 1.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        assertEquals("VIE-SECOND", choice.getListView().getAdapter().getItem(1));
        shadowOf(choice).clickOnItem(1);
        waitFor("login finished", login::isFinishing);
        // The chosen card's contract key becomes the session's.
        assertEquals("AT-VIE-X" + name, CustomerTranslator.toUser(app, Session.getInstance().getCustomer(app)).getContractKey());
    }

    @Test
    public void sessionIsRenewedBeforeItExpiresAndReloggedOnceAfterSessionInvalid() throws Exception {
        signIn(register(newName()), true);
        String first = UserPrefUtils.getSessionKey(app);
        // 90 % of the session timeout have passed: the stored validity ends now
        app.getSharedPreferences("user_pref", 0).edit().putLong("sesion_validation_end", new Date().getTime()).apply();
        String renewed = openChargings();
        // A different key after loading the chargings shows that the session was renewed.
        assertNotEquals(first, renewed);
        assertTrue(UserPrefUtils.isSessionKeyValid(app));
        // the server ends the session while the app still holds it for valid
        new MobileAppRegisterServiceConnector(provider().getRegisterServiceUri()).logoutUser(app, renewed);
        // Keep signed in stored the credentials, so the load logs in again and gets a new key
        // instead of showing the invalid-session toast.
        assertNotEquals(renewed, openChargings());
        assertNotEquals(s(R.string.invalid_session), toast());
        assertTrue(Session.getInstance().isLoggedIn(app));
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionAndKeepsARememberedName() throws Exception {
        appConfig().setHasStoreCredentials(false); // a brand that offers "remember me" instead of "keep signed in"
        String name = register(newName());
        signIn(name, false);
        String key = UserPrefUtils.getSessionKey(app);
        // Taps the drawer row whose label starts with the logout text followed by the user's name.
        drawer(main.get(), s(R.string.logout) + " " + name);
        confirm(s(R.string.logout_confirmation), DialogInterface.BUTTON_POSITIVE);
        waitFor("logout", () -> s(R.string.logout_successfully).equals(toast()));
        assertEquals(s(R.string.login), drawer(main.get(), null).get(0));
        assertFalse(drawer(main.get(), null).contains(s(R.string.chargings)));
        // Logging out the old key a second time is refused, which shows the server already ended
        // that session.
        assertThrows("session ended at the server", InvalidSessionException.class,
                () -> new MobileAppRegisterServiceConnector(provider().getRegisterServiceUri()).logoutUser(app, key));
        LoginActivity login = loginFromDrawer();
        assertEquals(name, text(login, R.id.username));
        // With credential storing off, the remember-me box was used, so the login form comes back
        // with the name filled in and the box checked.
        assertTrue(((CheckBox) login.findViewById(R.id.remember_me)).isChecked());
    }

    @Test
    public void mustChangePwdOpensChangePasswordWhichChecksLocallyAndAtTheServer() {
        String name = register(newName());
        // Resetting the password marks the account as needing a new password before its next
        // login.
        AuthenticationService.resetUserPassword(app, provider(), name, name + MAIL); // flags the account
        LoginActivity login = loginFromDrawer();
        logIn(login, name, PW, true);
        waitFor("must change password", () -> s(R.string.login_mustChangePwd).equals(toast()));
        // The password field is cleared, and the login neither finishes nor creates a session.
        assertEquals("", text(login, R.id.password));
        assertFalse(login.isFinishing() || Session.getInstance().isLoggedIn(app));
        // The change-password screen is started from the login screen, so the next intent is taken
        // from it.
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        Object[][] refused = {{name, PW, "secret456", "secret457", R.string.change_password_mismatch},
                {name, PW, "secretpw", "secretpw", R.string.change_password_not_matching_complexity}};
        for (Object[] form : refused) {
            fill(change, form, CHANGE);
            change.findViewById(R.id.change_password_button).performClick();
            // On this screen a local refusal is shown in the message field, not as a toast.
            assertEquals(s((Integer) form[4]), text(change, R.id.message));
            assertNotEquals("nothing sent", View.VISIBLE, change.findViewById(R.id.progress_bar).getVisibility());
        }
        fill(change, new Object[]{name, "wrong123", "secret456", "secret456"}, CHANGE);
        change.findViewById(R.id.change_password_button).performClick();
        // This refusal comes from the backend, so the request was sent this time.
        waitFor("old password refused", () -> "Old password is wrong".equals(text(change, R.id.message)));
        fill(change, new Object[]{name, PW, "secret456", "secret456"}, CHANGE);
        change.findViewById(R.id.change_password_button).performClick();
        waitFor("password changed", change::isFinishing);
        assertEquals(s(R.string.change_password_successfully), toast());
        // The login activity stays open behind the change screen and is reused with the new
        // password.
        logIn(login, name, "secret456", true);
        waitFor("login with the new password", login::isFinishing);
    }

    @Test
    public void resetPasswordBySimpleAndEnhancedFormRefusingWrongPairs() throws Exception {
        String name = register(newName());
        appConfig().getUserConfig().setHasResetPasswordEnhanced(false); // a brand with the simple form
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.restore_password_button).performClick();
        RestorePasswordActivity simple = next(login, RestorePasswordActivity.class);
        // The first address does not belong to the account and the second does. The loop expects
        // the screen to finish only for the matching one.
        for (String mail : new String[]{"other" + MAIL, name + MAIL}) {
            fill(simple, new Object[]{name, mail}, R.id.username_restore, R.id.email_restore);
            simple.findViewById(R.id.restore_password_button).performClick();
            // Waits for either outcome, because a refusal leaves the screen open with the
            // backend's message.
            waitFor("answer", () -> simple.isFinishing() || "Invalid user data".equals(text(simple, R.id.message)));
            assertEquals(mail.equals(name + MAIL), simple.isFinishing());
        }
        assertEquals(s(R.string.reset_password_successfully), toast());

        // The flag is read when the restore button is clicked, so the same login screen now starts
        // the enhanced form.
        appConfig().getUserConfig().setHasResetPasswordEnhanced(true); // the shipped form
        login.findViewById(R.id.restore_password_button).performClick();
        RestorePasswordEnhancedActivity enhanced = next(login, RestorePasswordEnhancedActivity.class);
        fill(enhanced, new Object[]{name, name + MAIL, "secret789", "secret789"}, R.id.username_restore_password_enhanced,
                R.id.email_restore_password_enhanced, R.id.new_password_restore_password_enhanced, R.id.rep_new_password_restore_password_enhanced);
        DatePicker birthDate = enhanced.findViewById(R.id.register_birthdate_picker);
        // A birth date one year off the registered one makes the backend refuse the reset.
        birthDate.updateDate(1991, 4, 15);
        button(enhanced, R.string.restore_password_title).performClick();
        waitFor("wrong birth date refused", () -> s(R.string.register_userdata_wrong).equals(toast()));
        birthDate.updateDate(1990, 4, 15);
        button(enhanced, R.string.restore_password_title).performClick();
        confirm(s(R.string.restore_password_successfully), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(enhanced.isFinishing());
        logIn(login, name, "secret789", true);
        waitFor("login with the new password", login::isFinishing);
    }

    /**
     * nanoTime gives a new name on each call, so accounts made in different tests do not collide
     * at the backend.
     */
    private static String newName() { return "u" + System.nanoTime(); }

    private String s(int id) { return app.getString(id); }

    /**
     * String.valueOf turns a missing toast into the text "null", so comparisons never meet a null.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    private static MobilityServiceProvider provider() { return OCCMobilityServiceProvider.getInstance(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Reads the private appConfig field declared on MobilityServiceProvider from the provider
     * singleton. Its setters therefore change the configuration the screens read.
     */
    private static AppConfig appConfig() throws ReflectiveOperationException {
        Field config = MobilityServiceProvider.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        return (AppConfig) config.get(provider());
    }

    /** Registers an account as the registration screen does (birth date 1990-05-15). */
    private String register(String name) {
        AuthenticationService.registerUser(app, provider(), name, PW, name + MAIL, "1990-05-15");
        return name;
    }

    private MainActivity main() {
        // setup() runs the activity through create, start and resume. Idling then runs the work
        // those steps posted to the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private LoginActivity loginFromDrawer() {
        if (main == null) {
            // Set before main() so that start skips onboarding and the drawer can be used
            // directly.
            PrefUtils.setDidEverRun(app, true); // a later start: no onboarding
            main();
        }
        // When main is already set, the same main screen is reused, keeping its drawer and result
        // handling.
        drawer(main.get(), s(R.string.login));
        return next(main.get(), LoginActivity.class);
    }

    /** Drawer -> Login with the account, its one card taken; the result goes back to the main screen. */
    private void signIn(String name, boolean keepSignedIn) {
        LoginActivity login = loginFromDrawer();
        logIn(login, name, PW, keepSignedIn);
        waitFor("login finished", login::isFinishing);
        // Hands the login's result code to the main activity's result handling, so the main screen
        // reacts as after a real return from login.
        shadowOf(main.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
    }

    private static void logIn(LoginActivity login, String name, String password, boolean keepSignedIn) {
        fill(login, new Object[]{name, password}, R.id.username, R.id.password);
        ((CheckBox) login.findViewById(keepSignedIn ? R.id.keep_signed_in : R.id.remember_me)).setChecked(true);
        login.findViewById(R.id.login).performClick();
    }

    /** Drawer -> my chargings; returns the session key the list was loaded with. */
    private String openChargings() {
        drawer(main.get(), s(R.string.chargings));
        TransactionsListActivity list = next(main.get(), TransactionsListActivity.class);
        // The loading task is found by the tag made from its class's simple name. Waiting until it
        // stops running ensures any renewal or re-login during the load has finished.
        AsyncTaskFragment<?, ?, ?> task = (AsyncTaskFragment<?, ?, ?>) list.getSupportFragmentManager()
                .findFragmentByTag(GetListTransactionsTaskFragment.class.getSimpleName());
        waitFor("chargings loaded", () -> !task.isRunning());
        // Read after the load, so the key reflects any renewal or re-login the load caused.
        return UserPrefUtils.getSessionKey(app);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from that intent gives it the extras its caller set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The drawer's labels as the list shows them; taps the row that starts with {@code tap}, if given. */
    private static List<String> drawer(FragmentActivity a, String tap) {
        // Idling first lets the menu fragment lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((ListFragment) a.getSupportFragmentManager().findFragmentByTag("tag_menu")).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString());
            // Only the first row whose label starts with tap is clicked, and the labels read up to
            // that row are returned.
            if (tap != null && labels.get(i).startsWith(tap)) {
                list.getChildAt(i).performClick();
                return labels;
            }
        }
        // If tap was given but no row matched, this fails and lists the labels that were seen.
        assertNull(tap + " not in " + labels, tap);
        return labels;
    }

    private static void fill(Activity a, Object[] values, int... ids) {
        // values[i] goes to ids[i]. Values beyond the ids, such as a form row's expected message,
        // are ignored.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText((String) values[i]);
        }
    }

    private static View view(Activity a, Predicate<View> matches) {
        // Breadth-first search over the window's view tree. Children are appended to the list
        // while it is walked, and the first match wins.
        List<View> views = new ArrayList<>(List.of(a.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (matches.test(views.get(i))) {
                return views.get(i);
            }
            for (int c = 0; views.get(i) instanceof ViewGroup && c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(c));
            }
        }
        throw new AssertionError("view not found in " + a.getClass().getSimpleName());
    }

    private static Button button(Activity a, int text) {
        // Buttons are matched by their text equal to the resource string, for screens where the
        // test finds them by label.
        return (Button) view(a, v -> v instanceof Button && ((Button) v).getText().toString().equals(a.getString(text)));
    }

    /** Waits for the alert with this message and taps its button. */
    private static void confirm(String message, int which) {
        // Waits until the latest dialog is a showing alert with exactly this message, so an
        // earlier dialog is never clicked.
        waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs what the click posted, such as finishing the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
