/*
 * Supplies a base for screens with a navigation drawer. It builds the drawer menu from the service
 * provider's feature switches and the current login state, and reacts to menu picks, login results
 * and the logout flow. onCreate places or restores the menu fragment. The whole item list is
 * regenerated through generateDrawerMenu on every resume, after a successful LOGIN result, on
 * logout confirmation and on most logout outcomes. Logout runs in two steps: a confirmation dialog
 * carrying the LOGOUT request code, whose positive answer starts the logout task, then
 * onLogoutStart and onLogoutComplete, which show and dismiss a progress dialog and pick a toast
 * from the outcome.
 */
package com.renriza.at.occapp.framework;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renriza.at.occapp.framework.about.AboutActivity;
import com.renriza.at.occapp.framework.commons.ui.dialogs.ConfirmationDialogFragment;
import com.renriza.at.occapp.framework.domain.config.OnboardingType;
import com.renriza.at.occapp.framework.domain.config.OnlineContent;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.drawer.DrawerMenuFragment;
import com.renriza.at.occapp.framework.drawer.DrawerMenuItem;
import com.renriza.at.occapp.framework.faq.FAQActivity;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.image.ImageUtils;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogout;
import com.renriza.at.occapp.framework.ladekosten.LadekostenActivity;
import com.renriza.at.occapp.framework.list.GenericListFragment;
import com.renriza.at.occapp.framework.list.ListViewController;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.news.NewsActivity;
import com.renriza.at.occapp.framework.onboarding.OnboardingActivity;
import com.renriza.at.occapp.framework.qrscanner.QrScannerActivity;
import com.renriza.at.occapp.framework.reservation.ReservationListActivity;
import com.renriza.at.occapp.framework.stations.fragments.SlidingTabsBasicFragment;
import com.renriza.at.occapp.framework.tasks.LogoutTaskFragment;
import com.renriza.at.occapp.framework.transactions.TransactionsListActivity;
import com.renriza.at.occapp.framework.ui.LoginActivity;
import com.renriza.at.occapp.framework.uicomponents.activities.NavigationDrawerActivity;
import com.renriza.at.occapp.framework.utils.Intents;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so concrete screens extend it; they can override handleRequest to act on the stations
 * redirect the drawer sends.
 */
