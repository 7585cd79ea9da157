/*
 * A rounded, translucent container holding an image and a small red dot that marks something new.
 * The dot is tied to a preferences key: setSavedKey shows it when the time stored under that key
 * is more than two days old. A click while the dot is visible hides it and stores the current
 * time, so the dot stays hidden for the next two days. addImageAnimation plays a frame animation
 * for its total length and then swaps in a still image.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvedex.R;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

public class MainNotiView extends RelativeLayout {
    private ImageView mImageView;
    private View mNotiView;
    private String mSavedKey;

    public MainNotiView(Context context) {
        this(context, null);
    }

    public MainNotiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainNotiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void showNotification(boolean show) {
        mNotiView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setImageRes(final int rid) {
        mImageView.setImageResource(rid);
    }

    public void setCircleBackground(int color, int height) {
        // A corner radius of half the given height turns the background into a pill when that
        // height matches the view's own.
        UIUtils.setBackgroundRoundCornerColor(this, color, height / 2);
    }

    public void setSavedKey(String savedKey) {
        mSavedKey = savedKey;
        // Visibility is decided only here; the dot does not come back by itself after two days
        // unless setSavedKey is called again.
        showNotification(isShowNoti(mSavedKey));
    }

    @Override
    public void setBackgroundColor(int color) {
        if (color == 0){
            setBackground(null);
        } else {
            UIUtils.setBackgroundRoundCornerColor(this, 0xdd000000, UIUtils.rp(16));
        }
    }

    @Override
    public boolean performClick() {
        if (mNotiView.getVisibility() == VISIBLE) {
            showNotification(false);
            if (Utils.isNotEmpty(mSavedKey)){
                // Saving the click time restarts the two-day wait.
                updateShowNotiTime(mSavedKey);
            }
        }
        return super.performClick();
    }

    public void addImageAnimation(final AnimationDrawable drawable, final int rid) {
        // The run time is the sum of every frame's duration; for example, three 100 ms frames give
        // 300 ms, after which the animation is stopped and rid is shown.
        int duration = 0;
                for (int i = 0;
        i<drawable.getNumberOfFrames();i++) {
            duration += drawable.getDuration(i);
        }
        mImageView.setImageDrawable(drawable);
        drawable.start();
        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                drawable.stop();
                mImageView.setImageResource(rid);
            }
        }, duration);
    }

    private void initViews(Context context) {
        // The inflated layout must provide noti_view_image and noti_view_noti_view, which are
        // looked up right after.
        inflate(context, R.layout.view_main_noti, this);
        UIUtils.setBackgroundRoundCornerColor(this, 0xdd000000, UIUtils.rp(16));
        mImageView = findViewById(R.id.noti_view_image);
        mNotiView = findViewById(R.id.noti_view_noti_view);
        UIUtils.setBackgroundRoundCornerColor(mNotiView, Color.RED, UIUtils.rp(4));
    }

    private boolean isShowNoti(String savedKey) {
        if (!Utils.isEmpty(savedKey)) {
            long time = SharedPreferencesUtils.getLong(savedKey);
            long currentTime = System.currentTimeMillis();
            // 2 * 24 * 3600 * 1000 is 172,800,000 ms, or two days, and the product fits in an int.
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
