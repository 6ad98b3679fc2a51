package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Stand-in for Play services vision's image frame: one camera picture (null when the camera has
 * no picture, which is a frame in which nothing can be found).
 */
public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
