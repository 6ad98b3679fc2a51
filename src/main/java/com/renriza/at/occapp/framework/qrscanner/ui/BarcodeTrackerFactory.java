/*
 * Creates one tracker per newly detected barcode for a vision multi-processor, pairing each with a
 * new outline graphic on the shared overlay. The highlight color comes from the primary color
 * resource, is looked up once in the constructor, and is then reused for every graphic.
 */
package com.renriza.at.occapp.framework.qrscanner.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.renriza.at.occapp.framework.R;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    private Context mContext;

    private int highlightColor;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> mGraphicOverlay, Context mContext) {
        this.mGraphicOverlay = mGraphicOverlay;
        this.mContext = mContext;
        highlightColor = ContextCompat.getColor(mContext, R.color.primary);
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A new graphic per barcode gives each tracked item its own outline and its own barcode
        // value.
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay, highlightColor);
        return new BarcodeGraphicTracker(mGraphicOverlay, graphic, mContext);
    }
}
