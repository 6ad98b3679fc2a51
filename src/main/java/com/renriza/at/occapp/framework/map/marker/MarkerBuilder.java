/*
 * Template for map marker icons: subclasses supply a cache key, the layer bitmaps and a tint
 * color, and getMapItemIcon stacks the layers into one bitmap and caches the resulting descriptor
 * under the key. A cache hit skips drawing entirely, so key and layers must describe the same
 * image.
 */
package com.renriza.at.occapp.framework.map.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.renriza.at.occapp.framework.image.MarkerCache;
import com.renriza.at.occapp.framework.map.MapItem;

import java.util.List;

public abstract class MarkerBuilder
{
    protected abstract int getMapItemColor(MapItem mapItem, boolean isSelected);

    protected abstract String getMarkerIconKey(MapItem mapItem, boolean selected);

    protected abstract List<Bitmap> getMarkerIcons(MapItem mapItem, boolean selected);

    public BitmapDescriptor getMapItemIcon(MapItem mapItem, boolean selected)
    {
        // The key is computed before any drawing so a cached descriptor can be returned at once.
        String markerIconKey = getMarkerIconKey(mapItem, selected);
        BitmapDescriptor bitmapDescriptor = MarkerCache.getInstance().getBitmapFromMemCache(markerIconKey);
        if (bitmapDescriptor != null)
        {
            return bitmapDescriptor;
        }

        Bitmap bitmap = createBitmap(mapItem, selected);
        if (bitmap != null)
        {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerCache.getInstance().add(markerIconKey, bitmapDescriptor);
            return bitmapDescriptor;
        }

        // Reached when every layer is null or the list is empty; nothing is cached, so the next
        // call tries again.
        return null;
    }

    public Bitmap createBitmap(MapItem mapItem, boolean selected)
    {
        Canvas comboImage = null;
        Bitmap comboBmp = null;

        List<Bitmap> bitmaps = getMarkerIcons(mapItem, selected);
        for (Bitmap bmp : bitmaps)
        {
            if (bmp != null)
            {
                if (comboBmp == null)
                {
                    // The first non-null layer fixes size and config; larger later layers are
                    // clipped and smaller ones sit at the top-left.
                    comboBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                    comboImage = new Canvas(comboBmp);
                    comboImage.drawBitmap(bmp, new Matrix(), null);
                }
                else
                {
                    // Layers drawn later cover earlier ones, so list order is stacking order.
                    comboImage.drawBitmap(bmp, 0f, 0f, null);
                }
            }
        }
        return comboBmp;
    }

    protected Bitmap getColoredBitmap(MapItem mapItem, Bitmap sourceBitmap, boolean selected)
    {
        if (sourceBitmap == null) return null;

        Bitmap coloredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        coloredBitmap = Bitmap.createBitmap(coloredBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        Canvas canvas = new Canvas(coloredBitmap);

        // The bitmap is drawn onto itself through the tinting paint, which recolors the copy in
        // place.
        canvas.drawBitmap(coloredBitmap, 0, 0, getBitmapPaint(mapItem, selected));

        return coloredBitmap;
    }

    private Paint getBitmapPaint(MapItem mapItem, boolean selected)
    {
        // SRC_IN keeps each pixel's alpha and replaces its color with the item color, so the shape
        // survives as one flat color.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getMapItemColor(mapItem, selected), PorterDuff.Mode.SRC_IN);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(colorFilter);
        return paint;
    }

}
