/*
 * An ImageView whose picture comes from a URL download or a local file decode, keyed by the source
 * string in mUrl. setImageUrl and setImagePath both cancel any pending download, record the new
 * source and show the default image first. When a load finishes, showResult posts to the main
 * thread and sets the bitmap only if mUrl still names that source. setImageBitmap blurs incoming
 * bitmaps in the blur style. onDraw builds one clip path from the bitmap style and the canvas
 * style, draws the image inside it, and draws a ring for circles.
 */
package com.jalvedex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvedex.bitmap.BitmapCacheManager;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.utils.UIUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An ImageView that loads its picture from a URL (through DownloadManager and its caches) or from
 * a local file, showing the default image meanwhile. Only the latest URL or path is ever shown.
 * The bitmap style blurs bitmaps as they are set, or clips the view to a circle (with a ring) or
 * a rounded rectangle; the canvas style cuts the bottom edge into an arc.
 */
public class NetworkImageView extends ImageView {

    public enum BitmapStyle {
        BITMAP_STYLE_NORMAL,
        BITMAP_STYLE_BLUR,
        BITMAP_STYLE_CIRCLE,
        BITMAP_STYLE_BORDER_RADIUS
    }

    public enum CanvasStyle {
        CANVAS_STYLE_BOTTOM_ARC
    }

    /**
     * Two daemon threads are shared by all instances for local decoding; being daemon threads,
     * they do not keep the process alive.
     */
    private static final ExecutorService LOCAL_LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NetworkImageView-local");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BitmapStyle mBitmapStyle = BitmapStyle.BITMAP_STYLE_NORMAL;

    private CanvasStyle mCanvasStyle;

    private int mCircleColor = Color.WHITE;

    /**
     * 0 means no default image, so showDefault clears the drawable.
     */
    private int mDefaultBitmapId;

    /**
     * The URL or path being shown; a result for any other one is dropped.
     */
    private String mUrl;

    /**
     * The pending download, kept so that cancelLoad can stop it when the source changes.
     */
    private URLRequest mRequest;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The path and rectangle are reused on every draw rather than allocated each frame.
     */
    private final Path mClipPath = new Path();

    private final RectF mRect = new RectF();

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(dp(2));
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBitmapStyle(BitmapStyle bitmapStyle) {
        // A null style falls back to the normal style.
        mBitmapStyle = bitmapStyle == null ? BitmapStyle.BITMAP_STYLE_NORMAL : bitmapStyle;
        invalidate();
    }

    public void setCanvasStyle(CanvasStyle canvasStyle) {
        mCanvasStyle = canvasStyle;
        invalidate();
    }

    /**
     * Colour of the ring drawn round a circle-style image; white until set.
     */
    public void setCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    /**
     * Shown while a picture loads and when there is none.
     */
    public void setDefaultBitmapId(int resId) {
        mDefaultBitmapId = resId;
        // The default is applied only when nothing is shown, so a picture that has already loaded
        // is not replaced.
        if (getDrawable() == null) {
            showDefault();
        }
    }

    /**
     * Shows a bitmap in place of any picture still loading, as recycled list rows need.
     */
    public void setImageBitmapForLoop(Bitmap bitmap) {
        // Clearing mUrl makes any late result for the old source fail the equality check in
        // showResult.
        cancelLoad();
        mUrl = null;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only bitmaps set while the blur style is active are blurred; changing the style later
        // does not re-blur the current picture.
        if (bm != null && mBitmapStyle == BitmapStyle.BITMAP_STYLE_BLUR) {
            bm = blur(bm);
        }
        super.setImageBitmap(bm);
    }

    /**
     * A URL to download, or a local file path (also as file://); null clears the image.
     */
    public void setImageUrl(String url) {
        if (url != null && (url.startsWith("/") || url.startsWith("file://"))) {
            setImagePath(url.startsWith("file://") ? url.substring("file://".length()) : url);
            return;
        }
        // The order matters: the old request is cancelled, the new source is recorded, then the
        // default is shown, so nothing stale can appear.
        cancelLoad();
        mUrl = url;
        showDefault();
        if (url == null || url.length() == 0) {
            return;
        }
        // The decode size lets the download be scaled to the view, and -1 means unscaled. The
        // callback may arrive off the main thread, which is why it goes through showResult.
        mRequest = DownloadManager.downloadBitmap(url, decodeWidth(), decodeHeight(),
                new DownloadManager.OnBitmapDownloadListener() {
                    @Override
                    public void onProgress(String url, int downloadedSize, int totalSize) {
                    }

                    @Override
                    public void onBitmapFinish(String url, Bitmap bitmap) {
                        showResult(url, bitmap);
                    }
                });
    }

