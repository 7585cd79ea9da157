/*
 * Draws three filled dark dots side by side, centred in the view, spaced by the gap set in onDraw.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jalvedex.utils.UIUtils;

/**
 * Three dots in a row, centred in the view: the "more" button of the title bar.
 */
public class TitleDotsView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TitleDotsView(Context context) {
        super(context);
        mPaint.setColor(0xFF1E1E1E);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = UIUtils.rp(3);
        float gap = UIUtils.rp(6);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -1; i <= 1; i++) {
            // For i = -1, 0 and 1 the centres are cx - step, cx and cx + step, with step =
            // 2·radius + gap, so each pair of neighbours has a clear gap between their edges.
            canvas.drawCircle(cx + i * (radius * 2 + gap), cy, radius, mPaint);
        }
    }
}
