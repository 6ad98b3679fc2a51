package com.renriza.at.occapp.framework.qrscanner.ui;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracks one detected barcode: shows its graphic on the overlay while it is in view and reports
 * a newly found barcode to the listener. Called on the detector's thread.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeGraphic mGraphic;
    private final BarcodeUpdateListener mBarcodeUpdateListener;

    /**
     * Gets each newly detected barcode. Implemented by the activity hosting the scanner; it is
     * called on the detector's thread.
     */
    public interface BarcodeUpdateListener {
        void onBarcodeDetected(Barcode barcode);
    }

    /**
     * The context must implement BarcodeUpdateListener.
     */
    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, Context context) {
        mOverlay = overlay;
        mGraphic = graphic;
        mBarcodeUpdateListener = (BarcodeUpdateListener) context;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mGraphic.setId(id);
        mBarcodeUpdateListener.onBarcodeDetected(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    /**
     * The barcode is out of view for now; its graphic is hidden until it shows again.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
