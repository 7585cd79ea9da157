package com.jalvedex.sticker.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker image on the overlay. Its bounds are its current size, centred on the origin; it may
 * not be shrunk below the minimum size.
 */
public class StickerDrawable extends BitmapDrawable implements FeatherDrawable {

    private float minWidth;
    private float minHeight;

    public StickerDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setAntiAlias(true);
        setFilterBitmap(true);
    }

    @Override
    public Bitmap getOriginBitmap() {
        return getBitmap();
    }

    @Override
    public void setMinSize(float w, float h) {
        minWidth = w;
        minHeight = h;
    }

    @Override
    public boolean validateSize(RectF size) {
        return size.width() >= minWidth && size.height() >= minHeight;
    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public float getMinHeight() {
        return minHeight;
    }

    @Override
    public float getCurrentWidth() {
        return getBounds().width();
    }

    @Override
    public float getCurrentHeight() {
        return getBounds().height();
    }
}