    /**
     * A local image file, decoded off the main thread; null clears the image.
     */
    public void setImagePath(final String path) {
        cancelLoad();
        mUrl = path;
        showDefault();
        if (path == null || path.length() == 0) {
            return;
        }
        // The size is read here, before the work is queued, and the same size is used both for the
        // cache lookup and for the decode.
        final int width = decodeWidth();
        final int height = decodeHeight();
        // The cache key is path plus size, so the same file at another size is decoded again.
        Bitmap cached = BitmapCacheManager.getCacheManager().getBitmap(path, width, height);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        LOCAL_LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // If the view moved to another source while this task waited in the queue, the
                // decode is skipped.
                if (!path.equals(mUrl)) {
                    return;
                }
                Bitmap bitmap = UIUtils.getBitmapFromInputStream(path, width, height);
                if (bitmap != null) {
                    BitmapCacheManager.getCacheManager().addBitmap(path, width, height, bitmap);
                }
                showResult(path, bitmap);
            }
        });
    }

    private void showResult(final String url, final Bitmap bitmap) {
        // A null bitmap leaves the default image in place.
        if (bitmap == null) {
            return;
        }
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread, where mUrl is set, so results for a replaced
                // source are dropped.
                if (url != null && url.equals(mUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    private void cancelLoad() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    private void showDefault() {
        if (mDefaultBitmapId != 0) {
            setImageResource(mDefaultBitmapId);
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * The laid-out size, else the fixed layout size, else -1 (no scaling).
     */
    private int decodeWidth() {
        // Example: before layout, a MATCH_PARENT width (-1) gives -1, while a fixed width of 200
        // px gives 200.
        ViewGroup.LayoutParams params = getLayoutParams();
        return getWidth() > 0 ? getWidth() : (params != null && params.width > 0 ? params.width : -1);
    }

    private int decodeHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return getHeight() > 0 ? getHeight() : (params != null && params.height > 0 ? params.height : -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        boolean circle = mBitmapStyle == BitmapStyle.BITMAP_STYLE_CIRCLE;
        boolean clip = circle || mBitmapStyle == BitmapStyle.BITMAP_STYLE_BORDER_RADIUS
                || mCanvasStyle == CanvasStyle.CANVAS_STYLE_BOTTOM_ARC;
        // With no clipping style, or before the view has a size, the view draws normally.
        if (!clip || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        // The radius is that of the largest centred circle; for 200×100 it is 50.
        float radius = Math.min(width, height) / 2f;
        if (circle) {
            mClipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
        } else if (mBitmapStyle == BitmapStyle.BITMAP_STYLE_BORDER_RADIUS) {
            mRect.set(0, 0, width, height);
            float corner = dp(6);
            mClipPath.addRoundRect(mRect, corner, corner, Path.Direction.CW);
        } else {
            // With only the arc style set, the clip starts from the full rectangle.
            mClipPath.addRect(0, 0, width, height, Path.Direction.CW);
        }
        if (mCanvasStyle == CanvasStyle.CANVAS_STYLE_BOTTOM_ARC) {
            // The edges end an eighth of the height above the bottom; the middle reaches it.
            float arc = height / 8f;
            Path arcPath = new Path();
            arcPath.moveTo(0, 0);
            arcPath.lineTo(width, 0);
            arcPath.lineTo(width, height - arc);
            // The control point lies an eighth below the bottom. For height 160: arc 20, edges at
            // y = 140, control at 180, and the curve's midpoint is 0.25·140 + 0.5·180 + 0.25·140 =
            // 160.
            arcPath.quadTo(width / 2f, height + arc, 0, height - arc);
            arcPath.close();
            // Intersecting keeps the circle or rounded shape and also cuts the arc along the
            // bottom.
            mClipPath.op(arcPath, Path.Op.INTERSECT);
        }
        // The canvas is restored before the ring, so later drawing is not clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (circle) {
            float stroke = mRingPaint.getStrokeWidth();
            mRingPaint.setColor(mCircleColor);
            // The ring is inset by half its stroke so the whole stroke lies inside the circle; a 4
            // px stroke with radius 50 draws at radius 48.
            canvas.drawCircle(width / 2f, height / 2f, radius - stroke / 2f, mRingPaint);
        }
    }

    /**
     * A soft blur: the bitmap is shrunk eightfold, box-blurred twice each way, and left small,
     * since the view scales it back up.
     */
    private static Bitmap blur(Bitmap source) {
        // Example: 1000×600 shrinks to 125×75; a side under 8 px would give 0, so it is raised to
        // 1.
        int width = Math.max(1, source.getWidth() / 8);
        int height = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // setPixels needs a mutable bitmap, and the packed ARGB ints assume ARGB_8888, so other
        // bitmaps are copied. The scaled bitmap is recycled only if it is not the caller's source.
        if (small.getConfig() != Bitmap.Config.ARGB_8888 || !small.isMutable()) {
            Bitmap copy = small.copy(Bitmap.Config.ARGB_8888, true);
            if (small != source) {
                small.recycle();
            }
            small = copy;
        }
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows into buffer and then columns back into pixels, so the result always
        // ends in pixels. A second pass smooths the box shape.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, 3, true);
            boxBlur(buffer, pixels, width, height, 3, false);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    /**
     * Averages each channel over a window of up to 2·radius+1 pixels along a row or a column. At
     * the edges the window is cut short and the sum is divided by the smaller count: with radius
     * 3, an interior pixel averages 7 pixels and the first pixel averages 4.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    // The pixels are stored row-major; the vertical case walks down column line.
                    int color = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0–255 even though the high bit of the int
                    // is set.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Each average is at most 255, so every channel fits back into its byte.
                out[horizontal ? line * width + i : i * width + line] =
                        ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
