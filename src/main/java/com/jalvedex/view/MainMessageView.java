/*
 * Draws a message card entirely on a Canvas: a rounded background, a colored action button with
 * centered text, an icon with a one-line title, a description wrapped onto at most two lines, and
 * a wide image fetched through DownloadManager below them. setData stores the content and clears
 * the cached line breaks, and onDraw lays out the parts in a fixed order. The order matters
 * because drawButton records buttonLeft, which bounds the title, and drawIconAndTitle records
 * descBottom, which places the image. Title and description are measured once per setData and
 * reused on later draws.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvedex.R;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

public class MainMessageView extends View {
    private int canvasWidth, canvasHeight;
    private int iconId;
    private String title;
    private String desc, descFirst, descSecond, button, imageUrl;
    private int paddingHorizonal = UIUtils.rp(20);
    private int contentPadding = UIUtils.rp(10);
    private int buttonLeft, descBottom;
    private Paint paint;
    /**
     * Set once the title has been shortened and the description split, so later draws skip the
     * measuring; setData clears both.
     */
    private boolean titleCaculated, descCaculated;
    /**
     * Start of the current image request, used only for the elapsed time written to the log.
     */
    private long mLoadBitmapTime = 0;

    public MainMessageView(Context context) {
        this(context, null);
    }

    public MainMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setData(int iconId, String title, String desc, String button, String imageUrl) {
        this.iconId = iconId;
        this.title = title;
        this.desc = desc;
        this.button = button;
        this.imageUrl = imageUrl;
        this.titleCaculated = false;
        this.descCaculated = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are read from the canvas on every draw, so each step below works from the current
        // width and height.
        initSize(canvas);
        drawBackground(canvas);
        drawButton(canvas, button);
        drawIconAndTitle(canvas, iconId, title, desc);
        drawImage(canvas, imageUrl);
    }

    private void initSize(Canvas canvas) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
    }

    private void drawBackground(Canvas canvas) {
        int width = canvasWidth - paddingHorizonal * 2;
        paint.setColor(getResources().getColor(R.color.colorBackgroundF8));
        paint.setStyle(Paint.Style.FILL);
        int rx = UIUtils.rp(6);
        RectF rectF = new RectF(paddingHorizonal, 0, paddingHorizonal + width, canvasHeight);
        canvas.drawRoundRect(rectF, rx, rx, paint);
    }

    private void drawButton(Canvas canvas, String text) {
        int w = UIUtils.rp(85);
        int h = UIUtils.rp(26);
        int marginRight = UIUtils.rp(10);
        int marginTop = UIUtils.rp(5);
        //圆角矩形的背景
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.FILL);
        // Counting in rp units on a 400-wide canvas: 400 - 20 - 10 - 85 - 10 = 275 for the left
        // edge, and the right edge is 400 - 20 - 10 - 10 = 360.
        buttonLeft = canvasWidth - paddingHorizonal - marginRight - w - contentPadding;
        RectF rectF = new RectF(buttonLeft, contentPadding + marginTop, canvasWidth - paddingHorizonal - contentPadding - marginRight, contentPadding + marginTop + h);
        int rx = UIUtils.rp(4);
        canvas.drawRoundRect(rectF, rx, rx, paint);
        //画文字
        if (Utils.isNotEmpty(text)) {
            paint.setColor(Color.WHITE);
            int size = UIUtils.rp(12);
            paint.setTextSize(size);
            float textWidth = paint.measureText(text);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // fontMetrics.top is negative, so this is the rectangle's vertical middle shifted by
            // half the font's top-to-bottom extent, which centers the text vertically.
            float baseline = (rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(text, (rectF.left + rectF.right - textWidth) / 2, baseline, paint);

        }
    }

    private void drawIconAndTitle(Canvas canvas, int iconId, String title, String desc) {
        int iconSize = UIUtils.rp(23);
        // The icon is decoded on each draw and drawn at its own pixel size; iconSize only offsets
        // the title.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconId);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, paddingHorizonal + contentPadding, contentPadding, null);
        }
        //画标题
        paint.setColor(getResources().getColor(R.color.colorText1E));
        // The title ends 15 rp before buttonLeft, so drawButton must run first. The title sets no
        // text size of its own and uses whatever size the shared paint last received.
        RectF titleRectF = new RectF(paddingHorizonal + contentPadding + iconSize + UIUtils.rp(5),
                contentPadding + UIUtils.rp(3), buttonLeft - UIUtils.rp(15), contentPadding + UIUtils.rp(15));
        if (Utils.isNotEmpty(title)) {
            if (!titleCaculated) {
                // The shortened string replaces the field, so later draws reuse it until setData
                // supplies a new title.
                this.title = findSingleLineString(title, paint, (int) titleRectF.width());
                titleCaculated = true;
            }
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            float baseline = (titleRectF.bottom + titleRectF.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(this.title, titleRectF.left, baseline, paint);
        }
        //画信息
        paint.setColor(getResources().getColor(R.color.colorTextAF));
        paint.setTextSize(UIUtils.rp(11));
        RectF descRectF = new RectF(titleRectF.left, titleRectF.bottom + UIUtils.rp(13),
                titleRectF.right, titleRectF.bottom + UIUtils.rp(24));
        if (Utils.isNotEmpty(desc)) {
            if (!descCaculated) {
                // endIndex ends the first line at a space where possible; the rest goes to the
                // second line, shortened with "..." if it still overflows.
                int endIndex = findTheLastLenth(desc, paint, (int) descRectF.width());
                descFirst = desc.substring(0, endIndex);
                descSecond = null;
                if (endIndex < desc.length()) {
                    String left = desc.substring(endIndex, desc.length());
                    descSecond = findSingleLineString(left, paint, (int) descRectF.width());
                }
                descCaculated = true;
            }
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Counting in rp units, the rectangle runs from 38 to 49, and the first line centers
            // on the point a quarter of the way down: (49/2 + 38*1.5)/2 = 40.75.
            float baseline = (descRectF.bottom / 2 + descRectF.top * 3 / 2 - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(descFirst, descRectF.left, baseline, paint);
            if (Utils.isNotEmpty(descSecond)) {
                // With the same numbers the second line's anchor is (49*1.5 + 38)/2 = 55.75, which
                // lies below the rectangle, and it is then raised 2 rp.
                baseline = (descRectF.bottom * 3 / 2 + descRectF.top - fontMetrics.bottom - fontMetrics.top) / 2 - UIUtils.rp(2);

                canvas.drawText(descSecond, descRectF.left, baseline, paint);
            }
        }
        // Recorded even when there is no description, so the image always starts 20 rp under this
        // rectangle.
        descBottom = (int) descRectF.bottom;
    }

    private void drawImage(final Canvas canvas, final String imageUrl) {
        final int imageWidth = canvasWidth - paddingHorizonal * 2 - contentPadding * 2;
        final int imageHeight = UIUtils.rp(168);
        final int left = paddingHorizonal + contentPadding;
        final int top = descBottom + UIUtils.rp(20);
        mLoadBitmapTime = System.currentTimeMillis();
        // A one-element array lets the listener, which can only capture final locals, see the
        // change made after downloadBitmap returns.
        final boolean[] drawing = {true};
        DownloadManager.downloadBitmap(imageUrl, imageWidth, imageHeight, new DownloadManager.OnBitmapDownloadListener() {
            @Override
            public void onProgress(String path, int progress, int maxProgress) {

            }

            @Override
            public void onBitmapFinish(final String path, final Bitmap bitmap) {
                LogUtils.d("canvas onBitmapFinish %s time %s", path, System.currentTimeMillis() - mLoadBitmapTime);
                // Results for any URL other than the current imageUrl, such as a request from an
                // earlier setData, are dropped.
                if (path != null && path.equals(MainMessageView.this.imageUrl) && bitmap != null) {
                    // The canvas is valid only while this draw runs: a bitmap from the cache comes
                    // during it and is drawn at once; a downloaded one asks for a new draw, which
                    // then finds it in the cache.
                    if (drawing[0] && Looper.myLooper() == Looper.getMainLooper()) {
                        int bitmapW = bitmap.getWidth();
                        int bitmapH = bitmap.getHeight();
                        float scaleSize = (float) imageWidth / bitmapW;
                        // Equal rows are cropped from top and bottom so the kept part matches the
                        // target's aspect ratio. A 720x720 bitmap into 360x168 gives scale 0.5 and
                        // keeps 168/0.5 = 336 rows, so offsetH = (720 - 336)/2 = 192.
                        int offsetH = (int) ((bitmapH - imageHeight / scaleSize) / 2);
                        canvas.drawBitmap(bitmap, new Rect(0, offsetH, bitmapW, bitmapH - offsetH),
                                new RectF(left, top, left + imageWidth, top + imageHeight), null);
                    } else {
                        postInvalidate();
                    }
                }
            }
        });
        // After this the canvas is not drawn to again; later callbacks take the postInvalidate
        // branch.
        drawing[0] = false;
    }

    /**
     * @param content 很长的字符串
     * @return 返回显示2行内容中后空格的位置
     */
    private int findTheLastLenth(String content, Paint paint, int width) {
        // The loop drops two characters at a time until the prefix fits width. If text was cut,
        // the code walks back from the cut to the nearest space and ends the line there, keeping
        // the plain cut when no space is found after index 0. A string that already fits returns
        // its full length.
        int length = content.length();
        String tempStr = content;
        while (paint.measureText(tempStr) > width) {
            length = length - 2;
            tempStr = content.substring(0, length);
        }
        if (length < content.length()) {
            int spaceIndex = length;
            while (spaceIndex > 0 && content.charAt(spaceIndex) != ' ') {
                spaceIndex--;
            }
            if (spaceIndex > 0) {
                length = spaceIndex;
            }
        }
        return length;
    }

    /**
     * @param content 较长的字符串
     * @return 返回文字在一行显示的最终状态
     */
    private String findSingleLineString(String content, Paint paint, int width) {
        // Content that fits is returned unchanged. Otherwise two characters are removed at a time
        // and the prefix is measured with "..." appended, so the ellipsis counts toward the width.
        int length = content.length();
        String tempStr = content;
        while (paint.measureText(tempStr) > width) {
            length = length - 2;
            tempStr = content.substring(0, length) + "...";
        }
        return tempStr;
    }
}
