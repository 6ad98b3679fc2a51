package com.renriza.at.occapp.framework.qrscanner.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic instance for rendering barcode position and size within an associated graphic
 * overlay view.
 */
public
class BarcodeGraphic extends GraphicOverlay.Graphic
{

    private int mId;

    private Paint mRectPaint;

    /**
     * Written by updateItem and read by draw, which may run on different threads; volatile makes
     * the latest barcode visible to the drawing side.
     */
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay overlay, int color)
    {
        super(overlay);

        this.mRectPaint = new Paint();
        this.mRectPaint.setColor(color);
        this.mRectPaint.setStyle(Paint.Style.STROKE);

        this.mRectPaint.setStrokeWidth(4.0f);
    }

    public int getId()
    {
        return this.mId;
    }

    public void setId(int id)
    {
        this.mId = id;
    }

    public Barcode getBarcode()
    {
        return this.mBarcode;
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame. Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void updateItem(Barcode barcode)
    {
        this.mBarcode = barcode;
        // postInvalidate rather than invalidate, so this may be called from a thread other than
        // the UI thread.
        this.postInvalidate();
    }

    /**
     * Draws the bounding box of the barcode on the supplied canvas.
     */
    @Override
    public
    void draw(Canvas canvas)
    {
        // The field is read once into a local so that an update arriving between the null check
        // and the use cannot change the barcode mid-draw.
        Barcode barcode = mBarcode;
        if (barcode == null)
        {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // Each edge goes through the overlay's translateX/translateY, so the box is drawn in
        // overlay coordinates rather than frame coordinates.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, this.mRectPaint);
    }
}
