/*
 * Opens and closes by scrolling the whole layout between 0 (closed) and the menu's measured width
 * (open), so the menu, placed just past the right edge, slides into view. Both touch handlers run
 * startTracking, trackMove and stopTracking; trackMove decides when a move becomes a drag, then
 * takes the gesture from parent and children. On release the row picks open or closed, and
 * animateTo settles there with one ValueAnimator, which a new touch or a new animation cancels.
 * Only an animation that ends without being cancelled reports to the delegate.
 */
package com.jalvedex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row of two children: the content, filling the row, and a menu laid out just right of
 * it. Swiping the row to the left reveals the menu; released past half the menu (or flung) it
 * opens, otherwise it closes. A tap on the content of an open row closes it. The menu is the
 * child whose width is not match_parent (the first child if that does not decide).
 * The delegate hears the start of an opening drag at once, and opened or closed once the row
 * settles, always posted, so it may change the list of rows it is iterating over.
 */
public class SwipeItemLayout extends FrameLayout {

    public interface SwipeItemLayoutDelegate {
        void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout);

        void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout);

        void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout);
    }

    private static final int ANIM_DURATION = 200;

    /**
     * Main-thread handler used to post the opened and closed callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final int mTouchSlop;

    /**
     * Four times the system's minimum fling speed; a release faster than this decides open or
     * closed whatever the position.
     */
    private final int mMinFlingVelocity;

    /**
     * Both stay null with fewer than two children, and the row then acts as a plain FrameLayout.
     */
    private View mContentView;

    private View mMenuView;

    private boolean mSwipeAble = true;

    private SwipeItemLayoutDelegate mDelegate;

    private VelocityTracker mVelocityTracker;

    private float mDownX;

    private float mDownY;

    /**
     * Scroll position at the down event; a drag offsets from it, so grabbing a half-open or
     * animating row continues from where it is.
     */
    private int mDownScrollX;

    private boolean mDragging;

    /**
     * True when the down fell on the content of an open row; a tap then only closes the row, and
     * starting a drag clears it.
     */
    private boolean mCloseOnUp;

    /**
     * At most one settle animation at a time, replaced on each animateTo.
     */
    private ValueAnimator mAnimator;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSwipeAble(boolean swipeAble) {
        mSwipeAble = swipeAble;
    }

    public void setDelegate(SwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void closeWithAnim() {
        // A closed row with no animation running has nothing to do; a row animating open from zero
        // is still turned back.
        if (getScrollX() == 0 && (mAnimator == null || !mAnimator.isRunning())) {
            return;
        }
        animateTo(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            return;
        }
        // By default the first child is the menu and the second the content. They are swapped only
        // when the first is match_parent and the second is not.
        mMenuView = getChildAt(0);
        mContentView = getChildAt(1);
        if (mMenuView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                && mContentView.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
            mMenuView = getChildAt(1);
            mContentView = getChildAt(0);
        }
    }

    private int menuWidth() {
        return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mMenuView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        int contentTop = getPaddingTop();
        mContentView.layout(getPaddingLeft(), contentTop,
                getPaddingLeft() + mContentView.getMeasuredWidth(), contentTop + mContentView.getMeasuredHeight());
        mMenuView.layout(width, contentTop, width + mMenuView.getMeasuredWidth(),
                contentTop + mMenuView.getMeasuredHeight());
        // If the menu got narrower, the scroll is pulled back so no gap opens past it.
        if (getScrollX() > menuWidth()) {
            scrollTo(menuWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeAble || mMenuView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                // On an open row, a touch on the content belongs to the row: it closes it.
                mCloseOnUp = getScrollX() > 0 && ev.getX() + getScrollX() < getWidth();
                return mCloseOnUp;
            case MotionEvent.ACTION_MOVE:
                trackMove(ev);
                // Takes the gesture from the children once a horizontal drag begins.
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeAble || mMenuView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mCloseOnUp) {
                    // Lets the row's own press and click handling see the down, except when the
                    // tap will only close the row.
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                trackMove(ev);
                if (mDragging) {
                    int scrollX = (int) (mDownScrollX - (ev.getX() - mDownX));
                    // Dragging left by 80 from a closed row gives scroll 80, clamped to between 0
                    // and the menu width.
                    scrollTo(Math.max(0, Math.min(menuWidth(), scrollX)), 0);
                } else if (!mCloseOnUp) {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    boolean open;
                    // Negative velocity means the finger moved left, which opens the row.
                    if (velocity < -mMinFlingVelocity) {
                        open = true;
                    } else if (velocity > mMinFlingVelocity) {
                        open = false;
                    } else {
                        // Otherwise settle on the nearer end: with a 200 px menu, scroll 120 opens
                        // and 100 closes.
                        open = getScrollX() > menuWidth() / 2;
                    }
                    animateTo(open);
                } else if (mCloseOnUp) {
                    closeWithAnim();
                } else {
                    super.onTouchEvent(ev);
                }
                stopTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag settles on the nearer end, ignoring velocity.
                    animateTo(getScrollX() > menuWidth() / 2);
                } else {
                    super.onTouchEvent(ev);
                }
                stopTracking();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTracking(MotionEvent ev) {
        if (mAnimator != null) {
            // A new touch stops any settle animation; its cancel flag then keeps the delegate from
            // hearing of it.
            mAnimator.cancel();
        }
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownScrollX = getScrollX();
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        addMovement(ev);
    }

    private void trackMove(MotionEvent ev) {
        addMovement(ev);
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mCloseOnUp = false;
            // The drag replaces any click or long press the row had begun.
            setPressed(false);
            cancelLongPress();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Reported at once, not posted, and only for drags that start from a fully closed row.
            if (mDownScrollX == 0 && mDelegate != null) {
                mDelegate.onSwipeItemLayoutStartOpen(this);
            }
        }
    }

    private void addMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void stopTracking() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void animateTo(final boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from the current scroll, which may be mid-way, to the menu width or to 0.
        mAnimator = ValueAnimator.ofInt(getScrollX(), open ? menuWidth() : 0);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
            // cancelled run from reporting.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    notifyDelegate(open);
                }
            }
        });
        mAnimator.start();
    }

    private void notifyDelegate(final boolean open) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the posted runnable runs, so a delegate removed before then hears
                // nothing.
                if (mDelegate == null) {
                    return;
                }
                if (open) {
                    mDelegate.onSwipeItemLayoutOpened(SwipeItemLayout.this);
                } else {
                    mDelegate.onSwipeItemLayoutClosed(SwipeItemLayout.this);
                }
            }
        });
    }
}
