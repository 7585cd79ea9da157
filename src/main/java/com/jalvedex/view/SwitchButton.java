/*
 * A tappable on/off switch drawn as a pill-shaped track with a round white thumb. A tap reaches
 * performClick, which calls toggle, which calls setChecked. setChecked is the one place the state
 * changes: it redraws the view and tells the listener. onDraw reads mChecked each frame to choose
 * the track colour and which end the thumb sits at.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import com.jalvedex.R;

/**
 * An on/off switch: a rounded track with a round thumb, toggled by a tap. The listener hears
 * every change of state, whether from a tap or from setChecked.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mTrackRect = new RectF();

    private boolean mChecked;

    private OnCheckedChangeListener mListener;

    /**
     * Without setClickable the view would not handle taps, so performClick and the toggle would
     * never run.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * The state is toggled before super.performClick, so any OnClickListener already sees the new
     * checked state.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again returns here, with no redraw and no listener call.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * The converted size is truncated to whole pixels; at density 2, dp(50) gives 100.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 50 by 30 dp plus padding; resolveSize keeps an exact size from the
        // parent and caps the wanted size at an at-most limit.
        setMeasuredDimension(resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTrackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float radius = mTrackRect.height() / 2f;
        // Checked uses the app's primary colour; unchecked uses a fixed light grey.
        mPaint.setColor(mChecked ? getResources().getColor(R.color.colorPrimary) : 0xFFD8D8D8);
        canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

        // The thumb is 2 dp smaller than the track's half-height, so a rim of track colour shows
        // round it. For a 60 px high track at density 2: radius 30, inset 4, thumb radius 26.
        float inset = dp(2);
        float thumbRadius = radius - inset;
        float cx = mChecked ? mTrackRect.right - radius : mTrackRect.left + radius;
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, mTrackRect.centerY(), thumbRadius, mPaint);
    }
}
