/*
 * Dialog that downloads a filter's or sticker's files, then runs a one-second timer-driven
 * progress bar before reporting the effect as downloaded. The arguments' "from" picks the effect
 * type and "down" carries the effect. downFilter or downSticker start the downloads, and their
 * callbacks count successes in downIndex. Once all downloads succeed, the shared countDownTimer
 * moves the bar to completion, then calls the registered OnDownEffectListener and swaps in the
 * finished views. The close button and onDestroy cancel the timer. An ad may be added below when
 * the downloading-popup placement is enabled.
 */
package com.jalvedex.store.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainAdView;

import java.util.List;

public class ShareDownFragment extends BaseDialogFragment {


    @BindView(R.id.tv_progress)
    private TextView tvProgress;
    @BindView(R.id.pro_bar_down)
    private ProgressBar proBarDown;
    @BindView(R.id.img_down_finish)
    private ImageView imgDownFinish;
    @BindView(R.id.img_down_colse)
    private ImageView imgDownColse;
    @BindView(R.id.tv_down_hint)
    private TextView tvDownHint;
    @BindView(R.id.ad_layout)
    private LinearLayout adLayout;

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // Width is SysUtils.WIDTH divided by 1.1 and truncated, so 1080 gives 981. Height
            // wraps the content.
            getDialog().getWindow().setLayout((int) (SysUtils.WIDTH / 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    protected boolean setDisplayMetrics() {
        return false;
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_share_down;
    }

    @Override
    protected int setBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected void initView(View view) {
        initViewData();

    }

    private StickerEffect stickerEffect;
    private FilterEffect filterEffect;
    private String from;
    /**
     * downIndex counts successful downloads starting at 1, so the n-th success sees n; progress
     * counts timer ticks.
     */
    private int downIndex = 1;
    private int progress = 1;
    private OnDownEffectListener onDownEffectListener;
    private MainAdView adView;
    private void initViewData() {
        Bundle bundle = getArguments();
        // Any "from" other than "filter" is handled as a sticker here. The timer's onFinish,
        // however, reports only for exactly "sticker" or "filter".
        from = (String) bundle.getSerializable("from");

        if (from.equals("filter")) {
            filterEffect = (FilterEffect) bundle.getSerializable("down");
            downFilter();
        } else {
            stickerEffect = (StickerEffect) bundle.getSerializable("down");
            downSticker();
        }

        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_DOWNLOADING_POP_UP)) {
            adView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_DOWNLOADING_POP_UP);
            if (adView != null) {
                // The ad takes the full width and a height from UIUtils.rp(280).
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(280));
                adLayout.addView(adView, layoutParams);
                AdSetting adSetting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_DOWNLOADING_POP_UP);
                // The configured delay is multiplied by 1000 before autoRefreshAd. A missing
                // setting gives 8, hence 8000.
                int delay = adSetting != null ? adSetting.getDelayTime() : 8;
                delay = delay * 1000;
                adView.autoRefreshAd(delay);
            }
        }

    }


    private void downFilter() {

        // Reset to 0 before downloading. Nothing moves the bar until the timer runs, because
        // onProgress is empty.
        proBarDown.setProgress(0);

        DownloadManager.downloadFile(filterEffect.resource, new DownloadManager.OnDownloadListener() {
            @Override
            public void onProgress(String path, int offset, int total) {
            }

            @Override
            public void onFinish(String path, boolean succ, int errType) {
                // The result is handled inside UIUtils.runInHandlerThread, where the timer start
                // and view updates happen.
                UIUtils.runInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        // A filter starts one download, so its success starts the timer; a failed
                        // download reports nothing.
                        if (succ && 1 == downIndex && getActivity() != null) {
                            // The getActivity() check keeps the timer from starting after the
                            // dialog has been detached.
                            countDownTimer.start();
                        }
                        // Advanced even on failure, so no later callback could see 1 again.
                        downIndex++;
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void downSticker() {
        proBarDown.setProgress(0);
        List<String> list = stickerEffect.resource;
        // With three files, the third success sees downIndex 3 and starts the timer; if any file
        // fails, the timer never runs. An empty list starts no download, so the timer never runs.
        final int maxCount = list.size();
        // Every file is requested at once. Completions may arrive in any order; only the number of
        // successes matters.
        for (int i = 0; i < list.size(); i++) {
            DownloadManager.downloadFile(list.get(i), new DownloadManager.OnDownloadListener() {
                @Override
                public void onProgress(String path, int offset, int total) {
                }

                @Override
                public void onFinish(String path, boolean succ, int errType) {
                    UIUtils.runInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            // Start the progress animation once every file has downloaded
                            if (succ && maxCount == downIndex && getActivity() != null) {
                                countDownTimer.start();
                            }
                            if (succ) {
                                downIndex++;
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Runs for 1000 ms with a tick every 100 ms. Only the download callbacks start it, and close
     * or destroy cancel it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {

            // progress starts at 1, so the ticks show 10%, 20%, 30% and so on. It is never reset.
            int percent = progress * 10;
            proBarDown.setProgress(percent);
            tvProgress.setText(percent + "%");
            progress++;

        }

        @Override
        public void onFinish() {
            // The completed text replaces whatever percentage the last tick left.
            tvProgress.setText(getResources().getString(R.string.downloads_completed));
            if (onDownEffectListener != null) {
                // Called with the effect that matches "from". Nothing is reported for other values
                // or when no listener was set.
                if (from.equals("sticker")) {
                    onDownEffectListener.onDownResultListener(stickerEffect);
                } else if (from.equals("filter")) {
                    onDownEffectListener.onDownResultListener(filterEffect);
                }

            }

            showDownloadFinished();
            cancel();
        }
    };


    private void showDownloadFinished() {
        tvDownHint.setVisibility(View.GONE);
        proBarDown.setVisibility(View.GONE);
        imgDownFinish.setVisibility(View.VISIBLE);
        imgDownColse.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.img_down_colse)
    private void closeClick(View view) {
        dismiss();
        if (getActivity() != null) {
            // Cancelling a timer that is still ticking stops its onFinish, so the effect is not
            // reported after a close.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Same guard as closeClick; the timer is stopped before the base class tears down.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public void setOnDownListener(OnDownEffectListener onDownEffectListener) {
        this.onDownEffectListener = onDownEffectListener;
    }

    /**
     * Generic over the effect type. FiltersFragment implements it raw and casts the effect to
     * FilterEffect.
     */
    public interface OnDownEffectListener<T extends BaseEffect> {
        void onDownResultListener(T  effect);
    }
}
