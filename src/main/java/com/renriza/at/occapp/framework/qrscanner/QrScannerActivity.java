/*
 * Shows a back-camera preview with a QR-only barcode detector, and reacts to each code that gets
 * reported to onBarcodeDetected. A code is matched against the provider's configured patterns, and
 * the match picks an action: confirm and open a URL, resolve a station from the local datasource
 * and open its detail view, or offer a payment link. The handleBarcodes flag is cleared while a
 * scan is being handled and set again by dialog buttons, dialog cancel or opening the detail view,
 * so only one scan is handled at a time. onResume checks the camera permission and builds the
 * camera, onPause stops the preview, and onDestroy releases it.
 */
package com.renriza.at.occapp.framework.qrscanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.config.QrCodeConfig;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.qrscanner.ui.BarcodeGraphic;
import com.renriza.at.occapp.framework.qrscanner.ui.BarcodeGraphicTracker;
import com.renriza.at.occapp.framework.qrscanner.ui.BarcodeTrackerFactory;
import com.renriza.at.occapp.framework.qrscanner.ui.CameraSourcePreview;
import com.renriza.at.occapp.framework.qrscanner.ui.GraphicOverlay;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.Intents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity for showing the camera preview and barcode results.
 */
public class QrScannerActivity extends BaseActivity implements BarcodeGraphicTracker.BarcodeUpdateListener {
    private static final String LOG_TAG = "QrScannerActivity";

    /**
     * Rebuilt on each createCameraSource call, and set to null when starting fails.
     */
    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    /**
     * Request code that onRequestPermissionsResult checks before building the camera.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1234;
    /**
     * Passed as the request code to the Google Play services error dialog.
     */
    private static final int PERMISSION_UPDATE_GMS = 373;

    /**
     * Dialogs are posted here so they are built on the looper of the thread that ran onCreate.
     */
    private Handler handler;
    /**
     * lastQrCode and lastQRScanTime suppress a repeat of the same code within RESCAN_QR_DELAY; a
     * time of 0 means no scan yet.
     */
    private String lastQrCode = null;
    private long lastQRScanTime = 0;
    /**
     * Gate for onBarcodeDetected: false while a scan is being handled.
     */
    private boolean handleBarcodes = true;

    /**
     * The pattern has two alternatives. getStationId reads the whole match, so either alternative
     * yields the id.
     */
    private static final String EVSE_ID_REGEX = "([A-Za-z]{2}\\*?[A-Za-z0-9]{3}\\*?E[A-Za-z0-9*]{1,30})|(\\+?[0-9]{1,3}\\*[0-9]{3}\\*[0-9*]{1,32})";

