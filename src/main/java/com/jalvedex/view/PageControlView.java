/*
 * A row of round page-indicator dots, one per page, with the current page shown in its own color.
 * When the parent does not fix the size, measuring makes room for mMaxCount dots. Drawing then
 * spreads the dots evenly across whatever width the view received, so the gap on screen comes from
 * that width rather than from mDotMargin. setMaxCount requests layout only when the count changes,
 * and setCurrentIndex redraws only when there are dots.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvedex.utils.UIUtils;

public class PageControlView extends View {
    private int mCurrentIndex = 0;
    private int mMaxCount = 0;
    private int mDotSize = 0;
    private int mDotMargin = 0;
    private int mDotColor = Color.WHITE;
    private int mDotSelectColor = Color.RED;


    public PageControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PageControlView(Context context) {
        this(context, null);
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
        if (mMaxCount > 0) {
            invalidate();
        }
    }

    public void setMaxCount(int maxCount) {
        boolean needReLayout = maxCount != mMaxCount;
        mMaxCount = maxCount;
        if (needReLayout) {
            requestLayout();
        }
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * These setters only store values, which take effect at the next measure or draw.
     */
    public void setDotColor(int dotColor) {
        mDotColor = dotColor;
    }

    public void setDotSelectColor(int dotSelectColor) {
        mDotSelectColor = dotSelectColor;
    }

    public void setDotSize(int dotSizePx) {
        mDotSize = dotSizePx;

    }

    public void setDotMargin(int dotMargin) {
        mDotMargin = dotMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDot(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY keeps the parent's size. Otherwise the width is the dots plus the gaps, clamped to
     * the limit under AT_MOST; for example, 5 dots of 9 px with a 7 px margin give 5*9 + 4*7 = 73.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            int dotMargin;
            if (mDotMargin > 0) {
                dotMargin = mDotMargin;
            } else {
                dotMargin = UIUtils.rp(7);
            }
            int dotSize;
            // For width, a positive layout height takes priority over mDotSize, while
            // measureHeight checks mDotSize first.
            if (null != getLayoutParams() && getLayoutParams().height > 0) {
                dotSize = getLayoutParams().height;
            } else if (mDotSize > 0) {
                dotSize = mDotSize;
            } else {
                dotSize = UIUtils.rp(9);
            }
            result = mMaxCount * dotSize + (mMaxCount - 1) * dotMargin;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        // The result goes back out as a spec with the same mode, and super.onMeasure settles the
        // final size from it.
        return MeasureSpec.makeMeasureSpec(result, mode);
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            if (mDotSize > 0) {
                result = mDotSize;
            } else if (null != getLayoutParams() && getLayoutParams().height > 0) {
                result = getLayoutParams().height;
            } else {
                result = UIUtils.rp(9);
            }
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return MeasureSpec.makeMeasureSpec(result, mode);
    }

    private void drawDot(Canvas canvas) {
        // When no dot size is set, each dot fills the view's height.
        int dotSize = mDotSize > 0 ? mDotSize : canvas.getHeight();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int dotMargin = 0;
        if (mMaxCount > 1) {
            // The gap is the width left after the dots, shared between them: a 73 px width with 5
            // dots of 9 px gives (73 - 45)/4 = 7. A single dot gets no gap.
            dotMargin = (width - mMaxCount*dotSize)/(mMaxCount - 1);
        }
        // Centers the dots vertically when they are shorter than the view.
        int top = (height - dotSize)/2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mMaxCount; i ++) {
            int left = i * (dotSize + dotMargin);
            // An index outside 0..mMaxCount-1 leaves every dot in the normal color.
            if (i == mCurrentIndex) {
                paint.setColor(mDotSelectColor);
            } else {
                paint.setColor(mDotColor);
            }
            canvas.drawCircle(left + dotSize/2, top + dotSize/2, dotSize/2, paint);
        }
    }
}
