/*
 * Bitmap helpers for centre-cropped rescaling and solid-colour tinting. rescale finds the centred
 * part of the source that has the target aspect ratio and draws only that part, filtered, into a
 * new ARGB_8888 bitmap of the exact target size. The single-dimension overload derives the height
 * from the source ratio before delegating. getTintedBitmap recolours a mutable copy through a
 * SRC_IN colour filter.
 */
package com.renriza.at.occapp.framework.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

public class ImageUtils {

    public static Bitmap rescale(Bitmap source, int newWidth, int newHeight) {
        if (source == null) {
            return null;
        }

        // Determine the source and destination rectangles
        final Rect srcRect = calculateOldBitmapRect(source.getWidth(), source.getHeight(), newWidth,
                newHeight);
        final Rect dstRect = calculateNewBitmapRect(source.getWidth(), source.getHeight(), newWidth,
                newHeight);

        // Zero or negative sizes never reach this point, because both rect helpers throw
        // IllegalArgumentException first.
        final Bitmap dest = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    public static Bitmap rescale(Bitmap source, int newDimension) {
        if (newDimension <= 0) {
            throw new IllegalArgumentException("Image dimension can't be <=0");
        }

        if (source == null) {
            return null;
        }

        int dstWidth = newDimension;
        // The height follows the source ratio and is truncated. For example, a 400x200 source with
        // newDimension 100 gives 100/400*200 = 50, so the crop in rescale covers the whole source.
        int dstHeight = (int) ((float) newDimension / source.getWidth() * source.getHeight());

        return rescale(source, dstWidth, dstHeight);
    }

    private static Rect calculateOldBitmapRect(int width, int height, int newWidth, int newHeight) {
        if (width <= 0 || height <= 0 || newWidth <= 0 || newHeight <= 0) {
            throw new IllegalArgumentException("Image dimension can't be <=0");
        }

        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;

        float newRatio = (float) newWidth / newHeight;
        float ratio = (float) width / height;
        // A source wider than the target ratio is cropped left and right, otherwise top and
        // bottom. For example, 400x200 into 100x100 gives left (400-200)/2 = 100 and Rect(100, 0,
        // 300, 200), while 200x400 gives top 100 and Rect(0, 100, 200, 300).
        if (ratio >= newRatio) {
            left = (width - (int) ((float) height * newRatio)) / 2;
            right = width - left;
            bottom = height;
        } else {
            top = (height - (int) (width / newRatio)) / 2;
            bottom = top + (int) (width / newRatio);
            right = width;
        }

        return new Rect(left, top, right, bottom);
    }

    private static Rect calculateNewBitmapRect(int width, int height, int newWidth, int newHeight) {
        if (width <= 0 || height <= 0 || newWidth <= 0 || newHeight <= 0) {
            throw new IllegalArgumentException("Image dimension can't be <=0");
        }

        return new Rect(0, 0, newWidth, newHeight);
    }

    public static Bitmap getTintedBitmap(Bitmap originalBitmap, int color) {
        if (originalBitmap == null) {
            return null;
        }
        // copy produces a mutable ARGB_8888 bitmap, which the Canvas needs in order to draw into
        // it.
        Bitmap tintedBitmap = Bitmap
                .createBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), 0, 0,
                        originalBitmap.getWidth(), originalBitmap.getHeight());
        Canvas canvas = new Canvas(tintedBitmap);
        canvas.drawBitmap(tintedBitmap, 0, 0, getBitmapPaint(color));
        return tintedBitmap;
    }

    private static Paint getBitmapPaint(int color) {
        // SRC_IN keeps each pixel's alpha and replaces its colour, so opaque pixels become the
        // solid colour and transparent ones stay transparent.
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(filter);
        return paint;
    }
}
