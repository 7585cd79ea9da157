/*
 * Keeps an ordered list of stickers, each with a centre, a rotation and a size held in its
 * drawable's bounds around the origin. Drawing translates and rotates the canvas for each sticker,
 * so the bounds never carry a position. List order is paint order, and a touched sticker moves to
 * the end so it draws on top and is hit first. Touch handling is a small state machine:
 * ACTION_DOWN picks a mode from what was hit, ACTION_MOVE applies that mode, and ACTION_UP ends it
 * and may delete the sticker or perform a click. Only deletes made with the handle reach the
 * listener.
 */
package com.jalvedex.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.jalvedex.sticker.drawable.FeatherDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stickers placed over a photo or the camera preview. A touch on a sticker selects it
 * and drags it; the selected sticker shows a frame with a delete handle at its top-left corner
 * and a scale-and-rotate handle at its bottom-right corner. A tap on no sticker clears the
 * selection (unless single selection is forced) and counts as a click on the view.
 */
public class MyImageViewDrawableOverlay extends ImageView {

    /**
     * Called once for each sticker removed with the delete handle, after it has left the list and
     * the view has been invalidated.
     */
    interface OnDrawableEventListener {
        void onDrawableRemoved(FeatherDrawable drawable);
    }

    /**
     * Placement of one sticker: its centre in view pixels and its rotation in degrees, in the same
     * sense as canvas.rotate. Its size is kept in the drawable's bounds.
     */
    private static class Overlay {
        final FeatherDrawable drawable;
        float centerX;
        float centerY;
        float rotation;

        Overlay(FeatherDrawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Each edge is rounded on its own, with halves rounding up. For example, width 101 gives
         * left round(-50.5) = -50 and right round(50.5) = 51, which still spans 101.
         */
        void setSize(float width, float height) {
            drawable.setBounds(Math.round(-width / 2), Math.round(-height / 2),
                    Math.round(width / 2), Math.round(height / 2));
        }
    }

    /**
     * Gesture mode, chosen on ACTION_DOWN. NONE means the touch began on no sticker and no handle;
     * only NONE touches can become clicks.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_TRANSFORM = 2;
    private static final int MODE_DELETE = 3;

    /**
     * Later entries draw over earlier ones and are tested first for hits.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    private Overlay selected;
    private boolean forceSingleSelection;
    private OnDrawableEventListener onDrawableEventListener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float handleRadius;
    private int touchSlop;

    /**
     * Gesture state, reset on each ACTION_DOWN. The start values are snapshots taken when a
     * transform begins, so scale and rotation are measured from the start of the gesture and do
     * not build up event by event.
     */
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private float startDistance;
    private float startAngle;
    private float startRotation;
    private float startWidth;
    private float startHeight;

    public MyImageViewDrawableOverlay(Context context) {
        super(context);
        init(context);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, for example 36 px at density 3. Handles are drawn with this radius and
        // are hit within 1.5 times it.
        handleRadius = 12 * density;
        // Lets the view tell a tap from a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handleMarkPaint.setStyle(Paint.Style.STROKE);
        handleMarkPaint.setStrokeWidth(2 * density);
        handleMarkPaint.setColor(Color.DKGRAY);
    }

    /**
     * When true, a tap away from every sticker keeps the selected sticker selected.
     */
    public void setForceSingleSelection(boolean forceSingleSelection) {
        this.forceSingleSelection = forceSingleSelection;
    }

    public int overlaySize() {
        return overlays.size();
    }

    /**
     * Removes every sticker without reporting the removals.
     */
    public void clearOverlays() {
        overlays.clear();
        selected = null;
        invalidate();
    }

    public void loseFocus() {
        if (selected != null) {
            selected = null;
            invalidate();
        }
    }

    void setOnDrawableEventListener(OnDrawableEventListener listener) {
        this.onDrawableEventListener = listener;
    }

