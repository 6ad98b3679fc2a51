package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in for Play services vision's detected barcode: raw value and the corner points found in
 * the frame.
 */
public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public String rawValue;
    public Point[] cornerPoints;

    /** The smallest rectangle holding all corner points (empty without points). */
    public Rect getBoundingBox() {
        Rect box = new Rect();
        if (cornerPoints != null && cornerPoints.length > 0) {
            box.set(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[0].x, cornerPoints[0].y);
            for (Point point : cornerPoints) {
                box.union(point.x, point.y);
            }
        }
        return box;
    }
}
