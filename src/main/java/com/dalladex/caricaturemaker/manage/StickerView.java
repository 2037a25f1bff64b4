/*
 * The picture's position, scale and rotation live only in the matrix. onLayout centres it once,
 * the touch handler changes it, and onDraw and both hit tests read it. Touches are hit-tested by
 * mapping them back into bitmap coordinates, so rotated and scaled stickers still hit correctly.
 * The listener hears of a delete-corner tap, a selecting touch, and the end of any gesture that
 * changed the matrix.
 */
package com.dalladex.caricaturemaker.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker that fills its parent and draws its picture with its own matrix. It takes only the
 * touches that land on its picture, or on its delete corner while in edit; the rest are left to
 * the views underneath. One finger drags the picture, two fingers scale and rotate it.
 */
public class StickerView extends View {

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Whether the first centring is done. setImageResource clears it, so a new picture is centred
     * again at the next layout.
     */
    private boolean placed;
    /**
     * Turns on the outline and the delete corner, and the deletion tap that goes with them.
     */
    private boolean inEdit;
    private StickerOperationListener operationListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float deleteRadius;
    /**
     * dragging is true while a one-finger drag is running. moved records whether this gesture
     * changed the matrix at all.
     */
    private boolean dragging, moved;
    /**
     * A lastDistance of 0 means there is no pinch baseline; the move handler only pinches when it
     * is above 0.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        // The radius is 12 dp, so at density 2 it is 24 px.
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        placed = false;
        requestLayout();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        operationListener = listener;
    }

    // Corners of the picture on screen, clockwise from the top left: x0, y0, ... x3, y3.
    private float[] corners() {
        // Points start in bitmap space and are mapped in place to screen space.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean isOnPicture(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        // Maps the touch back into bitmap space, so a plain rectangle test works at any rotation
        // or scale. Example: a 96 px picture translated by 112 maps a touch at x = 160 to 48,
        // which is inside.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean isOnDeleteCorner(float x, float y) {
        float[] c = corners();
        // Only the top-left corner deletes, within a circle of deleteRadius around it.
        return Math.hypot(x - c[0], y - c[1]) <= deleteRadius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits until the view has a size. The placed flag stops later layouts from re-centring
        // and undoing the user's moves.
        if (!placed && bitmap != null && getWidth() > 0) {
            // Example: in a 320 px view a 96 px picture goes to (320 − 96) / 2 = 112.
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) return;
        float[] c = corners();
        paint.setColor(Color.WHITE);
        // Draws the four edges; the modulo wraps the last one back, so i = 6 joins corner 3 to
        // corner 0.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], deleteRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the views underneath.
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is checked before the picture test because the corner circle reaches
                // outside the picture.
                if (inEdit && isOnDeleteCorner(event.getX(), event.getY())) {
                    if (operationListener != null) operationListener.onDelete();
                    return true;
                }
                // Declining ACTION_DOWN means this view gets none of the gesture's later events.
                if (!isOnPicture(event.getX(), event.getY())) return false;
                if (operationListener != null) operationListener.onSelect(this);
                dragging = true;
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets a pinch baseline; a third finger is ignored. A
                // one-finger drag stops here.
                if (event.getPointerCount() == 2) {
                    dragging = false;
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The lastDistance check needs a baseline and prevents division by zero. After a
                // finger lifts, nothing moves until the next gesture, since dragging is already
                // false.
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float distance = distance(event), angle = angle(event);
                    // Example: fingers going from 200 to 250 px apart scale the picture by 1.25
                    // about their midpoint.
                    matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    matrix.postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                    moved = true;
                } else if (dragging) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    moved = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the baseline stops the remaining finger from pinching against stale
                // values.
                lastDistance = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that changed nothing only selects; onEdit fires only after a real move.
                if (moved && operationListener != null) operationListener.onEdit(this);
                dragging = false;
                lastDistance = 0;
                return true;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        // Always uses pointer indices 0 and 1, so it needs at least two pointers.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface StickerOperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onSelect(StickerView stickerView);
    }
}