    /**
     * Places the drawable in the middle, its longer side a third of the view's shorter side, and
     * selects it. It may be shrunk to a quarter of that size.
     */
    void addOverlay(FeatherDrawable drawable) {
        float width = drawable.getMinimumWidth();
        float height = drawable.getMinimumHeight();
        // Example: a 1080×1920 view and a 400×200 bitmap give side 360 and scale 0.9, so the
        // sticker is 360×180. If the view has no size yet, or the drawable reports none, the
        // drawable keeps its reported size unscaled and its centre is (0, 0).
        float side = Math.min(getWidth(), getHeight()) / 3f;
        if (side > 0 && width > 0 && height > 0) {
            float scale = side / Math.max(width, height);
            width *= scale;
            height *= scale;
        }
        Overlay overlay = new Overlay(drawable);
        overlay.setSize(width, height);
        // validateSize checks against this floor during a scale-and-rotate gesture, so 360×180 can
        // shrink no lower than 90×45.
        drawable.setMinSize(width / 4, height / 4);
        overlay.centerX = getWidth() / 2f;
        overlay.centerY = getHeight() / 2f;
        // Adding at the end puts the new sticker on top.
        overlays.add(overlay);
        selected = overlay;
        invalidate();
    }

    /**
     * Draws the stickers alone, without frame or handles, in this view's coordinates.
     */
    void drawOverlays(Canvas canvas) {
        for (Overlay overlay : overlays) {
            drawOverlay(canvas, overlay, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            drawOverlay(canvas, overlay, overlay == selected);
        }
    }

    private void drawOverlay(Canvas canvas, Overlay overlay, boolean withHandles) {
        // Save and restore keep one sticker's translate and rotate from carrying over to the next.
        int save = canvas.save();
        canvas.translate(overlay.centerX, overlay.centerY);
        canvas.rotate(overlay.rotation);
        overlay.drawable.draw(canvas);
        if (withHandles) {
            // The frame and handles use the current bounds inside the rotated canvas, so they turn
            // with the sticker.
            float halfW = overlay.drawable.getCurrentWidth() / 2;
            float halfH = overlay.drawable.getCurrentHeight() / 2;
            canvas.drawRect(new RectF(-halfW, -halfH, halfW, halfH), framePaint);
            float mark = handleRadius / 2;
            // Delete handle: a cross.
            canvas.drawCircle(-halfW, -halfH, handleRadius, handlePaint);
            // Two diagonals through the corner, each reaching mark in both directions, make the
            // cross.
            canvas.drawLine(-halfW - mark, -halfH - mark, -halfW + mark, -halfH + mark, handleMarkPaint);
            canvas.drawLine(-halfW - mark, -halfH + mark, -halfW + mark, -halfH - mark, handleMarkPaint);
            // Scale-and-rotate handle: a ring.
            canvas.drawCircle(halfW, halfH, handleRadius, handlePaint);
            // A ring of radius mark inside the filled circle marks this handle.
            canvas.drawCircle(halfW, halfH, mark, handleMarkPaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                moved = false;
                mode = MODE_NONE;
                // Handles are tested before the sticker body because each corner also lies inside
                // the body. On a sticker small enough for both handle areas to overlap, delete
                // wins.
                if (selected != null && hitsCorner(selected, x, y, -1)) {
                    mode = MODE_DELETE;
                } else if (selected != null && hitsCorner(selected, x, y, 1)) {
                    mode = MODE_TRANSFORM;
                    // Snapshot of the gesture's start, which the scale and the rotation in
                    // ACTION_MOVE are measured against.
                    startDistance = distance(selected, x, y);
                    startAngle = angle(selected, x, y);
                    startRotation = selected.rotation;
                    startWidth = selected.drawable.getCurrentWidth();
                    startHeight = selected.drawable.getCurrentHeight();
                } else {
                    // Only the selected sticker's handles are tested. On any other touch, the
                    // topmost sticker under the finger is chosen.
                    Overlay hit = findOverlayAt(x, y);
                    if (hit != null) {
                        // The touched sticker comes to the front.
                        overlays.remove(hit);
                        overlays.add(hit);
                        selected = hit;
                        mode = MODE_MOVE;
                    } else if (!forceSingleSelection) {
                        // A miss keeps the mode at NONE, so this touch can still end as a click.
                        selected = null;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved turns true once the finger is more than touchSlop from the down point
                // along x or y. It stays true for the rest of the gesture.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_MOVE && selected != null) {
                    // The offset is taken from the previous event, not from the down point, so
                    // each move adds only the new motion.
                    selected.centerX += x - lastX;
                    selected.centerY += y - lastY;
                    invalidate();
                } else if (mode == MODE_TRANSFORM && selected != null && startDistance > 0) {
                    // Example: a 200×100 sticker (minimum 50×25) touched 100 px from its centre.
                    // At 150 px the scale is 1.5, giving 300×150. At 20 px the scale is 0.2,
                    // giving 40×20, which fails validateSize, so the size stays at the last
                    // accepted one while rotation keeps following.
                    float scale = distance(selected, x, y) / startDistance;
                    float width = startWidth * scale;
                    float height = startHeight * scale;
                    if (selected.drawable.validateSize(new RectF(0, 0, width, height))) {
                        selected.setSize(width, height);
                    }
                    // Example: the finger moves from 45° to 90° around the centre, so the rotation
                    // grows by 45°. Crossing ±180° makes the value jump by 360, which draws the
                    // same.
                    selected.rotation = startRotation + angle(selected, x, y) - startAngle;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // The sticker is deleted only if the finger is still on the delete handle when it
                // lifts, so sliding off cancels the delete.
                if (mode == MODE_DELETE && selected != null && hitsCorner(selected, x, y, -1)) {
                    removeOverlay(selected);
                } else if (mode == MODE_NONE && !moved) {
                    performClick();
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither deletes nor clicks.
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The list and the selection are updated before the listener is told, so the listener sees the
     * view without the sticker.
     */
    private void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        if (selected == overlay) {
            selected = null;
        }
        invalidate();
        if (onDrawableEventListener != null) {
            onDrawableEventListener.onDrawableRemoved(overlay.drawable);
        }
    }

    private Overlay findOverlayAt(float x, float y) {
        // Searching from the end tests the topmost sticker first, so where stickers overlap, the
        // one drawn on top wins.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            float[] local = toLocal(overlay, x, y);
            // The test runs in the sticker's rotated frame, so a rotated sticker is hit by its own
            // outline and not by an upright box.
            if (Math.abs(local[0]) <= overlay.drawable.getCurrentWidth() / 2
                    && Math.abs(local[1]) <= overlay.drawable.getCurrentHeight() / 2) {
                return overlay;
            }
        }
        return null;
    }

    /**
     * sign -1 tests the top-left corner (delete), 1 the bottom-right one (scale and rotate).
     */
    private boolean hitsCorner(Overlay overlay, float x, float y, int sign) {
        float[] local = toLocal(overlay, x, y);
        // Example: for a 200×100 sticker with sign -1, the corner is at local (-100, -50). With
        // handleRadius 36 the reach is 54, so a touch at local (-130, -50) gives dx = -30 and dy =
        // 0, which is a hit.
        float dx = local[0] - sign * overlay.drawable.getCurrentWidth() / 2;
        float dy = local[1] - sign * overlay.drawable.getCurrentHeight() / 2;
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    /**
     * The point in the sticker's own frame: relative to its centre, its rotation undone.
     */
    private static float[] toLocal(Overlay overlay, float x, float y) {
        // Example: a sticker rotated 90°, touched 10 px right of its centre (dx = 10, dy = 0).
        // Then cos = 0 and sin = -1, which gives local (0, -10), the sticker's own top side.
        double radians = Math.toRadians(-overlay.rotation);
        float dx = x - overlay.centerX;
        float dy = y - overlay.centerY;
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        return new float[]{dx * cos - dy * sin, dx * sin + dy * cos};
    }

    private static float distance(Overlay overlay, float x, float y) {
        // Distance from the centre, so dragging the handle twice as far from the centre doubles
        // the size.
        return (float) Math.hypot(x - overlay.centerX, y - overlay.centerY);
    }

    private static float angle(Overlay overlay, float x, float y) {
        // The y axis points down, so the angle grows clockwise, the same way canvas.rotate turns.
        return (float) Math.toDegrees(Math.atan2(y - overlay.centerY, x - overlay.centerX));
    }
}
