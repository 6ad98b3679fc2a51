package com.renriza.at.occapp.framework.qrscanner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * View drawn over the camera preview that renders a set of graphics. Graphics give their
 * positions in camera frame coordinates; translateX/translateY turn them into view coordinates,
 * scaled from the preview size set by setCameraInfo.
 * Graphics may be added and removed from any thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object mLock = new Object();
    private final Set<T> mGraphics = new HashSet<>();
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * One item drawn on the overlay.
     */
    public static abstract class Graphic {

        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /**
         * Draws the graphic; positions go through translateX/translateY first.
         */
        public abstract void draw(Canvas canvas);

        /**
         * Turns an x coordinate of the camera frame into one of the overlay.
         */
        public float translateX(float x) {
            return x * mOverlay.widthScaleFactor();
        }

        /**
         * Turns a y coordinate of the camera frame into one of the overlay.
         */
        public float translateY(float y) {
            return y * mOverlay.heightScaleFactor();
        }

        /**
         * Redraws the overlay; may be called from any thread.
         */
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the camera frames as seen by this view.
     */
    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }
        postInvalidate();
    }

    private float widthScaleFactor() {
        return mPreviewWidth > 0 ? (float) getWidth() / mPreviewWidth : 1.0f;
    }

    private float heightScaleFactor() {
        return mPreviewHeight > 0 ? (float) getHeight() / mPreviewHeight : 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