    /**
     * In milliseconds.
     */
    private static final long RESCAN_QR_DELAY = 3000;
    /**
     * Set by getStationId when it finds a station, and read by the payment-link button.
     */
    private String stationEvseId = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qrscanner);

        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);
        mPreview = findViewById(R.id.preview);

        // Handler() with no arguments binds to the current thread's looper, which is the main
        // thread during onCreate.
        handler = new Handler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored here.
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            createCameraSource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only the preview stops here; onResume rebuilds the camera source.
            if (mPreview != null) {
                mPreview.stop();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Unable to stop camera source", ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mPreview != null) {
                mPreview.release();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Unable to release camera source", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting here lets a code scanned before the pause be handled again and reopens the
        // gate.
        lastQrCode = null;
        lastQRScanTime = 0;
        handleBarcodes = true;

        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog requests the permission from its OK button; otherwise the
            // request goes out at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Show explanation to the user asynchronously -- don't block this thread waiting for the user's response!
                showMessage(getString(R.string.qrscanner_request_camera_permission), android.R.string.ok, (dialog, which) -> {
                    ActivityCompat.requestPermissions(QrScannerActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            }
        } else {
            createCameraSource();
        }
    }

    /**
     * Creates and starts the camera.
     */
    private void createCameraSource() {
        Context context = this;

        // onResume calls this on every resume, so the previous source is released before a new one
        // replaces it.
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // Passing this as the listener routes detections to onBarcodeDetected.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w(LOG_TAG, "Detector dependencies are not yet available.");
        }

        mCameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();

        // Starts the preview right after building, so a caller only needs createCameraSource.
        startCameraSource();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {
        // Check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Shows the error dialog but still tries to start the preview.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, PERMISSION_UPDATE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Unable to start camera source.", ex);
                // On a failed start the source is released and nulled, so the next
                // createCameraSource begins fresh.
                try {
                    mCameraSource.release();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unable to release camera source.", e);
                }
                mCameraSource = null;
            }
        }
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // Detections that arrive while a scan is being handled are dropped.
        if (!handleBarcodes) {
            return;
        }

        String qrCode = barcode.rawValue;


        QrCodeConfig foundConfig = null;

        // prevent recreating qr-code dialogs if consecutive scan with a duration of three seconds
        if (null != lastQrCode && lastQrCode.equalsIgnoreCase(qrCode)) {
            if (0 < lastQRScanTime) {
                if (RESCAN_QR_DELAY > System.currentTimeMillis()-lastQRScanTime) {
                    return;
                }
            }
        }

        // The gate closes before dispatch, so every path below must set it again, through a dialog
        // button, a dialog cancel or openDetailView.
        handleBarcodes = false;
        lastQrCode = qrCode;
        lastQRScanTime = System.currentTimeMillis();

        // Pattern.matches needs the whole code to match config.getUrl() as a regex, and the first
        // matching config in list order wins.
        for (QrCodeConfig config : OCCMobilityServiceProvider.getInstance().getQrScannerConfig()) {
            if (Pattern.matches(config.getUrl(), qrCode)) {
                foundConfig = config;
                break;
            }
        }
        if (null == foundConfig) {
            showMessage(getString(R.string.qrscanner_unknown_code));
            return;
        }
        switch (foundConfig.getAction()) {
            case GotoURL:
            case GotoURLInApp:
                // Both URL actions behave the same: after confirmation the raw code is opened with
                // ACTION_VIEW, and either button reopens the gate.
                showMessage(getString(R.string.open_url_confirmation, qrCode),
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrCode));
                                startActivity(browseIntent);
                                handleBarcodes = true;
                            }
                        },
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handleBarcodes = true;
                            }
                        }
                );
                break;

            case GotoPaymentLinkOrDetailView:
                openPaymentLinkOrDetailView(qrCode);
                break;

            case GotoDetailView:
                // true allows a fallback to a station lookup when no connector matches.
                final String stationId = getStationId(qrCode, true);

                if (null == stationId) {
                    showMessage(getString(R.string.qrscanner_unknown_evseid));
                    break;
                } else {
                    openDetailView(stationId);
                }
                break;

            // Resolves only through connectors, because it passes false.
            case GotoInterchargeApp:
                openInterchargeUrl(qrCode);
                break;

            default:
                showMessage(getString(R.string.qrscanner_unknown_code));
                break;

        }
    }

    private void openInterchargeUrl(String qrCode) {
        // The dialog has no negative button and cannot be cancelled, so OK, which opens the detail
        // view and reopens the gate, is the only way to close it.
        final String stationId = getStationId(qrCode, false);

        if (null == stationId) {
            showMessage(getString(R.string.qrscanner_unknown_evseid));
            return;
        }

        showMessage(getString(R.string.qrscanner_open_intercharge),
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openDetailView(stationId);
                    }
                }
        );
    }

    // Lets the user choose between the payment link and the detail view of the scanned station.
    private void openPaymentLinkOrDetailView(String qrCode) {
        // Calling getStationId also sets stationEvseId, which the payment-link button reads.
        final String stationId = getStationId(qrCode, true);

        if (null == stationId) {
            showMessage(getString(R.string.qrscanner_unknown_evseid));
        } else {
            showMessage(getString(R.string.qrscanner_open_payment_link_or_detail),
                    R.string.qrscanner_open_payment_link,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The link carries stationEvseId for the station that was just
                            // resolved, not the scanned code.
                            String uri = "https://payment.example:8444/cp-we/stelle.xhtml?stationId=" + stationEvseId;
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(browseIntent);
                            handleBarcodes = true;
                        }
                    },
                    R.string.qrscanner_open_detail,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // openDetailView reopens the gate, so this button needs no reset of
                            // its own.
                            openDetailView(stationId);
                        }
                    }
            );
        }
    }

    /**
     * Opens OccStationActivity on the station's connectors URI for a result, then reopens the gate
     * at once, because the launched activity takes over the screen.
     */
    private void openDetailView(String stationId) {
        Uri uri = ChargingContract.Stations.buildConnectorsUri(stationId);
        Intent intent = new Intent(this, OccStationActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, Intents.Requests.REDIRECT_MAP);
        handleBarcodes = true;
    }

    /**
     * Finds the first EVSE-id match anywhere in the code. Example: "ID:DE*ABC*E123" yields
     * "DE*ABC*E123", and "+49*810*000*438" matches the second alternative. The id is looked up
     * first as a connector's station, then, when the flag is true and nothing was found, as a
     * station's own id. A found station also updates stationEvseId.
     */
    private String getStationId(String qrCode, boolean getStationId) {
        // extract last part of evseid
        Pattern evseIdPattern = Pattern.compile(EVSE_ID_REGEX);

        Matcher evseIdMatcher = evseIdPattern.matcher(qrCode);
        String evseId = null;
        if (evseIdMatcher.find()) {
            evseId = evseIdMatcher.group();
        }

        // Opened for each lookup and closed on both branches before returning.
        ChargingStationDatasource ds = new ChargingStationDatasource(this);
        ds.open();
        String stationId = ds.getConnectorStationId(evseId);
        // With the flag false, a missing connector match leads straight to the else branch and
        // returns null.
        if (stationId == null && getStationId) {
            stationId = ds.getStationId(evseId);
            if (stationId != null) {
                this.stationEvseId = ds.getStationEvseId(stationId);
            }
            ds.close();
            return stationId;
        } else {
            if (stationId != null) {
                this.stationEvseId = ds.getStationEvseId(stationId);
            }
            ds.close();
            return stationId;
        }
    }

    /**
     * A single OK dialog; OK and cancel both reopen the gate.
     */
    private void showMessage(String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(QrScannerActivity.this)
                        .setTitle(R.string.qrCodeScanner)
                        .setMessage(message)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleBarcodes = true;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleBarcodes = true;
                            }
                        })
                        .show();
            }
        });
    }

    private void showMessage(String message, int positiveButton, DialogInterface.OnClickListener positiveButtonClick) {
        // 0 means no negative button.
        showMessage(message, positiveButton, positiveButtonClick, 0, null);
    }

    /**
     * The positive listener must reopen the gate itself or lead to a call that does; the cancel
     * listener only covers a programmatic cancel, because the dialog cannot be cancelled by the
     * user.
     */
    private void showMessage(String message, int positiveButton, DialogInterface.OnClickListener positiveButtonClick, int negativeButton, DialogInterface.OnClickListener negativeButtonClick) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(QrScannerActivity.this)
                        .setMessage(message)
                        .setPositiveButton(positiveButton, positiveButtonClick)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleBarcodes = true;
                            }
                        });
                // Uses 0 as "no negative button", because resource ids are never 0.
                if (negativeButton != 0) {
                    builder.setNegativeButton(negativeButton, negativeButtonClick);
                }
                // Back presses and outside touches do not dismiss it, so the user must press a
                // button.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }
}
