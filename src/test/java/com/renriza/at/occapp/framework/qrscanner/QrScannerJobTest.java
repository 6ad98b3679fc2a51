/*
 * Drives the QR scanner from the drawer: it opens the scanner, grants the camera permission,
 * starts the camera, then shows it generated QR codes and checks how the scanner reacts to each.
 * Codes reach the scanner as a PNG whose path is stored in a system property that the camera
 * source reads, so each `show` replaces the image the camera sees. The dialog cases wait for a new
 * dialog; the station cases wait for a started activity. The order matters: permission, then
 * surface, then codes. Native graphics mode gives real bitmap pixels for encoding the PNG.
 */
package com.renriza.at.occapp.framework.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.at.wienenergie.tanke.LauncherTest;
import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The QR scanner acts on a scanned code as config.json's qrScanner rules say. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScannerJobTest {

    private ActivityController<QrScannerActivity> scannerScreen;

    @After
    public void cameraOff() {
        // Cleared so no later test's camera sees this test's last code.
        System.clearProperty(CameraSource.IMAGE_PROPERTY);
        if (scannerScreen != null) {
            scannerScreen.pause(); // stops the camera's frame thread
        }
    }

    @Test
    public void scannedCodesOpenStationsAskBeforeUrlsAndRejectUnknownCodes() throws Exception {
        MainActivity main = LauncherTest.startMain();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Denied first so the scanner has to ask for the camera permission.
        shadowApp.denyPermissions(Manifest.permission.CAMERA);

        // drawer -> QR scanner; the scanner asks for the camera, the user allows it
        clearStarted(main); // screens the main screen opened on its own (e.g. onboarding)
        // The home item opens the navigation drawer, whose rows are then searched by label.
        shadowOf(main).clickMenuItem(android.R.id.home);
        drawerEntry(main, app.getString(R.string.qrCodeScanner)).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QrScannerActivity.class.getName(), started.getComponent().getClassName());
        scannerScreen = Robolectric.buildActivity(QrScannerActivity.class, started).setup();
        QrScannerActivity scanner = scannerScreen.get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowApp.grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand, because the permission request itself
        // returns nothing on its own here.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        clearStarted(scanner); // the permission request

        // the camera starts once the window has created the preview's surface
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.preview)).getChildAt(0);
        // Before the surface exists the camera has no preview size, which shows it has not
        // started.
        assertNull(camera(scanner).getPreviewSize());
        // The fake surface holder does not call its callbacks itself, so `surfaceCreated` is
        // invoked on each registered one.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertNotNull(camera(scanner).getPreviewSize());

        // an unknown code says so
        AlertDialog dialog = dialogFor("Hallo Welt");
        assertEquals(app.getString(R.string.qrscanner_unknown_code), shadowOf(dialog).getMessage().toString());
        // Dismisses the dialog before the next code is shown.
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // a web URL asks before opening it
        String web = "https://www.example.org/laden";
        dialog = dialogFor(web);
        assertEquals(app.getString(R.string.open_url_confirmation, web), shadowOf(dialog).getMessage().toString());
        // Nothing is opened until the user confirms.
        assertNull(shadowOf(scanner).peekNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(web, opened.getDataString());

        // a station's payment URL asks: direct payment or the station's details
        dialog = dialogFor("https://localhost:8443/pay?evse=AT*VIE*E1002");
        assertEquals(app.getString(R.string.qrscanner_open_payment_link_or_detail), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(scanner).peekNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Confirming opens a view intent whose URL ends with the station's EVSE id as stationId.
        assertTrue(opened.getDataString().endsWith("stationId=AT*VIE*E1002"));

        // a connector's EVSE id, as printed on a charge point, opens its station; so does a station's
        assertOpens(scanner, "AT*VIE*E1003*2", "AT*VIE*E1003");
        assertOpens(scanner, "AT*VIE*E1001", "AT*VIE*E1001");
    }

    private static void assertOpens(QrScannerActivity scanner, String code, String stationEvseId) throws Exception {
        show(code);
        // No dialog appears for these codes, so the wait watches for a started activity instead.
        AppTest.waitFor("the station to open for " + code, () -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent station = shadowOf(scanner).getNextStartedActivity();
        assertEquals(OccStationActivity.class.getName(), station.getComponent().getClassName());
        assertEquals(ChargingContract.Stations.buildConnectorsUri(LauncherTest.stationId(stationEvseId)), station.getData());
    }

    private static CameraSource camera(QrScannerActivity scanner) throws ReflectiveOperationException {
        // The camera source is a private field of the scanner, read by reflection.
        Field camera = QrScannerActivity.class.getDeclaredField("mCameraSource");
        camera.setAccessible(true);
        return (CameraSource) camera.get(scanner);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the next step looks for the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearStarted(Activity activity) {
        // Each call removes one recorded intent, so the loop empties the queue and later
        // `getNextStartedActivity` calls see only new starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The row of the drawer menu showing the label. */
    private static View drawerEntry(MainActivity main, String label) {
        ListView list = main.findViewById(R.id.left_drawer).findViewById(android.R.id.list);
        // Only rows the list has laid out are child views, so an entry scrolled out of view is not
        // found and leads to the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.content);
            if (label.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** Shows a QR code with the text to the camera; returns the dialog the scanner shows for it. */
    private static AlertDialog dialogFor(String text) throws Exception {
        // Held so the wait below can detect a newer dialog by identity, even when the new one
        // shows the same message.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        show(text);
        AppTest.waitFor("the scanner to answer " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Puts a QR code with the text in front of the camera (the image file the camera stand-in reads). */
    private static void show(String text) throws Exception {
        // Encodes the text as a 300 by 300 module matrix; each set module is drawn black and the
        // rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The next frames the camera reads come from this file until the property is cleared or
        // replaced.
        System.setProperty(CameraSource.IMAGE_PROPERTY, file.getPath());
    }
}
