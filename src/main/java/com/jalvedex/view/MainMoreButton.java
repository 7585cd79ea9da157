/*
 * A Button that paints its own two-part background beneath its text. The left half is a solid
 * color block with a rounded left end, and the right half is a bitmap that switches to a pressed
 * variant while the button is pressed. Touch events that change the pressed state trigger a
 * redraw, so the right image follows the finger.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalvedex.R;

public class MainMoreButton extends Button {

    private int mLeftBackColor = getContext().getResources().getColor(R.color.colorBlue);
    private int mRightResId = R.mipmap.main_more_right_normal;
    private int mRightPressedResId = R.mipmap.main_more_right_normal;

    public MainMoreButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Clears the default background so that only the painted shapes show.
        setBackground(null);
    }

    public MainMoreButton(Context context) {
        this(context, null);
    }

    public void setLeftBackColor(int color) {
        mLeftBackColor = color;
    }

    public void setRightResId(int resId, int pressedResId) {
        mRightResId = resId;
        mRightPressedResId = pressedResId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted before super.onDraw so the button's text lands on top.
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Redraws on press, release and cancel so drawBackground picks the image matching
            // isPressed.
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mLeftBackColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // A circle of radius height/2 at the left, plus a rectangle from its center to the middle,
        // forms the rounded left half.
        canvas.drawCircle(height / 2, height / 2, height / 2, paint);
        canvas.drawRect(height / 2, 0, width / 2, height, paint);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), isPressed()?mRightPressedResId:mRightResId);
        RectF rectF = new RectF(width / 2, 0, width, height);
        // The whole bitmap is stretched to fill the right half.
        canvas.drawBitmap(bitmap, null, rectF, paint);
    }
}
