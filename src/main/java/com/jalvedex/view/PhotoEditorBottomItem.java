/*
 * A toolbar item for the photo editor: a centered image with an optional red dot at its top right.
 * It handles touches itself, switching to the selected background color and image on press, and
 * back on release or cancel, with a click on release. setSavedKey shows the dot when the time
 * stored under the key is over two days old. A click while the dot is showing hides it and saves
 * the current time.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

public class PhotoEditorBottomItem extends RelativeLayout {
    /**
     * Index 0 holds the normal value and index 1 the pressed one. Each array stays null until its
     * setter runs, and until then touches leave that part unchanged.
     */
    private int[] mBackgroundColors;
    private int[] mImageIds;
    private String mSavedKey;
    private ImageView mImageView;
    private View mDotView;

    public PhotoEditorBottomItem(Context context) {
        this(context, null);
    }

    public PhotoEditorBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setBackgroundColors(int normalColor, int selectedColor) {
        mBackgroundColors = new int[]{normalColor, selectedColor};
        setBackgroundColor(normalColor);
    }

    public void setImageIds(int normalImageId, int selectedImageId) {
        mImageIds = new int[]{normalImageId, selectedImageId};
        mImageView.setImageResource(normalImageId);
    }

    public void showNotification(boolean show) {
        mDotView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSavedKey(String savedKey) {
        mSavedKey = savedKey;
        showNotification(isShowNoti(mSavedKey));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean changeBg = mBackgroundColors != null;
        boolean changeImg = mImageIds != null;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (changeBg) {
                setBackgroundColor(mBackgroundColors[1]);
            }
            if (changeImg) {
                mImageView.setImageResource(mImageIds[1]);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (changeBg) {
                setBackgroundColor(mBackgroundColors[0]);
            }
            if (changeImg) {
                mImageView.setImageResource(mImageIds[0]);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only a release counts as a click; a cancel just restores the normal look.
                performClick();
            }
        }
        // Returning true for every event keeps the whole gesture, including the UP that triggers
        // the click, coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        if (mDotView.getVisibility() == VISIBLE) {
            showNotification(false);
            // updateShowNotiTime ignores an empty key, so a dot shown through showNotification
            // without a key is just hidden.
            updateShowNotiTime(mSavedKey);
        }
        return super.performClick();
    }

    private void initViews(Context context) {
        mImageView = new ImageView(context);
        // A fixed id lets the dot's RelativeLayout rules refer to the image.
        mImageView.setId(8755);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mImageView, params);

        mDotView = new View(context);
        mDotView.setVisibility(GONE);
        // An 8 rp square with 4 rp corners is drawn as a circle. The size/4 margins inset it 2 rp
        // from the image's top right corner.
        UIUtils.setBackgroundRoundCornerColor(mDotView, Color.RED, UIUtils.rp(4));
        int size = UIUtils.rp(8);
        params = new LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_RIGHT, mImageView.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, mImageView.getId());
        params.rightMargin = size/4;
        params.topMargin = size/4;
        addView(mDotView, params);

    }
    private boolean isShowNoti(String savedKey) {
        if (!Utils.isEmpty(savedKey)) {
            long time = SharedPreferencesUtils.getLong(savedKey);
            long currentTime = System.currentTimeMillis();
            // 2 * 24 * 3600 * 1000 is two days in milliseconds, 172,800,000.
            if (currentTime - time > 2 * 24 * 3600 * 1000) {
                return true;
            }
        }
        return false;
    }

    private static void updateShowNotiTime(String savedKey) {
        if (!Utils.isEmpty(savedKey)) {
            long currentTime = System.currentTimeMillis();
            SharedPreferencesUtils.saveLong(savedKey, currentTime);
        }
    }
}
