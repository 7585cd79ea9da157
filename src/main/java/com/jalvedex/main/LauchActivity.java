/*
 * Splash screen: shows the launch image center-cropped, posts CameraManager initialization with
 * the application context after a delay of 500, and after 3 * 1000 starts MainActivity and
 * finishes itself. Back presses do nothing, so the splash stays until the delayed switch runs.
 */
package com.jalvedex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.jalvedex.R;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.utils.UIUtils;

public class LauchActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.launch);
        setContentView(imageView);

        // Both runnables are posted through UIUtils.postInHandlerThread, each with its own delay.
        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(LauchActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 3 * 1000);

        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                CameraManager.initInMainPage(getApplicationContext());
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // nothing to perform.
    }

    @Override
    protected boolean isNoTitle() {
        return true;
    }
}
