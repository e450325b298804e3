/*
 * Wraps a GestureDetector with long press disabled and turns its callbacks into SwipeListener
 * calls. Taps and double taps are passed on, drags arrive as total offsets from the gesture start,
 * and flings as direction codes. The owner passes each MotionEvent to handleTouch, which reports
 * touch-up, feeds the detector and, depending on touchMode, rewrites the event's action in place.
 * A confirmed single tap is dispatched to the activity again with a marker action that handleTouch
 * turns into ACTION_UP.
 */
package app.integrity;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final Activity activity;
    private final GestureDetector detector;
    private final SwipeListener listener;
    /**
     * A fling needs more than 200 px of travel and more than 100 px/s of speed along the same
     * axis.
     */
    private int minDistance = 200;
    private int longDistance = 350;
    private int minVelocity = 100;

    // 1 = always cancel the event, 2 = adjust the event to what the detector did
    private int touchMode = 2;

    private boolean enabled = true;
    /**
     * Set by onSingleTapUp. In touchMode 2 the next event the detector does not consume is turned
     * into ACTION_DOWN, which also clears this flag.
     */
    private boolean pendingTap = false;

    public interface SwipeListener {
        void onTap();
        void onDoubleTapped();
        void onMove(float x, float y);
        void onSwipe(int direction);
        void onTouchUp();
    }

    public SwipeGestureListener(Activity activity, SwipeListener listener) {
        this.activity = activity;
        this.detector = new GestureDetector(activity, this);
        this.detector.setIsLongpressEnabled(false);
        this.listener = listener;
    }


    public boolean handleTouch(MotionEvent event) {
        Log.i("GESTURE", "ontouch Gestore " + event.getAction()+" X "+event.getRawX());
        if(!this.enabled || this.detector == null) {
            return false;
        } else {
            // This fires before the detector sees the up event, so onTouchUp comes before any tap
            // or fling callback that the same event triggers.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.i("GESTURE", "onactionup Gestore " + event.getAction());
                listener.onTouchUp();
            }

            boolean eventConsumedByDetector = this.detector.onTouchEvent(event);
            // Mode 1 cancels every event after the detector has seen it, whatever the detector
            // returned.
            if (touchMode==1){
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            else if (touchMode==2) {
                // -13 marks an event sent again by onSingleTapConfirmed; it becomes ACTION_UP here

                if (event.getAction() == 0xfffffff3) {
                    Log.i("GESTURE", "ACTION_UP " + event.getAction());
                    event.setAction(MotionEvent.ACTION_UP);
                } else if (eventConsumedByDetector) {
                    Log.i("GESTURE", "ACTION_CANCEL " + event.getAction());
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (pendingTap) {
                    Log.i("GESTURE", "ACTION_DOWN " + event.getAction());
                    event.setAction(MotionEvent.ACTION_DOWN);
                    pendingTap = false;
                }
            }
            // The caller gets the detector's verdict; the rewritten action matters only to code
            // that uses the event afterwards.
            return eventConsumedByDetector;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTapped();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i("GESTURE", "onSingleTapConfirmed GESTORE " + e.getAction());
        if (touchMode==2) {
            // The marker action lets handleTouch recognise the dispatched event; onTap fires only
            // after this dispatch returns.
            e.setAction(0xfffffff3);
            activity.dispatchTouchEvent(e);
        }
        this.listener.onTap();
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        pendingTap = true;
        Log.i("GESTURE", "single_tapup");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 can be null when the detector lost the start of the gesture, as in onFling.
        if (e1 == null) {
            return false;
        }
        // These are totals from the down event, not per-step distances: a down at x 100 with the
        // finger now at x 160 gives onMove(60, ...).
        float deltaX = e2.getRawX() - e1.getRawX();
        float deltaY = e2.getRawY() - e1.getRawY();
        Log.i("GESTURE", "ONSCROLL e1 " + e1.getRawX() + " e2 " + e2.getRawX());
        Log.i("GESTURE", "onscroll GESTORE che poi lancia onmove " + deltaX + " " + deltaY);
        this.listener.onMove(deltaX, deltaY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            float distanceX = Math.abs(e1.getRawX() - e2.getRawX());
            float distanceY = Math.abs(e1.getRawY() - e2.getRawY());
            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityY);
            Log.i("GESTURE", "ONFLING e1 " + e1.getRawX() + " e2 " + e2.getRawX());
            Log.i("GESTURE", "onflying GESTORe che poi lancia onswipe velo " + absVelocityX + "distance " + distanceX);
            // Horizontal wins when both axes qualify. For example, with e1 at x 600, e2 at x 300
            // and speed 800, 300 > 200 and 800 > 100, and the leftward move gives 3. A rightward
            // move gives 4, upward 1 and downward 2.
            if (absVelocityX > this.minVelocity && distanceX > this.minDistance) {
                if (e1.getRawX() > e2.getRawX()) {
                    this.listener.onSwipe(3);
                } else {
                    this.listener.onSwipe(4);
                }

            } else if (absVelocityY > this.minVelocity && distanceY > this.minDistance) {
                if (e1.getRawY() > e2.getRawY()) {
                    this.listener.onSwipe(1);
                } else {
                    this.listener.onSwipe(2);
                }
            } else {
                // Too short or too slow on both axes, so the fling is not treated as handled.
                return false;
            }

            return true;
        } else {
            Log.i("GESTURE", "onfling e1 o e2 nulli ");
            return false;
        }
    }
}
