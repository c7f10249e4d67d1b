package utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipes; override the directions you need. A horizontal swipe is
 * consumed (the view's own tap and long press are cancelled). A vertical one is reported but left
 * to the view, so a list still scrolls; taps always reach the view.
 */
public abstract class SwipeListener implements View.OnTouchListener {

    private static final int swipeDistance = 100;
    private static final int swipeVelocity = 100;

    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null) {
                    return false;
                }
                float dx = up.getX() - down.getX();
                float dy = up.getY() - down.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > swipeDistance && Math.abs(velocityX) > swipeVelocity) {
                        if (dx < 0) {
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > swipeDistance && Math.abs(velocityY) > swipeVelocity) {
                    if (dy < 0) {
                        onSwipeUp();
                    } else {
                        onSwipeDown();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (detector.onTouchEvent(event)) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            view.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
