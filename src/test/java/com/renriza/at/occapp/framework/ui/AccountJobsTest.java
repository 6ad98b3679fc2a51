package com.renriza.at.occapp.framework.ui;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

/** Account jobs (issue 9) from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PW = "secret123", MAIL = "@example.at";
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppTest.prepare();
        app = RuntimeEnvironment.getApplication();
        Session.getInstance().clearCustomer(app);
    }

    @Test
    public void registerRefusesBadFormsLocallyAndRegistersAValidOne() {
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.register_user_button).performClick();
        RegisterUserActivity reg = next(login, RegisterUserActivity.class);
        String name = newName();
        Object[][] refused = {
                {"", name + MAIL, PW, PW, R.string.register_username_missing},
                {name, "", PW, PW, R.string.register_email_missing},
                {name, name + MAIL, PW, "", R.string.register_password_missing},
                {name, "no-mail", PW, PW, R.string.register_password_wrong},
                {name, name + MAIL, PW, "secret124", R.string.change_password_mismatch},
                {name, name + MAIL, "secretpw", "secretpw", R.string.change_password_not_matching_complexity}};
        for (Object[] form : refused) {
            fill(reg, form, R.id.username_register, R.id.email_register, R.id.new_password_register, R.id.rep_new_password_register);
            button(reg, R.string.register_user).performClick();
            assertEquals(app.getString((Integer) form[4]), String.valueOf(ShadowToast.getTextOfLatestToast()));
            assertNotEquals("nothing sent", View.VISIBLE, reg.findViewById(R.id.register_progress_bar).getVisibility());
        }
        fill(reg, new Object[]{name, name + MAIL, PW, PW}, R.id.username_register, R.id.email_register, R.id.new_password_register, R.id.rep_new_password_register);
        ((DatePicker) reg.findViewById(R.id.register_birthdate_picker)).updateDate(1990, 4, 15);
        button(reg, R.string.register_user).performClick();
        AlertDialog done = dialog(app.getString(R.string.register_user_successfully));
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(reg.isFinishing());
        assertEquals("success", AuthenticationService.login(app, provider(), name, PW, false, false).getLoginResult().getResultString());
    }


    @Test
    public void logInFromTheFirstRunPromptKeepsTheUserSignedIn() {
        String name = newName();
        register(name);
        MainActivity m = main();
        OnboardingActivity onboarding = next(m, OnboardingActivity.class);
        WebView page = find(onboarding, WebView.class);
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).intentToMapView();
        LoginActivity login = next(onboarding, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_later_button).getVisibility());

        logIn(login, name, "wrong123", true);
        waitFor("failure message", () -> "Wrong username or password".equals(text(login, R.id.message)));
        assertFalse(Session.getInstance().isLoggedIn(app));

        logIn(login, name, PW, true);
        waitFor("login finished", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(app.getString(R.string.login_successfully), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, Session.getInstance().getCustomer(app).getName());
        assertNotNull("keep signed in stores the credentials", UserPrefUtils.getEncryptedPassword(app));
        assertTrue(UserPrefUtils.isSessionKeyValid(app));
        main.pause().resume();
        assertEquals(List.of(app.getString(R.string.logout) + " " + name, app.getString(R.string.reservations),
                app.getString(R.string.chargings)), drawerLabels(m).subList(0, 3));
    }


    @Test
    public void sessionIsRenewedBeforeItExpiresAndReloggedOnceAfterSessionInvalid() throws Exception {
        String name = newName();
        register(name);
        signIn(name, true);
        String first = UserPrefUtils.getSessionKey(app);
        // 90 % of the session timeout have passed: the stored validity ends now
        app.getSharedPreferences("user_pref", 0).edit().putLong("sesion_validation_end", System.currentTimeMillis()).apply();
        String renewed = openChargings();
        assertNotEquals(first, renewed);
        assertTrue(UserPrefUtils.isSessionKeyValid(app));

        // the server ends the session while the app still holds it as valid
        new MobileAppRegisterServiceConnector(provider().getRegisterServiceUri()).logoutUser(app, renewed);
        String relogged = openChargings();
        assertNotEquals(renewed, relogged);
        assertNotEquals(app.getString(R.string.invalid_session), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(Session.getInstance().isLoggedIn(app));
    }


    @Test
    public void logOutFromTheDrawerEndsTheSessionAndKeepsARememberedName() throws Exception {
        appConfig().setHasStoreCredentials(false); // a brand that offers "remember me" instead of "keep signed in"
        String name = newName();
        register(name);
        signIn(name, false);
        String key = UserPrefUtils.getSessionKey(app);
        tapDrawer(main.get(), app.getString(R.string.logout) + " " + name);
        dialog(app.getString(R.string.logout_confirmation)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> app.getString(R.string.logout_successfully).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(app.getString(R.string.login), drawerLabels(main.get()).get(0));
        assertFalse(drawerLabels(main.get()).contains(app.getString(R.string.chargings)));
        assertThrows("session ended at the server", InvalidSessionException.class,
                () -> new MobileAppRegisterServiceConnector(provider().getRegisterServiceUri()).logoutUser(app, key));
        LoginActivity login = loginFromDrawer();
        assertEquals(name, text(login, R.id.username));
        assertTrue(((CheckBox) login.findViewById(R.id.remember_me)).isChecked());
    }


    @Test
    public void mustChangePwdOpensChangePasswordWhichChecksLocallyAndAtTheServer() {
        String name = newName();
        register(name);
        AuthenticationService.resetUserPassword(app, provider(), name, name + MAIL); // flags the account
        LoginActivity login = loginFromDrawer();
        logIn(login, name, PW, true);
        waitFor("must change password", () -> app.getString(R.string.login_mustChangePwd).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(login, R.id.password));
        assertFalse(login.isFinishing() || Session.getInstance().isLoggedIn(app));
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        int[] fields = {R.id.username_change, R.id.old_password_change, R.id.new_password_change, R.id.rep_new_password_change};
        Object[][] refused = {{name, PW, "secret456", "secret457", R.string.change_password_mismatch},
                {name, PW, "secretpw", "secretpw", R.string.change_password_not_matching_complexity}};
        for (Object[] form : refused) {
            fill(change, form, fields);
            change.findViewById(R.id.change_password_button).performClick();
            assertEquals(app.getString((Integer) form[4]), text(change, R.id.message));
            assertNotEquals("nothing sent", View.VISIBLE, change.findViewById(R.id.progress_bar).getVisibility());
        }
        fill(change, new Object[]{name, "wrong123", "secret456", "secret456"}, fields);
        change.findViewById(R.id.change_password_button).performClick();
        waitFor("old password refused", () -> "Old password is wrong".equals(text(change, R.id.message)));
        fill(change, new Object[]{name, PW, "secret456", "secret456"}, fields);
        change.findViewById(R.id.change_password_button).performClick();
        waitFor("password changed", change::isFinishing);
        assertEquals(app.getString(R.string.change_password_successfully), String.valueOf(ShadowToast.getTextOfLatestToast()));
        logIn(login, name, "secret456", true);
        waitFor("login with the new password", login::isFinishing);
        assertEquals(name, Session.getInstance().getCustomer(app).getName());
    }

    @Test
    public void resetPasswordBySimpleAndEnhancedFormRefusingWrongPairs() throws Exception {
        String name = newName();
        register(name);
        appConfig().getUserConfig().setHasResetPasswordEnhanced(false); // a brand with the simple form
        LoginActivity login = loginFromDrawer();
        login.findViewById(R.id.restore_password_button).performClick();
        RestorePasswordActivity simple = next(login, RestorePasswordActivity.class);
        fill(simple, new Object[]{name, "other" + MAIL}, R.id.username_restore, R.id.email_restore);
        simple.findViewById(R.id.restore_password_button).performClick();
        waitFor("wrong pair refused", () -> "Invalid user data".equals(text(simple, R.id.message)));
        fill(simple, new Object[]{name, name + MAIL}, R.id.username_restore, R.id.email_restore);
        simple.findViewById(R.id.restore_password_button).performClick();
        waitFor("reset requested", simple::isFinishing);
        assertEquals(app.getString(R.string.reset_password_successfully), String.valueOf(ShadowToast.getTextOfLatestToast()));

        appConfig().getUserConfig().setHasResetPasswordEnhanced(true); // the shipped form
        login.findViewById(R.id.restore_password_button).performClick();
        RestorePasswordEnhancedActivity enhanced = next(login, RestorePasswordEnhancedActivity.class);
        fill(enhanced, new Object[]{name, name + MAIL, "secret789", "secret789"}, R.id.username_restore_password_enhanced,
                R.id.email_restore_password_enhanced, R.id.new_password_restore_password_enhanced, R.id.rep_new_password_restore_password_enhanced);
        DatePicker birthDate = enhanced.findViewById(R.id.register_birthdate_picker);
        birthDate.updateDate(1991, 4, 15);
        button(enhanced, R.string.restore_password_title).performClick();
        waitFor("wrong birth date refused", () -> app.getString(R.string.register_userdata_wrong).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        birthDate.updateDate(1990, 4, 15);
        button(enhanced, R.string.restore_password_title).performClick();
        dialog(app.getString(R.string.restore_password_successfully)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(enhanced.isFinishing());
        logIn(login, name, "secret789", true);
        waitFor("login with the new password", login::isFinishing);
    }

    // ------------------------------------------------------------------ helpers

    private static String newName() {
        return "u" + System.nanoTime();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppConfig appConfig() throws ReflectiveOperationException {
        Field config = MobilityServiceProvider.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        return (AppConfig) config.get(provider());
    }

    private static MobilityServiceProvider provider() {
        return OCCMobilityServiceProvider.getInstance();
    }

    /** Registers an account the way the registration screen does (birth date 1990-05-15). */
    private void register(String name) {
        AuthenticationService.registerUser(app, provider(), name, PW, name + MAIL, "1990-05-15");
    }

    private MainActivity main() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    private LoginActivity loginFromDrawer() {
        if (main == null) {
            PrefUtils.setDidEverRun(app, true); // a later start: no onboarding
            main();
        }
        MainActivity m = main.get();
        tapDrawer(m, app.getString(R.string.login));
        return next(m, LoginActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> drawerLabels(FragmentActivity a) {
        List<String> labels = new ArrayList<>();
        for (View row : drawerRows(a)) {
            labels.add(((TextView) row.findViewById(R.id.content)).getText().toString());
        }
        return labels;
    }

    private static List<View> drawerRows(FragmentActivity a) {
        idle();
        ListView list = ((ListFragment) a.getSupportFragmentManager().findFragmentByTag("tag_menu")).getListView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static void tapDrawer(FragmentActivity a, String label) {
        for (View row : drawerRows(a)) {
            if (((TextView) row.findViewById(R.id.content)).getText().toString().startsWith(label)) {
                row.performClick();
                return;
            }
        }
        fail("no drawer item " + label + " in " + drawerLabels(a));
    }

    /** Drawer -> Login with the given account, one card taken; back on the main screen. */
    private void signIn(String name, boolean keepSignedIn) {
        LoginActivity login = loginFromDrawer();
        logIn(login, name, PW, keepSignedIn);
        waitFor("login finished", login::isFinishing);
        shadowOf(main.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
    }

    /** Drawer -> my chargings; returns the session key the list was loaded with. */
    private String openChargings() {
        tapDrawer(main.get(), app.getString(R.string.chargings));
        TransactionsListActivity list = next(main.get(), TransactionsListActivity.class);
        AsyncTaskFragment<?, ?, ?> task = (AsyncTaskFragment<?, ?, ?>) list.getSupportFragmentManager()
                .findFragmentByTag(GetListTransactionsTaskFragment.class.getSimpleName());
        waitFor("chargings loaded", () -> !task.isRunning());
        return UserPrefUtils.getSessionKey(app);
    }

    private static void logIn(LoginActivity login, String name, String password, boolean keepSignedIn) {
        fill(login, new Object[]{name, password}, R.id.username, R.id.password);
        ((CheckBox) login.findViewById(keepSignedIn ? R.id.keep_signed_in : R.id.remember_me)).setChecked(true);
        login.findViewById(R.id.login).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(Activity a, Class<T> type) {
        List<View> views = new ArrayList<>();
        views.add(a.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void fill(Activity a, Object[] values, int... ids) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText((String) values[i]);
        }
    }

    private static Button button(Activity a, int text) {
        List<View> views = new ArrayList<>();
        views.add(a.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(a.getString(text))) {
                return (Button) v;
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        throw new AssertionError("no button " + a.getString(text));
    }

    private static AlertDialog dialog(String message) {
        waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
