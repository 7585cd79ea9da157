/*
 * Declares a drawable contract that repeats much of Android's Drawable API, including bounds,
 * state, level, alpha, color filters, callbacks, scheduling and drawing. It adds float-based
 * minimum and current sizes, a size check and access to a source bitmap, so callers can size and
 * draw an image through this interface instead of a concrete Drawable subclass.
 */
package com.jalvedex.sticker.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public interface FeatherDrawable {

    int getMinimumHeight();

    int getMinimumWidth();

    boolean getPadding(Rect padding);

    void setFilterBitmap(boolean filter);

    /**
     * Minimum size is given in float, unlike the int getMinimumWidth and getMinimumHeight above,
     * and is paired with getMinWidth and getMinHeight below.
     */
    void setMinSize(float w, float h);

    /**
     * Takes a candidate RectF and answers with a boolean, so a caller can reject a resize; the
     * rule applied is left to each implementation.
     */
    boolean validateSize(RectF size);

    void setBounds(int left, int top, int right, int bottom);

    void setAlpha(int alpha);

    void setColorFilter(ColorFilter cf);



    // self drawable
    Bitmap getOriginBitmap();

    void copyBounds(Rect bounds);

    Rect copyBounds();


    int[] getState();

    Drawable getCurrent();

    boolean setState(int[] stateSet);

    int getLevel();

    boolean setLevel(int level);

    boolean setVisible(boolean visible, boolean restart);

    int getChangingConfigurations();

    void setChangingConfigurations(int configs);

    Region getTransparentRegion();

    Drawable mutate();

    void invalidateSelf();

    void scheduleSelf(Runnable what, long when);

    void unscheduleSelf(Runnable what);

    void setColorFilter(int color, PorterDuff.Mode mode);

    void clearColorFilter();

    boolean isStateful();

    void setDither(boolean dither);

    Rect getBounds();

    void setBounds(Rect bounds);

    void setCallback(Drawable.Callback cb);

    int getOpacity();

    boolean isVisible();

    float getMinHeight();

    float getMinWidth();

    /**
     * Current width and height are floats, separate from the int rectangle that getBounds returns.
     */
    float getCurrentWidth();

    float getCurrentHeight();

    void draw(Canvas canvas);
}
