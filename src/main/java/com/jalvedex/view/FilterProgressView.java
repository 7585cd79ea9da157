/*
 * Keeps a value in 0..mMaxLength and maps it to and from a track that is inset by the thumb radius
 * at both ends. Touches go through moveTo, which turns an x position into a value and calls the
 * listener only when the value changes. Values set from code are clamped but never reported.
 * onDraw uses the same mapping the other way to place the thumb.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jalvedex.R;

/**
 * A horizontal slider from 0 to maxLength. Dragging or tapping moves the thumb and reports each
 * new value to the listener.
 */
public class FilterProgressView extends View {

    /**
     * Gets the max and the new value each time a touch changes it; setCurrent and setMaxLength
     * never call it.
     */
    public interface OnProgressChangeListener {
        void onChange(int max, int current);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept at least 1 by setMaxLength, so the divisions in onDraw never divide by zero.
     */
    private int mMaxLength = 100;

    private int mCurrent;

    private OnProgressChangeListener mListener;

    public FilterProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxLength(int maxLength) {
        mMaxLength = Math.max(1, maxLength);
        // Lowering the max pulls the current value down with it, e.g. current 80 with a new max of
        // 50 becomes 50.
        mCurrent = Math.min(mCurrent, mMaxLength);
        invalidate();
    }

    public void setCurrent(int current) {
        mCurrent = Math.max(0, Math.min(mMaxLength, current));
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float thumbRadius() {
        return dp(9);
    }

    /**
     * Inset by the thumb radius so the full thumb fits at value 0 and at the max.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for 40 dp plus vertical padding, and
        // resolveSize lets the spec cap it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(40) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture while the thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap jumps the thumb straight to the touch point.
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        // A track of zero or negative width (view narrower than the thumb) ignores touches.
        if (width <= 0) {
            return;
        }
        // Clamped fraction along the track: left 30, width 200, x 130 gives 0.5, which is 50 with
        // max 100.
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        int current = Math.round(fraction * mMaxLength);
        // Moving within one value step fires neither a redraw nor the listener.
        if (current != mCurrent) {
            mCurrent = current;
            invalidate();
            if (mListener != null) {
                mListener.onChange(mMaxLength, mCurrent);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) {
            return;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = left + (right - left) * mCurrent / mMaxLength;

        // One paint serves the grey track, the coloured part and the thumb, so width and colour
        // are set again before each use.
        mPaint.setStrokeWidth(dp(3));
        mPaint.setColor(0xFFD8D8D8);
        canvas.drawLine(left, cy, right, cy, mPaint);
        mPaint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawLine(left, cy, thumbX, cy, mPaint);
        // The paint keeps its default fill style, so the thumb is a solid disc.
        canvas.drawCircle(thumbX, cy, thumbRadius(), mPaint);
    }
}
