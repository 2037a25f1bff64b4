/*
 * Turns touch streams into move gestures by tracking the average position (focus) of all pointers
 * in a stored reference event and in the current event. An ACTION_DOWN resets state and copies the
 * event as the reference, and the next ACTION_MOVE asks the listener's onMoveBegin whether to
 * start. While in progress, each move recomputes the focus and delta, and the reference is
 * replaced only when onMove returns true, so otherwise deltas keep being measured from the last
 * accepted event. UP or CANCEL ends the gesture and clears state.
 */
package com.dalladex.caricaturemaker.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveDetector extends MultiTouchDetector {

    private final MoveListener listener;

    /**
     * Focus points of the current event and the reference event, recomputed on every
     * updateStateByEvent.
     */
    private PointF currFocus;
    private PointF prevFocus;

    private static final PointF ZERO_POINT = new PointF();

    /**
     * Focus movement from the reference event to the current one, or ZERO_POINT when the two
     * events have different pointer counts, so a finger landing or lifting does not register as a
     * jump of the centroid.
     */
    private PointF delta;
    /**
     * Running sum of every delta computed by this detector; resetState does not clear it.
     */
    private PointF totalDelta = new PointF();

    public MoveDetector(Context context, MoveListener listener) {
        super(context);
        delta = new PointF();
        this.listener = listener;
    }

    /**
     * Gets  {@link PointF} contains the focus x and y.
     *
     * @return PointF
     */
    private PointF getFocusPoint(MotionEvent event) {
        // Averages all pointer coordinates: two pointers at (100,200) and (300,400) give a focus
        // of (200,300).
        final int pCount = event.getPointerCount();

        float x = 0, y = 0;
        for (int i = 0; i < pCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x = x / pCount;
        y = y / pCount;

        return new PointF(x, y);
    }

    @Override
    protected void handleInProgressEvent(int action, MotionEvent event) {
        switch (action) {

            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                // Moves whose pressure falls below about two thirds of the reference event's
                // pressure are skipped, and the reference stays in place.
                if (currPressure / prevPressure > 0.67f) {
                    if (listener.onMove(this)) {

                        // The old pooled copy is released before a new one is obtained; from now
                        // on deltas are measured from this event.
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMoveEnd(this);
                resetState();
                break;
        }

    }

    @Override
    protected void handleStartEvent(int action, MotionEvent event) {
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // resetState recycles earlier copies and clears inProgress, so the reference must
                // be obtained after it; updateStateByEvent then compares the event with its own
                // copy and yields a zero delta.
                resetState();
                prevEvent = MotionEvent.obtain(event);
                updateStateByEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture starts only if the listener agrees; while it returns false, each
                // later move asks again.
                inProgress = listener.onMoveBegin(this);

                break;
        }
    }


    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);

        final MotionEvent prev = prevEvent;

        currFocus = getFocusPoint(event);
        prevFocus = getFocusPoint(prev);

        // Example: a reference event with one pointer and a current event with two gives a zero
        // delta for this step.
        final boolean pointerCountChanged = prev.getPointerCount() != event.getPointerCount();
        delta = pointerCountChanged ? ZERO_POINT : new PointF(currFocus.x - prevFocus.x, currFocus.y - prevFocus.y);

        totalDelta.x += delta.x;
        totalDelta.y += delta.y;
    }

    public PointF getDelta() {
        return delta;
    }

    public interface MoveListener {
        boolean onMoveBegin(MoveDetector detector);

        boolean onMove(MoveDetector detector);

        void onMoveEnd(MoveDetector detector);
    }

    /**
     * Accepts every start but declines each move, so the reference stays at the down event and
     * getDelta reports the total movement since the finger went down.
     */
    public static class SimpleMoveListener implements MoveListener {

        @Override
        public boolean onMoveBegin(MoveDetector detector) {
            return true;
        }

        @Override
        public boolean onMove(MoveDetector detector) {
            return false;
        }

        @Override
        public void onMoveEnd(MoveDetector detector) {
        }
    }

}
