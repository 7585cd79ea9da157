/*
 * Displays a loading dialog, marked not cancelable, while a photo is saved. It fills a progress
 * bar from a short CountDownTimer and, when the placement is enabled, shows an auto-refreshing ad.
 * The timer starts in initView and stops at 95%. Completion (100%, finish icon, close button)
 * comes from a caller invoking setCloseVisible(true) or, with setAutoCountDown(true), one second
 * after the timer ends. Tapping close reports true to the listener from setOnResultListener and
 * dismisses the dialog.
 */
package com.jalvedex.dialog;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseDialogFragment;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.model.AdSetting;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainAdView;

public class AdLoadFragment extends BaseDialogFragment {
	@BindView(R.id.tv_down_hint)
	private TextView tvDownHint;
	@BindView(R.id.ad_layout)
	private LinearLayout adLayout;// 放置大视频广告
	@BindView(R.id.img_close)
	private ImageView imgClose;// 关闭按钮
	@BindView(R.id.img_down_colse)
	private ImageView imgDownColse;
	@BindView(R.id.pro_bar_down)
	private ProgressBar proBarDown;
	@BindView(R.id.tv_progress)
	private TextView tvProgress;
	@BindView(R.id.img_down_finish)
	private ImageView imgDownFinish;

	private MainAdView adView;
	/**
	 * Progress is counted in tenths, starts at 1 and is capped at 9 by the timer; the bar receives
	 * progress times 10.
	 */
	private int progress = 1;
	private OnResultListener onResultListener;

    /**
     * Read only when the timer finishes, so setAutoCountDown must be called before then to make
     * the close button appear on its own.
     */
    private boolean mAutoCountDown = false;

    /**
     * Ticks every 50 ms for 500 ms. Progress starts at 1, so the label goes 20%, 30%, and so on in
     * steps of 10 up to 90%, and onFinish then sets it to 95%.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(500, 50) {

        public void onTick(long millisUntilFinished) {
            progress = Math.min(progress + 1, 9);
            proBarDown.setProgress(progress * 10);
            tvProgress.setText(progress * 10 + "%");
        }

        public void onFinish() {
            // The label stays at 95% until setCloseVisibility sets it to 100%.
            tvProgress.setText("95%");

            // With auto countdown, the completed state appears 1000 ms after the timer ends, about
            // 1.5 s after it started.
            if(mAutoCountDown){
                UIUtils.postInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        setCloseVisible(true);
                    }
                },1000);
            }
        }
    };
	@Override
	public void onStart() {
		super.onStart();
		// Example: a 1080 x 1920 screen gives a 981 x 1280 window, the width divided by 1.1 and
		// truncated, the height two thirds.
		if (getDialog() != null)
			getDialog().getWindow().setLayout((int) (SysUtils.WIDTH / 1.1), (SysUtils.HEIGHT * 2) / 3);
	}

	/**
	 * 是否设置比例
	 */
	@Override
	protected boolean setDisplayMetrics() {
		return false;
	}

	@Override
	protected int setContentLayout() {
		return R.layout.fragment_share_down;
	}

	/**
	 * 是否设置自定义背景
	 */
	@Override
	protected int setBackgroundColor() {
		return 0;
	}


    public void setAutoCountDown(boolean autoCountDown) {
        mAutoCountDown = autoCountDown;
    }

    @Override
	protected void initView(View view) {
		// This second close image stays hidden; setCloseVisible shows only imgClose.
		imgDownColse.setVisibility(View.GONE);
		tvDownHint.setText(getResources().getString(R.string.take_photo_loading));
		// The ad is added only when the photo-save-loading placement is enabled and an ad view
		// exists; its refresh delay defaults to 8 s.
		if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_SAVE_LOADING)) {
			adView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_SAVE_LOADING);
			if (adView != null) {
				//添加广告
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(280));
				adLayout.addView(adView, params);
				int time = 8;
				AdSetting adSetting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_SAVE_LOADING);
				if (adSetting != null)
					time = adSetting.getDelayTime();
				adView.setVisibility(View.VISIBLE);
				adView.autoRefreshAd(time * 1000);//广告自动刷新
			}
		}

		if (getActivity() != null) {
			// Without an activity the timer is not started and the progress label keeps its layout
			// default.
			countDownTimer.start();
		}
	}

	@Override
	protected boolean cancelable() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Showing the button also cancels the timer and marks completion, while hiding it changes only
	 * the button.
	 */
	public void setCloseVisible(boolean isVisible) {
		if (isVisible) {
			setCloseVisibility();
			imgClose.setVisibility(View.VISIBLE);
		} else {
			imgClose.setVisibility(View.GONE);
		}
	}

	public void setOnResultListener(OnResultListener listener) {
		this.onResultListener = listener;
	}

	private void setCloseVisibility() {
		// Cancelling first stops later ticks from overwriting the 100% label.
		countDownTimer.cancel();
		tvProgress.setText("100%");
		tvDownHint.setVisibility(View.GONE);
		proBarDown.setVisibility(View.GONE);
		imgDownFinish.setVisibility(View.VISIBLE);
	}
	// 关闭广告
	@OnClick(R.id.img_close)
	private void closeClick(View v) {
		if (onResultListener != null)
			onResultListener.onFinish(true);
		dismissAllowingStateLoss();
	}


	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			// The timer is cancelled before destruction so that no tick touches views after
			// teardown.
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
