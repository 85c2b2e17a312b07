// Stand-in for the multitouch clip-art library (not the real library): a movable picture. A touch
// that starts on the picture selects it (a frame shows); one finger drags it, two fingers scale
// and turn it, and a tap without a move performs the view's click.
package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ClipArt extends View {
    private final Bitmap picture;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private boolean selected;
    private boolean nativeAdVisible;
    private boolean moved;
    private float lastX, lastY;
    private float lastDistance, lastAngle, lastMidX, lastMidY;

    /** An empty piece that shows nothing and takes no touch. */
    public ClipArt(Context context) {
        this(context, null, 0, 0);
    }

    /** width and height are the screen area the picture starts inside. */
    public ClipArt(Context context, Bitmap picture, int width, int height) {
        super(context);
        this.picture = picture;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.CYAN);
        if (picture != null && width > 0 && height > 0) {
            float fit = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
            if (fit < 1) {
                matrix.setScale(fit, fit);
            }
        }
    }

    /** Deselects: the frame goes. */
    public void a() {
        selected = false;
        invalidate();
    }

    public void setNativeAdVisibility(boolean visible) {
        nativeAdVisible = visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        canvas.drawBitmap(picture, matrix, null);
        if (selected) {
            float[] corners = {0, 0, picture.getWidth(), 0, picture.getWidth(), picture.getHeight(), 0, picture.getHeight()};
            matrix.mapPoints(corners);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
        }
    }

    private boolean isOnPicture(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < picture.getWidth() && point[1] < picture.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (picture == null || nativeAdVisible) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnPicture(event.getX(), event.getY())) {
                    return false;
                }
                selected = true;
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    rememberTwoFingers(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    matrix.postTranslate(midX - lastMidX, midY - lastMidY);
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, midX, midY);
                    }
                    matrix.postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                    lastMidX = midX;
                    lastMidY = midY;
                    moved = true;
                } else {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        matrix.postTranslate(dx, dy);
                        lastX = event.getX();
                        lastY = event.getY();
                        moved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void rememberTwoFingers(MotionEvent event) {
        lastDistance = distance(event);
        lastAngle = angle(event);
        lastMidX = (event.getX(0) + event.getX(1)) / 2;
        lastMidY = (event.getY(0) + event.getY(1)) / 2;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
