package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for Play services vision's camera source, i.e. the camera device. There is no camera
 * here: what the camera sees is the image file named by the system property "camera.image"
 * (read again for every frame, so it may be set, changed or cleared while the camera runs; unset
 * or unreadable means the camera sees nothing). While started, a background thread hands one
 * frame every FRAME_INTERVAL_MS to the detector. Starting needs the CAMERA permission.
 */
public class CameraSource {
    public static final String IMAGE_PROPERTY = "camera.image";
    public static final int CAMERA_FACING_BACK = 0;

    private static final String LOG_TAG = "CameraSource";
    private static final long FRAME_INTERVAL_MS = 100;
    private static final Size DEFAULT_PREVIEW_SIZE = new Size(1024, 768);

    private final Context context;
    private final Detector<?> detector;
    private volatile Thread frameThread;
    private volatile Bitmap picture;
    private String picturePath;
    private long pictureStamp;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /** Starts the camera without a preview surface. Does nothing if already started. */
    public CameraSource start() throws IOException {
        if (frameThread != null) {
            return this;
        }
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("camera permission not granted");
        }
        loadPicture();
        Thread thread = new Thread(this::deliverFrames, "CameraSource frames");
        thread.setDaemon(true);
        frameThread = thread;
        thread.start();
        return this;
    }

    /** Starts the camera; nothing is drawn on the surface. */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return start();
    }

    /** Stops the frames (waits for the one being processed); the camera may be started again. */
    public void stop() {
        Thread thread = frameThread;
        frameThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    /** Size of the current picture (1024x768 while there is none); null when not started. */
    public Size getPreviewSize() {
        if (frameThread == null) {
            return null;
        }
        Bitmap current = picture;
        return current == null ? DEFAULT_PREVIEW_SIZE : new Size(current.getWidth(), current.getHeight());
    }

    private void deliverFrames() {
        while (frameThread == Thread.currentThread()) {
            loadPicture();
            try {
                detector.receiveFrame(new Frame.Builder().setBitmap(picture).build());
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Frame processing failed", e);
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Decodes the image file again only when its name, time or length changed. */
    private synchronized void loadPicture() {
        String path = System.getProperty(IMAGE_PROPERTY);
        File file = path == null ? null : new File(path);
        long stamp = file == null ? 0 : file.lastModified() * 31 + file.length();
        if (path != null && path.equals(picturePath) && stamp == pictureStamp) {
            return;
        }
        picturePath = path;
        pictureStamp = stamp;
        picture = null;
        if (file != null && file.canRead()) {
            try {
                byte[] data = Files.readAllBytes(file.toPath());
                picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                Log.w(LOG_TAG, "Cannot read camera image " + path, e);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.context = context;
            this.detector = detector;
        }

        /** Accepted; the picture from a file is the one camera there is. */
        public Builder setFacing(int facing) {
            return this;
        }

        /** Accepted; a picture from a file needs no focusing. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(context, detector);
        }
    }
}
