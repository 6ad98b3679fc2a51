/*
 * Drives the app from the splash to the main screen and through the drawer into each information
 * screen, checking what each shows against the app's resources or fixed feed items. The helpers
 * form one flow. startApp waits until the splash has started the main screen, and drawer finds a
 * menu row by its visible label and taps it. follow checks the started class and builds that
 * activity, while texts, groups and expand read rendered rows back out of the list adapters.
 */
package com.renriza.at.occapp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.at.wienenergie.tanke.AppTest;
import com.at.wienenergie.tanke.TankeWienEnergieSplashActivity;
import com.renriza.at.occapp.framework.about.AboutActivity;
import com.renriza.at.occapp.framework.faq.CategoryActivity;
import com.renriza.at.occapp.framework.faq.FAQActivity;
import com.renriza.at.occapp.framework.ladekosten.LadekostenActivity;
import com.renriza.at.occapp.framework.news.NewsActivity;
import com.renriza.at.occapp.framework.onboarding.OnboardingActivity;
import com.renriza.at.occapp.framework.onboarding.WebAppInterface;
import com.renriza.at.occapp.framework.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Onboarding, the discontinued notice and the drawer's information screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Runs before every test: starts the backend and grants the permissions the app asks for at
     * start.
     */
    @Before
    public void setUp() throws Exception {
        AppTest.prepare();
    }

    /** Launches the app through the splash and returns the main screen's controller. */
    private static ActivityController<MainActivity> startApp() {
        // setup() runs the activity up to resume. The splash then goes on working, so the main
        // looper runs until it has started the next screen.
        TankeWienEnergieSplashActivity splash = Robolectric.buildActivity(TankeWienEnergieSplashActivity.class).setup().get();
        AppTest.waitFor("the splash to open the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The main screen is built from the intent the splash started, so that intent's extras
        // reach it as they would on a device.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Taps the drawer entry with the given label and returns the intent it started. */
    private static Intent drawer(Activity activity, int label) {
        // Starts already queued are dropped first, so the intent returned below comes from this
        // tap and not, for example, from the onboarding.
        drain(activity);
        ListFragment menu = (ListFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("tag_menu");
        ListView list = menu.getListView();
        List<String> labels = texts(list.getAdapter(), list, R.id.content);
        // Looking rows up by label instead of index keeps the helper working if entries are
        // reordered; the assertion lists all labels when one is missing.
        int position = labels.indexOf(activity.getString(label));
        assertTrue(labels + " has " + activity.getString(label), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Drops what the screen started so far (e.g. the onboarding each resume of the first run starts). */
    private static void drain(Activity activity) {
        // getNextStartedActivity removes one intent per call, so looping until null empties the
        // queue.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Starts the activity the intent names, as the system does, and checks it is the expected one. */
    private static <T extends Activity> T follow(Intent intent, Class<T> type) {
        // Fails with both class names if the screen started something other than the expected
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> texts(ListAdapter adapter, ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no convertView, so its text can be read without any
            // on-screen layout.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> groups(ExpandableListView list, int id) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            texts.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps a group row (nothing expanded above it) and returns the text of its child. */
    private static String expand(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // On an ExpandableListView the click position is a flat position. It equals the group
        // index only while no group above is expanded, which is why the group index is passed as
        // both position and id.
        list.performItemClick(adapter.getGroupView(group, false, null, list), group, group);
        assertTrue(list.isGroupExpanded(group));
        // Only the first child is read.
        View child = adapter.getChildView(group, 0, true, null, list);
        return ((TextView) child.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void onboardingOnFirstRunOffersLoginAndTutorialReopensIt() throws Exception {
        ActivityController<MainActivity> controller = startApp();
        MainActivity main = controller.get();
        // On the first run the main screen first starts the onboarding, with back navigation
        // turned off.
        Intent first = shadowOf(main).getNextStartedActivity();
        assertFalse(first.getBooleanExtra(OnboardingActivity.ARG_BACK_NAVIGATION_ENABLED, true));
        OnboardingActivity onboarding = follow(first, OnboardingActivity.class);
        WebView page = onboarding.findViewById(R.id.onboardingWebView);
        assertEquals("file:///android_asset/onboarding.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = onboarding.getAssets().open("onboarding.html")) {
            // The page must call the bridge method that the test invokes directly below, since the
            // test calls the bridge instead of running the page's script.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Android.intentToMapView()"));
        }
        onboarding.onBackPressed();
        assertFalse("back is blocked on the first run", onboarding.isFinishing());

        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).intentToMapView();
        // The bridge call ends the first-run onboarding and opens the login with the option to log
        // in later.
        assertTrue(onboarding.isFinishing());
        Intent login = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showLoginLater", false));
        // A further resume must not start the onboarding again, so its end has been recorded.
        controller.pause().resume();
        assertNull("onboarding has ended", shadowOf(main).getNextStartedActivity());

        // Opened again from the drawer, the same page allows back and no longer offers the login.
        OnboardingActivity tutorial = follow(drawer(main, R.string.tutorial), OnboardingActivity.class);
        WebView again = tutorial.findViewById(R.id.onboardingWebView);
        assertEquals("file:///android_asset/onboarding.html", shadowOf(again).getLastLoadedUrl());
        tutorial.onBackPressed();
        assertTrue("back leaves the tutorial", tutorial.isFinishing());
        ((WebAppInterface) shadowOf(again).getJavascriptInterface("Android")).intentToMapView();
        assertNull("the login is offered once", shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void discontinuedNoticeShowsOnResumeUntilRedirectOrCancel() throws Exception {
        // the notice is hidden for the rest of the process once a button was tapped
        Field started = MainActivity.class.getDeclaredField("didAppStart");
        started.setAccessible(true);
        // TestTankeWienEnergieApplication does not reset this static, so the test clears it
        // itself; an earlier test in this JVM may have set it.
        started.set(null, false);
        ActivityController<MainActivity> controller = startApp();
        MainActivity main = controller.get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.out_of_business_alert_title), shadowOf(notice).getTitle().toString());
        assertEquals(main.getString(R.string.out_of_business_alert_message), shadowOf(notice).getMessage().toString());
        // As the notice is not cancelable, only its buttons dismiss it.
        assertFalse(shadowOf(notice).isCancelable());

        controller.pause().resume();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // A new dialog object appears after the resume, so the notice is built again on each
        // resume while the flag is clear.
        assertTrue("shown again on resume", cancelled != notice && cancelled.isShowing());
        assertEquals(main.getString(R.string.out_of_business_alert_cancel),
                cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        // The latest dialog is still the cancelled one, so no new notice was created.
        assertTrue("not shown after cancel", ShadowDialog.getLatestDialog() == cancelled);

        // Clearing the flag again brings the notice back so the other button can be tested.
        started.set(null, false);
        controller.pause().resume();
        AlertDialog redirect = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.out_of_business_alert_redirect_button_title),
                redirect.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The queue is emptied so that the next started intent is the one from the redirect
        // button.
        drain(main);
        redirect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The redirect opens the app's store listing with a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.chargeapp", store.getDataString());
        controller.pause().resume();
        assertTrue("not shown after the redirect", ShadowDialog.getLatestDialog() == redirect);
    }

    @Test
    public void chargingCostsListThePriceRows() {
        MainActivity main = startApp().get();
        LadekostenActivity prices = follow(drawer(main, R.string.ladekosten), LadekostenActivity.class);
        assertEquals(main.getString(R.string.ladekosten), prices.getTitle().toString());
        ListView list = prices.findViewById(R.id.listViewSteckertyp);
        // Names and prices come from matching string resources in the same order, so row i pairs a
        // charging power label with its price.
        assertEquals(Arrays.asList(main.getString(R.string.charging_price_37_label), main.getString(R.string.charging_price_11_label),
                main.getString(R.string.charging_price_20_22_label), main.getString(R.string.charging_price_43_50_label)),
                texts(list.getAdapter(), list, R.id.steckertyp_name));
        assertEquals(Arrays.asList(main.getString(R.string.charging_price_37_price), main.getString(R.string.charging_price_11_price),
                main.getString(R.string.charging_price_20_22_price), main.getString(R.string.charging_price_43_50_price)),
                texts(list.getAdapter(), list, R.id.steckertyp_preis));
    }

    @Test
    public void faqListsCategoriesQuestionsAndAnswers() {
        MainActivity main = startApp().get();
        FAQActivity faq = follow(drawer(main, R.string.faq), FAQActivity.class);
        assertEquals(main.getString(R.string.faq), faq.getTitle().toString());
        ListView categories = faq.findViewById(R.id.listView);
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.categories)),
                texts(categories.getAdapter(), categories, android.R.id.text1));

        // A null row view is enough here because the click is handled by position. Row 1 is the
        // second category.
        categories.performItemClick(null, 1, 1);
        CategoryActivity category = follow(shadowOf(faq).getNextStartedActivity(), CategoryActivity.class);
        assertEquals("KONTO", ((TextView) category.findViewById(R.id.header)).getText().toString());
        ExpandableListView questions = category.findViewById(R.id.ExpList);
        // Row 1 maps to the category2 arrays: list positions count from 0 while the array names
        // count from 1.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.category2_questions)), groups(questions, R.id.title));
        // Answers are stored as HTML, so the expected text is Html.fromHtml's plain text, which is
        // what the TextView shows.
        assertEquals(Html.fromHtml(main.getResources().getStringArray(R.array.category2_answers)[1]).toString(), expand(questions, 1));
    }

    @Test
    public void newsListsTheFeedItems() {
        MainActivity main = startApp().get();
        NewsActivity news = follow(drawer(main, R.string.news), NewsActivity.class);
        assertEquals(main.getString(R.string.news), news.getTitle().toString());
        ExpandableListView items = news.findViewById(R.id.ExpList);
        // The feed loads in the background, and waitFor runs the looper until the adapter has been
        // set.
        AppTest.waitFor("the news feed", () -> items.getExpandableListAdapter() != null);
        assertEquals(Arrays.asList("Neue Schnellladestation am Hauptbahnhof", "Reservieren per App", "Wartung am Schottentor"),
                groups(items, R.id.title));
        // Items come newest first, with their dates shown as day, month and year separated by
        // dots.
        assertEquals(Arrays.asList("02.12.2024", "15.11.2024", "05.11.2024"), groups(items, R.id.date));
        assertEquals("Freie Ladepunkte lassen sich jetzt 15 Minuten lang in der App reservieren.", expand(items, 1));
    }

    @Test
    public void aboutListsSectionsAndPrivacyOpensDataProtectionFaq() {
        MainActivity main = startApp().get();
        AboutActivity about = follow(drawer(main, R.string.kontakt_impressum), AboutActivity.class);
        assertEquals(main.getString(R.string.kontakt_impressum), about.getTitle().toString());
        ExpandableListView sections = about.findViewById(R.id.ExpList);
        assertEquals(Arrays.asList(main.getString(R.string.impressum_information), main.getString(R.string.impressum_imprint),
                main.getString(R.string.impressum_tos), main.getString(R.string.impressum_privacy_statement)),
                groups(sections, R.id.title));
        assertEquals(Html.fromHtml(main.getString(R.string.impressum_imprint_text)).toString(), expand(sections, 1));

        View privacy = sections.getExpandableListAdapter().getGroupView(3, false, null, sections);
        // Group 1 was expanded above, which adds one child row. Flat positions therefore run group
        // 0 at 0, group 1 at 1, its child at 2, group 2 at 3 and group 3 at 4, so the privacy row
        // is clicked at 4 with id 3.
        sections.performItemClick(privacy, 4, 3);
        // The privacy row opens the data protection FAQ instead of expanding.
        assertFalse(sections.isGroupExpanded(3));
        FAQActivity dataProtection = follow(shadowOf(about).getNextStartedActivity(), FAQActivity.class);
        assertEquals("Datenschutz", dataProtection.getTitle().toString());
        ListView categories = dataProtection.findViewById(R.id.listView);
        // The data protection FAQ reuses FAQActivity but fills it from its own category array.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.data_protection_categories)),
                texts(categories.getAdapter(), categories, android.R.id.text1));
    }
}
