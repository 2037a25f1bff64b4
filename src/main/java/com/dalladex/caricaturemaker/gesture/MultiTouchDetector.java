/*
 * Base for the gesture detectors. onTouchEvent masks the action and sends it to handleStartEvent
 * until a subclass sets inProgress, and after that to handleInProgressEvent. The class owns the
 * copied reference and current events and their pressures, which subclasses refresh through
 * updateStateByEvent and release through resetState.
 */
package com.dalladex.caricaturemaker.gesture;

import android.content.Context;
import android.view.MotionEvent;

public abstract class MultiTouchDetector {

    protected final Context context;
    protected boolean inProgress;

    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;

    protected float currPressure;
    protected float prevPressure;

    public MultiTouchDetector(Context context) {
        this.context = context;
    }

    protected abstract void handleStartEvent(int action, MotionEvent event);

    protected abstract void handleInProgressEvent(int action, MotionEvent event);

    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN yields the same code
        // whichever finger went down.
        final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

        if (!inProgress) {
            handleStartEvent(actionCode, event);
        } else {
            handleInProgressEvent(actionCode, event);
        }

        // Returns true in every case, so the caller treats each event as consumed.
        return true;
    }

    /**
     * Reset states
     */
    protected void resetState() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
    }

    /**
     * Update internal states by current {@link MotionEvent}
     */
    protected void updateStateByEvent(MotionEvent event) {
        // prevEvent must already be set before this method runs; its pressure at its own action
        // index becomes prevPressure.
        final MotionEvent prev = prevEvent;
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        currEvent = MotionEvent.obtain(event);

        final int actionIndex = event.getActionIndex();
        currPressure = event.getPressure(actionIndex);

        final int prevIndex = prev.getActionIndex();
        prevPressure = prev.getPressure(prevIndex);
    }
}
