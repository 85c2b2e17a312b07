/*
 * Shows a photo at its own pixel size and lets one finger trace an outline over it in red. Each
 * touch gesture rebuilds both the Path that is drawn and a parallel list of points that is used to
 * measure the enclosed area. Only after the finger lifts and that area reaches one square pixel
 * will cutShape turn the outline into a mask. It then keeps the photo's pixels inside the mask,
 * either with a hard edge or with an alpha fade across the outline. While adPopupVisible is true,
 * touches pass through and leave the current shape alone.
 */
package com.renmemex.cutpaste;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Cut view. It shows the photo at its own pixel size, so a touch point is a photo pixel. A finger
 * traces a line; lifting it closes the shape, whose pixels getcropedimage and
 * getFeatherEffectcropedimage cut out.
 */
public class SomeView extends View {
    /** Width in pixels over which the feathered edge fades. */
    public static final float FEATHER_RADIUS = 10f;

    /**
     * Must be set before the view is measured or drawn, because onMeasure, onDraw and cutShape all
     * read it without a null check.
     */
    public Bitmap photo;
    public Path shape = new Path();
    /**
     * Holds the same vertices as shape, in the same order, as {x, y} pairs; isAreaSelected reads
     * these because it cannot read them back from the Path.
     */
    public List<float[]> points = new ArrayList<float[]>();
    /**
     * Becomes true only on ACTION_UP and false again in reset, so a shape still being traced never
     * counts as selected.
     */
    public boolean shapeClosed = false;
    /**
     * While true, onTouchEvent declines every event, so a shape drawn behind an open popup is
     * never recorded.
     */
    public boolean adPopupVisible = false;
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SomeView(Context context, Bitmap photo) {
        super(context);
        this.photo = photo;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);
        linePaint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so one view pixel is always one photo pixel; a parent
        // smaller than the photo clips the view rather than scaling it.
        setMeasuredDimension(photo.getWidth(), photo.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(photo, 0, 0, null);
        // The outline is stroked on every draw, even while still open, so the user sees the line
        // follow the finger.
        canvas.drawPath(shape, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adPopupVisible) {
            // Returning false on ACTION_DOWN means the view gets no further events for that
            // gesture, so the existing shape is kept untouched.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture discards the previous outline, so only one shape exists at a
                // time.
                reset();
                shape.moveTo(x, y);
                points.add(new float[]{x, y});
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the latest position of each move event is used, so any historical positions
                // batched into the event are skipped.
                shape.lineTo(x, y);
                points.add(new float[]{x, y});
                break;
            case MotionEvent.ACTION_UP:
                // The point where the finger lifts is not added to points; the area loop wraps
                // from the last point back to the first, which closes the polygon the same way.
                shape.close();
                shapeClosed = true;
                break;
        }
        invalidate();
        // Claiming the gesture is what keeps the MOVE and UP events coming to this view.
        return true;
    }

    /** True once the finger is lifted from a shape that encloses an area. */
    public boolean isAreaSelected() {
        // An open shape, including one whose gesture is still in progress, never counts as an
        // area.
        if (!shapeClosed) {
            return false;
        }
        // shoelace formula over the traced points
        double twiceArea = 0;
        // Worked example with the triangle (40,40), (120,40), (40,120): the terms are -3200, 12800
        // and -3200, which sum to 6400, giving an area of 3200. A single tap leaves one point,
        // which pairs with itself and adds 0.
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            float[] q = points.get((i + 1) % points.size());
            twiceArea += p[0] * q[1] - q[0] * p[1];
        }
        // The sign depends on whether the outline was drawn clockwise, so it is dropped. An empty
        // list sums to 0 and fails the test.
        return Math.abs(twiceArea) / 2 >= 1;
    }

    /**
     * Clears the outline and its points together so they stay in step, and repaints so the red
     * line disappears at once.
     */
    public void reset() {
        shape.reset();
        points.clear();
        shapeClosed = false;
        invalidate();
    }

    public Bitmap getcropedimage() {
        // A plain anti-aliased fill gives a hard edge, apart from the one-pixel smoothing.
        return cutShape(new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    /** The same piece with alpha fading across the outline. */
    public Bitmap getFeatherEffectcropedimage() {
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The blur softens the mask's alpha over about FEATHER_RADIUS pixels on both sides of the
        // outline, and SRC_IN carries that fade onto the photo's pixels.
        mask.setMaskFilter(new BlurMaskFilter(FEATHER_RADIUS, BlurMaskFilter.Blur.NORMAL));
        return cutShape(mask);
    }

    /**
     * Fills the shape with maskPaint into a bitmap of its bounding box (clipped to the photo), then
     * keeps the photo's pixels only where that mask is.
     */
    private Bitmap cutShape(Paint maskPaint) {
        // Callers get null, not an empty bitmap, when no enclosing shape exists.
        if (!isAreaSelected()) {
            return null;
        }
        RectF bounds = new RectF();
        // roundOut widens fractional bounds to whole pixels. For example, a triangle spanning
        // 40..120 on both axes gives an 80 x 80 box.
        shape.computeBounds(bounds, true);
        Rect box = new Rect();
        bounds.roundOut(box);
        // intersect trims box in place to the photo and returns false when the two do not overlap,
        // so the result is null instead of a zero-sized bitmap.
        if (!box.intersect(0, 0, photo.getWidth(), photo.getHeight())) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so every pixel the mask does not cover
        // stays at alpha 0.
        Bitmap piece = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(piece);
        // Moves the origin so the path and the photo can be drawn in photo coordinates and still
        // land inside the box.
        canvas.translate(-box.left, -box.top);
        // Only the alpha of this colour matters to the mask; opaque black gives full coverage
        // inside the shape.
        maskPaint.setColor(Color.BLACK);
        canvas.drawPath(shape, maskPaint);
        Paint photoPaint = new Paint();
        // SRC_IN keeps the photo's colour only where the mask already has alpha, scaled by that
        // alpha, so it must be drawn after the mask.
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Because of the translation, drawing at (0, 0) lines up the part of the photo under the
        // box with the piece.
        canvas.drawBitmap(photo, 0, 0, photoPaint);
        return piece;
    }

    /**
     * The screen hosting the popup has to call this when the popup opens and again when it closes;
     * nothing else changes the flag.
     */
    public void setAdPopupVisible(boolean adPopupVisible) {
        this.adPopupVisible = adPopupVisible;
    }
}
