/*
 * Shows a full-screen page over the lock screen while charging, built from the battery and time
 * extras. onCreate sets the window flags, injects the views, wires the sliding layout and fills in
 * the date, progress ring, time and optional ad, then logs the smartcharge event. A click reported
 * by the sliding layout finishes the page, and the camera and beautify buttons open the camera or
 * the photo picker.
 */
package com.jalvedex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.annotations.ViewInjectorImpl;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.camera.CameraActivity;
import com.jalvedex.log.LogEventConstants;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.model.AdSetting;
import com.jalvedex.utils.DateUtils;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.CircleProgressView;
import com.jalvedex.view.MainAdView;
import com.jalvedex.view.SlidingRelativeLayout;

public class ChargingLockActivity extends AppCompatActivity {
    /**
     * Filled by the annotation injector in onCreate and null until inject runs, so initSwipeLayout
     * and initView must be called after it.
     */
    @BindView(R.id.relative_root)
    private RelativeLayout relativeRoot;
    @BindView(R.id.sliding_layout)
    private SlidingRelativeLayout slidingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Unlike CallPromptActivity, this page adds these flags whether or not the device is
        // locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_charging_lock);
        ViewInjectorImpl.registerInstance().inject(this);
        // A missing battery extra shows 0; a missing time extra gives null, which TextView shows
        // as empty text.
        int progress = getIntent().getIntExtra("battery", 0);
        String time = getIntent().getStringExtra("time");
        initSwipeLayout();
        initView(progress, time);
        // charging log
        LogEventUtils.logFirebase(LogEventConstants.EVENT_SMART_CHARGE);
    }

    private void initView(int progress, String time) {
        //bg color
        UIUtils.setBgGradualColor(relativeRoot, getResources().getColor(R.color.call_prompt_start_color),
                getResources().getColor(R.color.call_prompt_end_color));
        //date
        TextView tvDate = findViewById(R.id.text_date);
        tvDate.setText(DateUtils.getWeekdayAndDate());

        CircleProgressView progressView = findViewById(R.id.progress_view);
        progressView.setNormalBarSize(1);
        progressView.setReachBarSize(2);
        progressView.setTextSize(17);
        progressView.setTextColor(getResources().getColor(R.color.white));
        progressView.setReachBarColor(getResources().getColor(R.color.white));
        progressView.setNormalBarColor(getResources().getColor(R.color.white));
        progressView.setProgress(progress);

        TextView tvTime = findViewById(R.id.text_time);
        tvTime.setText(time);

        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE)) {
            MainAdView mainAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE);
            if (mainAdView != null){
                AdSetting adSetting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_SMART_CHARGE);
                // A missing setting falls back to 8, and the value is multiplied by 1000 before it
                // is passed, so 8 becomes 8000.
                int delay_time = (adSetting != null) ? adSetting.getDelayTime() : 8;
                mainAdView.autoRefreshAd(delay_time * 1000);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.rp(270));
                // The ad goes inside the sliding layout below linear_bottom, 270 rp tall, with 12
                // rp side margins and an 8 rp gap above.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.linear_bottom);
                layoutParams.leftMargin = layoutParams.rightMargin = UIUtils.rp(12);
                layoutParams.topMargin = UIUtils.rp(8);

                slidingLayout.addView(mainAdView, layoutParams);

                mainAdView.updateAdUI();
            }
        }
    }

    private void initSwipeLayout(){
        // Any click the sliding layout reports closes the page.
        slidingLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.btn_camera)
    private void onClickCamera(View v) {
        Intent i = new Intent(this, CameraActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.btn_beautify)
    private void onClickBeautify(View v) {
        JumpUtils.jumpToPhotoPicker(this, null);
    }
}
