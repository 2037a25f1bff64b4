/*
 * Adds to the base detector the vector from pointer 0 to pointer 1 in both the reference and
 * current events, which subclasses turn into angles or positions. It also tests whether either
 * finger lies within the system edge slop of the screen border. That test uses screen coordinates,
 * so it does not depend on where the view sits on screen.
 */
package com.dalladex.caricaturemaker.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerDetector extends MultiTouchDetector {

    protected float prevFingerDiffX;
    protected float prevFingerDiffY;
    protected float currFingerDiffX;
    protected float currFingerDiffY;

    private float rightSlopEdge;
    private float bottomSlopEdge;
    /**
     * Width of the edge band in pixels, taken from ViewConfiguration and scaled for the display
     * density.
     */
    private final float edgeSlop;


    public TwoPointerDetector(Context context) {
        super(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        edgeSlop = config.getScaledEdgeSlop();
    }

    protected static float getCompensatedX(MotionEvent event, int pointerIndex) {
        // getRawX gives the screen position of pointer 0, so its difference from getX is the
        // view's offset on screen, which is then added to the other pointer's view coordinate. An
        // index beyond the pointer count gives 0.
        final float offset = event.getRawX() - event.getX();
        if (pointerIndex < event.getPointerCount()) {
            return (event.getX(pointerIndex) + offset);
        }

        return 0f;
    }

    protected static float getCompensatedY(MotionEvent event, int pointerIndex) {
        final float offset = event.getRawY() - event.getY();
        if (pointerIndex < event.getPointerCount()) {
            return (event.getY(pointerIndex) + offset);
        }

        return 0f;
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);

        final MotionEvent prev = prevEvent;

        // Indices 0 and 1 are read in both events, so each event needs at least two pointers.
        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        prevFingerDiffX = pvx;
        prevFingerDiffY = pvy;

        final float cx0 = event.getX(0);
        final float cy0 = event.getY(0);
        final float cx1 = event.getX(1);
        final float cy1 = event.getY(1);
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;
        currFingerDiffX = cvx;
        currFingerDiffY = cvy;
    }

    protected boolean isSloppyGesture(MotionEvent event) {
        boolean sloppy = false;
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The edges are taken from the current display metrics on every call.
        rightSlopEdge = metrics.widthPixels - edgeSlop;
        bottomSlopEdge = metrics.heightPixels - edgeSlop;
        final float edgeSlop = this.edgeSlop;
        final float rightSlopEdge = this.rightSlopEdge;
        final float bottomSlopEdge = this.bottomSlopEdge;
        final float x0 = event.getRawX();
        final float y0 = event.getRawY();
        final float x1 = getCompensatedX(event, 1);
        final float y1 = getCompensatedY(event, 1);

        // Example: with a slop of 24 and a width of 1080, a finger at raw x 1070 is past 1056 and
        // lies in the band; one finger in the band is enough to make the gesture sloppy.
        boolean p0sloppy = x0 < edgeSlop || y0 < edgeSlop || x0 > rightSlopEdge || y0 > bottomSlopEdge;
        boolean p1sloppy = x1 < edgeSlop || y1 < edgeSlop || x1 > rightSlopEdge || y1 > bottomSlopEdge;

        if (p0sloppy && p1sloppy) sloppy = true;
        else if (p0sloppy) sloppy = true;
        else if (p1sloppy) sloppy = true;

        return sloppy;
    }


}
