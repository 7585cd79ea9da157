package com.jalvedex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * Main-thread scheduling, sizes, backgrounds and bitmaps for the UI. initialize() makes the handler
 * on the main looper; every runnable given here runs on the main thread.
 */
public class UIUtils {
    private static Handler sHandler;

    public static void initialize() {
        sHandler = new Handler(Looper.getMainLooper());
    }

    private static Handler getHandler() {
        if (sHandler == null) {
            initialize();
        }
        return sHandler;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to the main thread.
     */
    public static void runInHandlerThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    public static void postInHandlerThread(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeInHandlerThread(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }

    /**
     * Design pixels (dp) to screen pixels.
     */
    public static int rp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(final Context context, final String text) {
        runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the media scanner to add the saved picture to the gallery.
     */
    public static void sendPhotoSavedBroadcast(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void setBackgroundRoundCornerColor(View view, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * Filled with color and outlined 1 rp wide in strokeColor.
     */
    public static void setBackgroundRoundCornerColor(View view, int color, int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(rp(1), strokeColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * Only the bottom corners are rounded; a strokeColor of 0 draws no outline.
     */
    public static void setBackgroundBottomRoundCornerColor(View view, int color, int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (strokeColor != 0) {
            drawable.setStroke(rp(1), strokeColor);
        }
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        view.setBackground(drawable);
    }

    /**
     * A top-to-bottom gradient from startColor to endColor.
     */
    public static void setBgGradualColor(View view, int startColor, int endColor) {
        setBgGradualColor(view, startColor, endColor, 0);
    }

    public static void setBgGradualColor(View view, int startColor, int endColor, int radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setTouchEffect(View view) {
        setTouchEffect(view, false);
    }

    /**
     * Dims the view while it is pressed. With darkenImage, an ImageView darkens its image instead.
     * The touch is not consumed, so clicks still reach the view.
     */
    public static void setTouchEffect(View view, final boolean darkenImage) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        setPressedEffect(v, darkenImage, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setPressedEffect(v, darkenImage, false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private static void setPressedEffect(View view, boolean darkenImage, boolean pressed) {
        if (darkenImage && view instanceof ImageView) {
            if (pressed) {
                ((ImageView) view).setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) view).clearColorFilter();
            }
        } else {
            view.setAlpha(pressed ? 0.7f : 1.0f);
        }
    }

    /**
     * Decodes the image file, subsampled by powers of two until it fits maxWidth x maxHeight. A
     * bound of 0 or less leaves that side unbounded. Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromInputStream(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = BitmapUtils.calculateInSampleSize(options, maxWidth, maxHeight);
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
