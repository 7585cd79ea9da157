/*
 * Holds three paints that the setters restyle and onDraw uses on each frame. Each setter converts
 * its size through the display metrics and then invalidates, so changes appear on the next draw.
 * onDraw fits the ring inside the padded area and leaves room for the thicker of the two strokes.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring showing a percentage: the whole ring in the normal bar colour, the reached part drawn
 * clockwise from the top over it, and "N%" in the middle. Bar sizes are in dp, text size in sp.
 */
public class CircleProgressView extends View {

    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mReachPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused by onDraw on every frame instead of allocating a new RectF per draw.
     */
    private final RectF mArcRect = new RectF();

    /**
     * Always 0 to 100, because setProgress is its only writer after construction.
     */
    private int mProgress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalPaint.setStyle(Paint.Style.STROKE);
        mNormalPaint.setColor(0xFFD8D8D8);
        mNormalPaint.setStrokeWidth(dp(2));
        mReachPaint.setStyle(Paint.Style.STROKE);
        mReachPaint.setStrokeCap(Paint.Cap.ROUND);
        mReachPaint.setColor(0xFF42A8FF);
        mReachPaint.setStrokeWidth(dp(2));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF1E1E1E);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /**
     * Converts dp to pixels for this display, e.g. 2 dp at a density of 3 gives 6 px.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setNormalBarSize(int size) {
        mNormalPaint.setStrokeWidth(dp(size));
        invalidate();
    }

    public void setReachBarSize(int size) {
        mReachPaint.setStrokeWidth(dp(size));
        invalidate();
    }

    public void setTextSize(int size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setReachBarColor(int color) {
        mReachPaint.setColor(color);
        invalidate();
    }

    public void setNormalBarColor(int color) {
        mNormalPaint.setColor(color);
        invalidate();
    }

    /**
     * Percent, kept within 0 to 100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thicker stroke sets the inset, so neither ring spills past the bounds.
        float stroke = Math.max(mNormalPaint.getStrokeWidth(), mReachPaint.getStrokeWidth());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is half the smaller padded side less half a stroke: 100x100 px with no padding
        // and 6 px strokes gives 47. The centre is the view's middle, whatever the padding.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke / 2f;
        // Too small a view draws nothing at all, not even the text.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mNormalPaint);
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top; the sweep is progress times 3.6, so 25 percent sweeps 90 degrees
        // clockwise.
        canvas.drawArc(mArcRect, -90, mProgress * 360f / 100f, false, mReachPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically on cy.
        float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(mProgress + "%", cx, baseline, mTextPaint);
    }
}
