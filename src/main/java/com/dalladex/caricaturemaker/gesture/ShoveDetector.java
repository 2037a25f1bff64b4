/*
 * Detects two fingers moving up or down together while held roughly side by side. The start
 * follows the same edge check as rotation, plus a rule that the line between the fingers must be
 * near horizontal. During the gesture, each move computes the change in the fingers' mean Y from
 * the reference event. onShove is called only when that change exceeds half a pixel and the
 * pressure check passes, and the reference is replaced only when the listener returns true, so
 * small movements add up. A pointer going up or a cancel ends the gesture.
 */
package com.dalladex.caricaturemaker.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class ShoveDetector extends TwoPointerDetector {


    private final ShoveListener listener;

    /**
     * Mean Y of the first two pointers in the current and reference events; resetState sets both
     * to zero.
     */
    private float currAverageY;
    private float prevAverageY;
    private boolean sloppyGesture;

    public ShoveDetector(Context context, ShoveListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {
        switch (action) {

            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                if (currPressure / prevPressure > 0.67f) {
                    final float verticalShove = getShove();
                    // Example: a mean Y of 400 in the reference and 400.3 now gives 0.3, which is
                    // too small, so the reference stays and movement keeps adding up until the
                    // change passes 0.5.
                    if (Math.abs(verticalShove) > 0.5f) {
                        if (listener.onShove(this)) {
                            prevEvent.recycle();
                            prevEvent = MotionEvent.obtain(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!sloppyGesture) {
                    listener.onShoveEnd(this);
                }
                resetState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The values are refreshed from the lifting event before onShoveEnd runs, so
                // getShove there reflects the final positions.
                updateStateByEvent(event);
                if (!sloppyGesture) {
                    listener.onShoveEnd(this);
                }
                resetState();
                break;
        }

    }

    @Override
    protected void handleStartEvent(int action, MotionEvent event) {
        switch (action) {

            case MotionEvent.ACTION_POINTER_DOWN:
                resetState();
                prevEvent = MotionEvent.obtain(event);
                updateStateByEvent(event);

                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    inProgress = listener.onShoveBegin(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!sloppyGesture) {
                    break;
                }
                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    inProgress = listener.onShoveBegin(this);
                }
                break;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        sloppyGesture = false;
        prevAverageY = 0f;
        currAverageY = 0f;
    }

    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);

        final MotionEvent prev = prevEvent;

        // Only pointers 0 and 1 are read, so a third finger has no effect on the mean.
        prevAverageY = (prev.getY(0) + prev.getY(1)) / 2.0f;
        currAverageY = (event.getY(0) + event.getY(1)) / 2.0f;
    }

    @Override
    protected boolean isSloppyGesture(MotionEvent event) {
        boolean sloppy = super.isSloppyGesture(event);

        if (!sloppy) {
            // Only a roughly horizontal line between the two fingers counts as a shove
            final double angle = Math.abs(Math.atan2(currFingerDiffY, currFingerDiffX));
            // The angle is in radians and is accepted between 0 and 0.35 or between 2.79 and π,
            // which keeps the fingers within about 20 degrees of horizontal in either left-right
            // order.
            sloppy = !((0.0 < angle && angle < 0.35f) || (2.79f < angle && angle < Math.PI));
        }

        return sloppy;
    }


    public float getShove() {
        // Positive when the fingers moved down the screen, because Y grows downward.
        return currAverageY - prevAverageY;
    }

    public interface ShoveListener {
        boolean onShoveBegin(ShoveDetector detector);

        boolean onShove(ShoveDetector detector);

        void onShoveEnd(ShoveDetector detector);
    }

    public static class SimpleShoveListener implements ShoveListener {

        @Override
        public boolean onShoveBegin(ShoveDetector detector) {
            return true;
        }

        @Override
        public boolean onShove(ShoveDetector detector) {
            return false;
        }

        @Override
        public void onShoveEnd(ShoveDetector detector) {
        }
    }

}
