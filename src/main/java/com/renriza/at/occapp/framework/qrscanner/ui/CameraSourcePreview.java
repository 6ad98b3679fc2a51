/*
 * Shows the camera preview in a child SurfaceView and starts the camera only once two things are
 * both true: start() has been asked for and the surface exists. Whichever of start() and
 * surfaceCreated comes second actually starts the source, so the two may arrive in any order.
 * After a start, the overlay's frame size is set and a new layout is requested. onLayout then
 * shrinks the surface to the preview's aspect ratio, with width and height swapped in portrait.
 * stop() keeps the source so that release() can still free it.
 */
package com.renriza.at.occapp.framework.qrscanner.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera preview in a SurfaceView sized to the preview's aspect ratio and tells the
 * graphic overlay the frame size. The camera source passed to start is owned by this view from
 * then on: release() releases it.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String LOG_TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;
    /**
     * Set by start() and cleared only after the camera source has started.
     */
    private boolean mStartRequested;
    /**
     * Follows the surface's lifecycle through SurfaceCallback.
     */
    private boolean mSurfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // The callback is registered in the constructor so that the first surface creation is not
        // missed.
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * Starts the camera source on this view's surface, or as soon as the surface has been created.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException, SecurityException {
        mCameraSource = cameraSource;
        mOverlay = overlay;
        // A null source leaves nothing requested, and stop() and release() then do nothing.
        if (mCameraSource == null) {
            return;
        }
        mStartRequested = true;
        startIfReady();
    }

    private void startIfReady() throws IOException, SecurityException {
        if (mStartRequested && mSurfaceAvailable) {
            // If this throws, mStartRequested stays true, so the next surfaceCreated tries again.
            mCameraSource.start(mSurfaceView.getHolder());
            updateOverlay();
            // The preview size is known only now, so onLayout must run again to fit the surface to
            // it.
            requestLayout();
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | SecurityException e) {
                // A start delayed until the surface exists has no caller to throw to, so the error
                // is only logged.
                Log.e(LOG_TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The camera is not stopped here; a pending start waits for the next surface.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Camera preview sizes are given in landscape; in portrait mode width and height swap.
     */
    private void updateOverlay() {
        Size size = mCameraSource == null ? null : mCameraSource.getPreviewSize();
        if (mOverlay == null || size == null) {
            return;
        }
        // Example: a preview of 1280x720 gives 720x1280 in portrait and 1280x720 in landscape.
        int min = Math.min(size.getWidth(), size.getHeight());
        int max = Math.max(size.getWidth(), size.getHeight());
        if (isPortraitMode()) {
            mOverlay.setCameraInfo(min, max);
        } else {
            mOverlay.setCameraInfo(max, min);
        }
        // Graphics placed with the old scale are dropped.
        mOverlay.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Until a preview size is known, children fill the whole view.
        Size size = mCameraSource == null ? null : mCameraSource.getPreviewSize();
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            int previewWidth = size.getWidth();
            int previewHeight = size.getHeight();
            if (isPortraitMode()) {
                previewWidth = size.getHeight();
                previewHeight = size.getWidth();
            }
            // fits the preview's aspect ratio into the view, width first
            int childHeight = (int) ((float) width / previewWidth * previewHeight);
            if (childHeight > height) {
                width = (int) ((float) height / previewHeight * previewWidth);
            } else {
                height = childHeight;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Every child is placed at the top-left corner with the fitted size, and any space
            // left over in the view stays empty.
            child.layout(0, 0, width, height);
        }
    }
}
