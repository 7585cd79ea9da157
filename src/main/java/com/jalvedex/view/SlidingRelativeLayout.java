/*
 * Moves the layout with translationX while a drag is on, measured from the raw screen x of the
 * down event. The intercept handler watches touches meant for the children and takes the gesture
 * only once trackMove sees a horizontal move past the touch slop. From then on onTouchEvent drags,
 * and on release decides between slideOut and a 200 ms return to zero. A velocity tracker fed raw
 * coordinates is created on demand and recycled when each gesture ends.
 */
package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout that follows a horizontal drag. Let go past a third of its width, or flung, it slides
 * off that side and then calls the click listener; otherwise it slides back. Taps still reach the
 * children.
 */
public class SlidingRelativeLayout extends RelativeLayout {

    private final int mTouchSlop;

    /**
     * Eight times the system's minimum fling speed, so only a decided flick counts.
     */
    private final int mMinFlingVelocity;

    private OnClickListener mClickListener;

    private VelocityTracker mVelocityTracker;

    private float mDownX;

    private float mDownY;

    private boolean mDragging;

    /**
     * Set by slideOut, and no code here clears it, so from then on both touch handlers swallow
     * every event.
     */
    private boolean mSlidOut;

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * The listener is called once the layout has slid away.
     */
    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSlidOut) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        // Children keep receiving events until a horizontal drag starts, which is how taps still
        // reach them.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSlidOut) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                // Claims the gesture when no child took the down, so later moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackMove(event);
                if (mDragging) {
                    // Offset from the down point in screen coordinates, so the layout's own
                    // movement does not feed back into it.
                    setTranslationX(event.getRawX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float dx = getTranslationX();
                    // Slides out when past a third of the width (above 100 px for a 300 px view),
                    // or when flung faster than the threshold in the direction it is already
                    // offset.
                    if (Math.abs(dx) > getWidth() / 3f
                            || (Math.abs(velocity) > mMinFlingVelocity && Math.signum(velocity) == Math.signum(dx))) {
                        // Slides out on the side it was dragged toward; an offset of exactly zero
                        // goes right.
                        slideOut(dx >= 0 ? 1 : -1);
                    } else {
                        animate().translationX(0).setDuration(200).start();
                    }
                }
                stopTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag always returns to zero, however far it went.
                    animate().translationX(0).setDuration(200).start();
                }
                stopTracking();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startTracking(MotionEvent event) {
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        mDragging = false;
        // A tracker left from an earlier gesture is cleared, so old samples do not skew this one's
        // velocity.
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        addMovement(event);
    }

    private void trackMove(MotionEvent event) {
        addMovement(event);
        float dx = event.getRawX() - mDownX;
        float dy = event.getRawY() - mDownY;
        // A move counts as a drag only when it is mostly horizontal and longer than the touch
        // slop.
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            if (getParent() != null) {
                // Stops scrolling parents from taking the horizontal drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void addMovement(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Raw coordinates, because the view itself moves under the finger.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(event.getRawX(), event.getRawY());
        mVelocityTracker.addMovement(copy);
        copy.recycle();
    }

    private void stopTracking() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void slideOut(int direction) {
        mSlidOut = true;
        // Moves a full width off screen, and only when that animation ends is the listener called
        // with this layout.
        animate().translationX(direction * getWidth()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mClickListener != null) {
                    mClickListener.onClick(SlidingRelativeLayout.this);
                }
            }
        }).start();
    }
}
