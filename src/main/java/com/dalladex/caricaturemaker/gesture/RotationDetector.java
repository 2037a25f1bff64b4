/*
 * Detects two-finger rotation. When a second finger goes down, the event is copied as the
 * reference, and the gesture starts through onRotationBegin if neither finger lies in the screen
 * edge band; otherwise each later move re-checks until both fingers are clear of the edge. While
 * in progress, moves update the finger vectors and call onRotate, and the reference is replaced
 * only when the listener returns true. A pointer going up or a cancel ends the gesture.
 */
package com.dalladex.caricaturemaker.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class RotationDetector extends TwoPointerDetector {


    private final RotationListener listener;

    /**
     * True while a finger lies in the edge band; onRotationEnd is not called for such a gesture,
     * and resetState clears the flag.
     */
    private boolean sloppyGesture;

    public RotationDetector(Context context, RotationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {
        switch (action) {

            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                // Moves whose pressure falls below roughly two thirds of the reference event's
                // pressure are skipped.
                if (currPressure / prevPressure > 0.67f) {
                    if (listener.onRotate(this)) {
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!sloppyGesture) {
                    listener.onRotationEnd(this);
                }
                resetState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The vectors are refreshed from the lifting event, so getRotation called inside
                // onRotationEnd sees the final positions.
                updateStateByEvent(event);
                if (!sloppyGesture) {
                    listener.onRotationEnd(this);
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
                    inProgress = listener.onRotationBegin(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the first check has passed, moves do nothing here: the gesture has either
                // begun or was declined, and the listener is not asked again until the next
                // pointer goes down.
                if (!sloppyGesture) {
                    break;
                }
                sloppyGesture = isSloppyGesture(event);
                if (!sloppyGesture) {
                    inProgress = listener.onRotationBegin(this);
                }
                break;
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        sloppyGesture = false;
    }

    public float getRotation() {
        // The angle of the reference vector minus the angle of the current vector, in degrees: a
        // reference of (1,0) at 0 and a current vector of (0,1) at π/2 give -90.
        final double rotation = Math.atan2(prevFingerDiffY, prevFingerDiffX) - Math.atan2(currFingerDiffY, currFingerDiffX);
        return (float) (rotation * 180 / Math.PI);
    }

    public interface RotationListener {
        boolean onRotationBegin(RotationDetector detector);

        boolean onRotate(RotationDetector detector);

        void onRotationEnd(RotationDetector detector);
    }

    public static class SimpleRotationListener implements RotationListener {

        @Override
        public boolean onRotationBegin(RotationDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotationDetector detector) {
            return false;
        }

        @Override
        public void onRotationEnd(RotationDetector detector) {
        }
    }
}
