package com.jalvedex.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalvedex.model.StickerEffect;
import com.jalvedex.sticker.drawable.FeatherDrawable;
import com.jalvedex.sticker.drawable.StickerDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts stickers on an overlay and draws them into a saved picture. Remembers, until clear(),
 * which pack each placed sticker came from and whom to tell when the user deletes it.
 */
public final class EffectUtil {

    public interface StickerCallback {
        void onRemoveSticker(StickerEffect sticker);
    }

    private static class PlacedSticker {
        final StickerEffect sticker;
        final StickerCallback callback;

        PlacedSticker(StickerEffect sticker, StickerCallback callback) {
            this.sticker = sticker;
            this.callback = callback;
        }
    }

    private static final Map<FeatherDrawable, PlacedSticker> placedStickers = new HashMap<>();

    private static final MyImageViewDrawableOverlay.OnDrawableEventListener onDrawableEventListener =
            new MyImageViewDrawableOverlay.OnDrawableEventListener() {
                @Override
                public void onDrawableRemoved(FeatherDrawable drawable) {
                    PlacedSticker placed = placedStickers.remove(drawable);
                    if (placed != null && placed.callback != null) {
                        placed.callback.onRemoveSticker(placed.sticker);
                    }
                }
            };

    public static void clear() {
        placedStickers.clear();
    }

    /**
     * Adds the bitmap to the overlay as a new, selected sticker. sticker, the pack, may be null.
     */
    public static FeatherDrawable addStickerImage(MyImageViewDrawableOverlay overlay, Context context, Bitmap bitmap,
                                                  StickerEffect sticker, StickerCallback callback) {
        StickerDrawable drawable = new StickerDrawable(context.getResources(), bitmap);
        placedStickers.put(drawable, new PlacedSticker(sticker, callback));
        overlay.setOnDrawableEventListener(onDrawableEventListener);
        overlay.addOverlay(drawable);
        return drawable;
    }

    /**
     * Draws the overlay's stickers onto the picture's canvas. A point p of the overlay lands at
     * (p + offset) / ratio on the picture: offset is where the overlay sits on the picture scaled
     * by ratio.
     */
    public static void applyOnSave(Canvas canvas, MyImageViewDrawableOverlay overlay, Rect offset, float ratio) {
        int save = canvas.save();
        canvas.scale(1 / ratio, 1 / ratio);
        canvas.translate(offset.left, offset.top);
        overlay.drawOverlays(canvas);
        canvas.restoreToCount(save);
    }
}