public abstract class OccDrawerActivity extends NavigationDrawerActivity
        implements ConfirmationDialogFragment.OnResultListener, LogoutTaskFragment.OnLogoutListener {

    private static final String TAG = OccDrawerActivity.class.getSimpleName();
    /**
     * The drawer list fragment, kept across rebuilds so each refresh sets new items on the same
     * fragment.
     */
    private GenericListFragment menuList;
    /**
     * Runs the logout call; its start and its completion come back through the OnLogoutListener
     * methods of this class.
     */
    private LogoutTaskFragment mLogoutTaskFragment;
    /**
     * Assigned only in onLogoutStart and dismissed in onLogoutComplete.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start adds a new menu fragment; after recreation the fragment manager has
        // already restored it under the tag, so it is looked up rather than added again, which
        // would stack a second copy.
        if (savedInstanceState == null) {
            menuList = new DrawerMenuFragment();
            fragmentMng.beginTransaction().replace(R.id.left_drawer, menuList, "tag_menu").commit();
        } else {
            menuList = (GenericListFragment) fragmentMng.findFragmentByTag("tag_menu");
        }

        // The list set here is replaced again in onResume, so the items shown reflect the login
        // state at the moment the screen comes to the front.
        ListViewController menuListController = new ListViewController(this, menuList);
        menuListController.setList(generateDrawerMenu());

        mLogoutTaskFragment = LogoutTaskFragment.add(getSupportFragmentManager());

        menuListController.addOnCreationListener(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView appVersion = (TextView) findViewById(R.id.app_version);
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String env = OCCMobilityServiceProvider.getInstance().getEnvironment();
                    // Only the qa environment is shown, upper-cased with a leading dash: qa or QA
                    // becomes -QA, and any other environment yields an empty suffix.
                    env = env.equalsIgnoreCase("qa") ? "-" + env.toUpperCase() : "";

                    appVersion.setText(getString(R.string.version, pInfo.versionName, pInfo.versionCode, env));
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package only leaves the version label unfilled; the menu is not
                    // affected.
                    Log.w(TAG, "Could not get app version ", e);
                }
            }
        });

    }

    /**
     * Builds the drawer entries in a fixed order: login or logout, reservations, chargings,
     * stations, prices, news, QR scanner, tutorial, FAQ and contact. Stations, FAQ and contact are
     * always present, and the others depend on provider switches, so the list holds between 3 and
     * 10 items. Each entry takes its icon from the image cache, keyed by the drawable resource id
     * as a string, and tints it twice to get the unselected and selected drawables.
     */
    private List<SelectableItem> generateDrawerMenu() {
        int iconColorDefault = ContextCompat.getColor(this, R.color.drawer_icon_unselected);
        int iconColorSelected = ContextCompat.getColor(this, R.color.drawer_icon_selected);
        ImageCache imageCache = ImageCache.getInstance();
        Bitmap bitmap;
        BitmapDrawable drawable;
        BitmapDrawable drawableSelected;
        ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();

        // All account entries sit under the provider's login feature; without it, none of login,
        // logout, reservations or chargings appears.
        if (OCCMobilityServiceProvider.getInstance().hasLogin()) {
            if (!Session.getInstance().isLoggedIn(this)) {
                bitmap = imageCache
                        .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_login));
                drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
                drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
                items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.login)) {
                    @Override
                    public void execute() {
                        closeDrawer();
                        Intent intent = new Intent(OccDrawerActivity.this, LoginActivity.class);
                        // The LOGIN request code is handled in onActivityResult, which rebuilds the
                        // drawer after a successful login.
                        intent.putExtra("showLoginLater", false);
                        startActivityForResult(intent, Intents.Requests.LOGIN);
                    }
                });
            } else {
                // Logout reuses the login icon.
                bitmap = imageCache
                        .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_login));
                drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
                drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
                // getCustomer cannot return null here because isLoggedIn just tested exactly that,
                // so reading the name for the label is covered.
                items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.logout) + " " + Session.getInstance().getCustomer(this).getName()) {
                    @Override
                    public void execute() {
                        closeDrawer();
                        showLogoutDialog();
                    }
                });
            }
            // Reservations and chargings are offered only to a logged-in user, and only when the
            // provider enables the feature.
            if (Session.getInstance().isLoggedIn(this) && OCCMobilityServiceProvider.getInstance().hasReservations()) {
                bitmap = imageCache
                        .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_reservation));
                drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
                drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
                items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.reservations)) {
                    @Override
                    public void execute() {
                        closeDrawer();
                        startActivity(new Intent(OccDrawerActivity.this, ReservationListActivity.class));
                    }
                });
            }

            if (Session.getInstance().isLoggedIn(this) && OCCMobilityServiceProvider.getInstance().hasListTransactions()) {
                bitmap = imageCache
                        .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_history));
                drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
                drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
                items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.chargings)) {
                    @Override
                    public void execute() {
                        closeDrawer();
                        startActivity(new Intent(OccDrawerActivity.this, TransactionsListActivity.class));
                    }
                });
            }
        }
        bitmap = imageCache
                .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_chargingstation));
        drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
        drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
        items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.ladestationen)) {
            @Override
            public void execute() {
                // The stations fragment is replaced only if it is not already in the content
                // frame, so an open station view keeps its state. The station list request runs
                // in both cases.
                if (!(fragmentMng.findFragmentById(R.id.content_frame) instanceof SlidingTabsBasicFragment)) {
                    fragmentMng.beginTransaction().replace(R.id.content_frame, new SlidingTabsBasicFragment()).commit();
                }
                closeDrawer();
                // handleRequest does nothing in this class, so the redirect only has an effect in
                // a subclass that overrides it.
                handleRequest(Intents.Requests.REDIRECT_STATIONS_LIST);
            }
        });

        if (OCCMobilityServiceProvider.getInstance().hasPrices()) {
            bitmap = imageCache
                    .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_chargingcost));
            drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
            drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
            items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.ladekosten)) {
                @Override
                public void execute() {
                    closeDrawer();
                    // Prices open the configured online page after confirmation, or
                    // LadekostenActivity when none is usable.
                    showOnlineContentOrActivity(OCCMobilityServiceProvider.getInstance().getOnlinePrices(), LadekostenActivity.class);
                }
            });
        }

        if (OCCMobilityServiceProvider.getInstance().hasNews()) {
            bitmap = imageCache
                    .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_updatesandnews));
            drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
            drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
            items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.news)) {
                @Override
                public void execute() {
                    closeDrawer();
                    startActivity(new Intent(OccDrawerActivity.this, NewsActivity.class));
                }
            });
        }

        if (OCCMobilityServiceProvider.getInstance().hasQRCodeScanner()) {
            bitmap = imageCache
                    .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_qr));
            drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
            drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
            items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.qrCodeScanner)) {
                @Override
                public void execute() {
                    closeDrawer();
                    startActivity(new Intent(OccDrawerActivity.this, QrScannerActivity.class));
                }
            });
        }

        // The tutorial entry appears only when the onboarding type is Html.
        if (OCCMobilityServiceProvider.getInstance().getOnboardingType() == OnboardingType.Html) {
            bitmap = imageCache
                    .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_onboarding));
            drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
            drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
            items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.tutorial)) {
                @Override
                public void execute() {
                    closeDrawer();
                    Intent intent = new Intent(OccDrawerActivity.this, OnboardingActivity.class);
                    intent.putExtra("backNavigationEnabled", true);
                    startActivity(intent);
                }
            });
        }

        bitmap = imageCache.getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_faq));
        drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
        drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
        items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.faq)) {
            @Override
            public void execute() {
                closeDrawer();
                showOnlineContentOrActivity(OCCMobilityServiceProvider.getInstance().getOnlineFAQ(), FAQActivity.class);
            }
        });

        bitmap = imageCache
                .getBitmapFromMemCache(Integer.toString(R.drawable.ic_drawer_contactandimpressum));
        drawable = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorDefault));
        drawableSelected = new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(bitmap, iconColorSelected));
        items.add(new DrawerMenuItem(drawable, drawableSelected, getString(R.string.kontakt_impressum)) {
            @Override
            public void execute() {
                closeDrawer();
                startActivity(new Intent(OccDrawerActivity.this, AboutActivity.class));
            }
        });

        return items;
    }

    /**
     * Opens a configured online page after confirmation, otherwise the local screen clazz. The web
     * path needs the content to be non-null, enabled and to have a URL; failing any one of these
     * falls back to clazz. Cancel passes no callback, so it only closes the dialog without
     * navigating.
     */
    private void showOnlineContentOrActivity(final OnlineContent onlineContent, Class clazz) {
        if (onlineContent != null && onlineContent.isEnabled() && onlineContent.getUrl() != null) {
            showMessage(getString(R.string.open_url_confirmation, onlineContent.getUrl()),
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The URL is read again from the same content object when OK is
                            // clicked.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(onlineContent.getUrl()));
                            startActivity(browserIntent);
                        }
                    }, android.R.string.cancel, null);
        } else {
            startActivity(new Intent(OccDrawerActivity.this, clazz));
        }
    }

    /**
     * Hook for subclasses, called by the stations entry with REDIRECT_STATIONS_LIST.
     */
    protected void handleRequest(int requestCode) {
        // no impl
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are acted on. LOGIN comes from the login entry.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case Intents.Requests.LOGIN:
                    // Rebuilding turns the login entry into logout and adds the account entries
                    // the provider enables.
                    refreshDrawerAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a new controller over the same menu fragment and replaces its items with a freshly
     * built list, so every entry and label is recomputed from the current Session and provider
     * state.
     */
    private void refreshDrawerAdapter() {
        ListViewController menuListController = new ListViewController(this, menuList);
        menuListController.setList(generateDrawerMenu());
    }

    /**
     * The LOGOUT request code routes the dialog's positive answer to
     * onConfirmationDialogPositiveResult; the extra bundle is empty.
     */
    private void showLogoutDialog() {
        int message = R.string.logout_confirmation;

        int title = R.string.logout;
        int requestCode = Intents.Requests.LOGOUT;
        boolean requestable = true;
        Bundle extraData = new Bundle();

        ConfirmationDialogFragment.show(getSupportFragmentManager(), title, message, requestable,
                requestCode, extraData);
    }

    @Override
    public void onConfirmationDialogNegativeResult(int requestCode, Bundle extraData) {
        // NOP
    }

    @Override
    public void onConfirmationDialogNeutralResult(int requestCode, Bundle extraData) {
        // NOP
    }

    @Override
    public void onConfirmationDialogPositiveResult(int requestCode, Bundle extraData) {
        // Only the LOGOUT code is acted on; any other positive answer is ignored.
        if (requestCode == Intents.Requests.LOGOUT) {
            // The task receives the stored session key as its only argument.
            mLogoutTaskFragment.start(new String[]{UserPrefUtils.getSessionKey(this)});
            // The drawer is rebuilt here and again in onLogoutComplete, except after a connection
            // failure, other errors, or when both result and error are null.
            refreshDrawerAdapter();
        }
    }

    @Override
    public void onLogoutStart() {
        // Indeterminate and not cancelable, so the user waits until onLogoutComplete dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.logout),
                getString(R.string.logout_progress), true, false);
    }

    @Override
    public void onLogoutComplete(SoapLogout logout, ApiError e) {


        // progressDialog is only assigned in onLogoutStart, so the check covers a completion that
        // arrives with no dialog shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Without a logout result, the error decides the outcome. An invalid session counts as
        // logged out: the stored customer is cleared, the drawer is rebuilt and success is
        // reported. A failed connection, any other error, or no error at all only shows a toast
        // and leaves login state and the drawer unchanged.
        if (logout == null) {
            if (e != null) {

                switch (e) {
                    case SERVICE_CONNECTION_FAILED:
                        Utils.showLongToast(OccDrawerActivity.this,
                                R.string.backend_unreachable);
                        break;
                    case INVALID_SESSION:
                        Session.getInstance().clearCustomer(OccDrawerActivity.this);
                        refreshDrawerAdapter();
                        Utils.showLongToast(OccDrawerActivity.this,
                                R.string.logout_successfully);
                        break;
                    default:
                        Utils.showLongToast(OccDrawerActivity.this,
                                R.string.no_connectivity_message);
                }
            } else {
                // e==null,logout==null
                Utils.showLongToast(OccDrawerActivity.this, R.string.no_connectivity_message);

            }
        } else {
            // With a result, the drawer is rebuilt whether or not the server reported success;
            // only the toast differs.
            if (logout.getLogoutResult()) {
                refreshDrawerAdapter();
                Utils.showLongToast(OccDrawerActivity.this,
                        R.string.logout_successfully);
            } else {
                refreshDrawerAdapter();
                Utils.showLongToast(OccDrawerActivity.this,
                        R.string.logout_unsuccessful);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up login changes made while another screen was in
        // front.
        refreshDrawerAdapter();
    }

    /**
     * Shows a message that cannot be dismissed with back or by tapping outside, only through its
     * buttons; passing 0 as negLabel leaves out the negative button.
     */
    private void showMessage(String message, int positiveLabel,
                             DialogInterface.OnClickListener posCallback, int negLabel,
                             DialogInterface.OnClickListener negCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveLabel, posCallback);

        if (negLabel != 0) {
            builder.setNegativeButton(negLabel, negCallback);
        }

        builder.setCancelable(false);
        builder.show();
    }

}
