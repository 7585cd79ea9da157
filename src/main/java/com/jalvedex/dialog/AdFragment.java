/*
 * Shows a dialog that either offers paid ad removal or trades an ad interaction for one free use
 * of a filter or sticker. The "type" argument picks the mode: 0 and 3 show a home-page native ad
 * with the pay button, while other types show a title and then either a video placeholder that
 * starts the rewarded video after 4000 ms (Wi-Fi with a loaded video) or a native ad. A click on
 * either kind of ad goes to setClickResult, which records the effect as used, reports true to the
 * listener from setAdViewClickListener and dismisses the dialog. For non-home types the fragment
 * registers with the shared VideoAdManager and unregisters in onDestroy, and playVideoStatus ties
 * video completion to the dismissal in onResume.
 */
package com.jalvedex.dialog;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseDialogFragment;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.manager.VideoAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.store.StoreBaseActivity;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainAdView;

public class AdFragment extends BaseDialogFragment {
    /**
     * Holds the center ad, which is either a native ad view or the video placeholder with its play
     * icon; the close image lives in this layout's parent.
     */
    @BindView(R.id.relative_canter)
    private RelativeLayout relativeLayout;
    @BindView(R.id.tv_ad_title)
    private TextView tvAdTitle;//视频广告提示
    @BindView(R.id.tv_pay)
    private TextView tvPay;//付费提示
    private MainAdView mainAdView;//大主页面广告view
    private OnResultListener listener;//广告回调
    /**
     * Set only by videoAdListener.onLoadFinish: 0 until a result arrives, 1 after a successful
     * load, 2 after a failed one.
     */
    private int videoLoadState;//是否加载到激励视频 1:加载到
    private StoreBaseActivity storeActivity;
    private BaseEffect baseEffect;//传递滤镜贴纸对象
    private int fromType;  //区分从哪里进来的
    /**
     * 0 before any playback is scheduled, 1 once setVideoAd has scheduled it, 2 after the video
     * listener reports the end of playback.
     */
    private int playVideoStatus = 0;//是否播放激励视频

    /**
     * Shared by the close image (tag 1) and the play icon (tag 2); only tag 1 dismisses, and
     * getTag is cast to int, so every ImageView given this listener needs an Integer tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ImageView) {
                int type = (int) v.getTag();
                if (type == 1) {//关闭
                    dismissAllowingStateLoss();
                }
            }
        }
    };
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that payClick does nothing once the fragment is detached.
        storeActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to the full SysUtils width and height; skipped when no
        // dialog exists.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(SysUtils.WIDTH, SysUtils.HEIGHT);
    }

    @Override
    public void onResume() {
        // Status 2 is set only by onPlayFinish, so coming back to this fragment after the rewarded
        // video has ended closes the dialog.
        super.onResume();
        //视频播放完毕，dismiss
        if (playVideoStatus == 2)
            dismissAllowingStateLoss();
    }

    /**
     * 设置布局
     */
    @Override
    protected int setContentLayout() {
        return R.layout.fragment_ad_dialog;
    }



    /**
     * 检测是否加载到激励视频广告，
     *是否是广告界面
     */
    @Override
    protected void initView(View view) {
        // Type 0 and 3 mean a home-page entry, 1 a filter and 2 a sticker; the cast below requires
        // the host activity to be a StoreBaseActivity.
        fromType = getArguments().getInt("type");
        storeActivity = (StoreBaseActivity) getActivity();
        //0 从主页面进来的
        if (fromType == 0 || fromType == 3) {//3 从主页进来的
            tvPay.setVisibility(View.VISIBLE);
            tvAdTitle.setVisibility(View.GONE);
            tvPay.setText(getResources().getString(R.string.remove_ads));
            UIUtils.setBackgroundRoundCornerColor(tvPay, getResources().getColor(R.color.share_coins), UIUtils.rp(12));
        } else {
            // Only non-home entries read "effect"; setClickResult uses its effectId for types 1
            // and 2, so callers using those types must supply it.
            baseEffect = (BaseEffect) getArguments().getSerializable("effect");
            tvAdTitle.setVisibility(View.VISIBLE);
            // Every type other than 1 picks the sticker word, e.g. type 2 gives the
            // click_time_free_use text, a space, then the lower-case sticker string.
            String effectName = fromType == 1 ? getResources().getString(R.string.lower_case_filter) : getResources().getString(R.string.lower_case_sticker);
            tvAdTitle.setText(getResources().getString(R.string.click_time_free_use) + " " + effectName);
            // INVISIBLE rather than GONE hides the pay button but keeps its space in the layout.
            tvPay.setVisibility(View.INVISIBLE);
        }
        tvPay.setText(getResources().getString(R.string.remove_ads));
        UIUtils.setBackgroundRoundCornerColor(tvPay, getResources().getColor(R.color.share_coins), UIUtils.rp(12));

        // Runs after the title is set, because the video and native branches in initAdVideo
        // overwrite that title.
        initAdVideo();
    }

    /**
     * 是否设置自定义背景
     */
    @Override
    protected int setBackgroundColor() {
        return R.color.transparent_35;
    }

    /**
     * 是否设置比例
     */
    @Override
    protected boolean setDisplayMetrics() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 设置中间的广告布局
     */
    private void initAdVideo() {
        if (fromType == 0) {//3 类型的广告不能放置激励视频
            setMainAdView(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_POP_UP);
        } else if (fromType == 3) {
            setMainAdView(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_INTER);
        } else {
            // Video is offered only on Wi-Fi.
            int type = SysUtils.getConnectedType();
            // Registered before the readiness check so that later load, click and playback events
            // reach this fragment; onDestroy removes it.
            VideoAdManager.getManager().addVideoAdListener(videoAdListener);
            boolean videoReady = VideoAdManager.getManager().isLoadFinished() && VideoAdManager.getManager().isLoadSuccess();
            // Example: on mobile data the native placement AD_PLACE_TYPE_VIDEO is used even if a
            // video is loaded; on Wi-Fi the video needs a success reported to this listener or the
            // manager's finished-and-successful state.
            if (type == ConnectivityManager.TYPE_WIFI && (videoLoadState == 1 || videoReady)) {
                tvAdTitle.setText(getResources().getString(R.string.click_time_free_use_video) + " " + (fromType == 1 ? getResources().getString(R.string.lower_case_filter) : getResources().getString(R.string.lower_case_sticker)));
                setVideoAd();
                LogEventUtils.logFirsebaseWithParam("one_time_free_use_ad_show", "type", "video");
            } else {
                tvAdTitle.setText(getResources().getString(R.string.click_time_free_use) + " " + (fromType == 1 ? getResources().getString(R.string.lower_case_filter) : getResources().getString(R.string.lower_case_sticker)));
                setMainAdView(AdSetting.AdPlaceType.AD_PLACE_TYPE_VIDEO);
                LogEventUtils.logFirsebaseWithParam("one_time_free_use_ad_show", "type", "native");
            }
        }
        // The close image is looked up in relativeLayout's parent, not in relativeLayout; tag 1
        // marks it as the close action for the shared listener.
        ImageView adClose = ((ViewGroup) relativeLayout.getParent()).findViewById(R.id.ad_dialog_close);
        adClose.setTag(1);
        adClose.setOnClickListener(onClickListener);
    }

    /**
     * 设置大主页面广告
     */
    private void setMainAdView(AdSetting.AdPlaceType placeType) {
        // If no ad is available for the placement, nothing is added to the center and no click
        // listener is attached.
        mainAdView = MainAdManager.getMainAd(placeType);
        if (mainAdView != null) {
            // A click on the native ad counts the same as the video: setClickResult grants the use
            // and closes the dialog.
            mainAdView.setAdListener(new VideoAdManager.AdListener() {
                @Override
                public void onLoadedFinish() {
                }

                @Override
                public void onClickAd() {
                    setClickResult();
                    LogEventUtils.logFirsebaseWithParam("one_time_free_use_ad_click", "type", 1);
                }
            });
            mainAdView.updateAdUI();
            // The refresh delay defaults to 8 seconds when the placement has no AdSetting; e.g. a
            // configured delay of 15 refreshes every 15000 ms.
            int time = 8;
            AdSetting adSetting = CameraConfig.getAdSetting(placeType);
            if (adSetting != null) {
                time = adSetting.getDelayTime();
            }
            mainAdView.autoRefreshAd(time * 1000);
            // Same id as the video placeholder in setVideoAd; the branches in initAdVideo are
            // exclusive, so only one of the two is added.
            mainAdView.setId(22034);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIUtils.rp(320), UIUtils.rp(280));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(mainAdView, layoutParams);
        }
    }

    /**
     * 设置激励视频广告
     */
    private void setVideoAd() {
        // A static image stands in for the video at 320 x 206 scaled units, with a round play icon
        // layered on its center.
        ImageView placehodeImageView = new ImageView(getContext());
        placehodeImageView.setId(22034);
        placehodeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        placehodeImageView.setImageResource(R.mipmap.video_ad_play_image);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UIUtils.rp(320), UIUtils.rp(206));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(placehodeImageView, layoutParams);

        // The icon is a 50-unit square and its corner radius is half that, so the white background
        // is drawn as a circle; the left padding of 5 shifts the glyph right.
        int size = UIUtils.rp(50);
        ImageView playIcon = new ImageView(getContext());
        playIcon.setBackgroundColor(0xAA000000);
        UIUtils.setBackgroundRoundCornerColor(playIcon, Color.WHITE, size / 2);
        playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playIcon.setPadding(UIUtils.rp(5), 0, 0, 0);
        playIcon.setImageResource(R.mipmap.video_ad_play);
        playIcon.setTag(2);
        playIcon.setOnClickListener(onClickListener);
        //添加播放按钮
        RelativeLayout.LayoutParams playIconParams = new RelativeLayout.LayoutParams(size, size);
        playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(playIcon, playIconParams);

        // The status guard limits this to one scheduled playback per fragment. The video starts
        // 4000 ms after the placeholder appears, unless the dialog has been closed by then.
        if (playVideoStatus == 0) {//未播放激励视频  播放
            playVideoStatus = 1;
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        VideoAdManager.getManager().showVideoAd();//播放
                }
            }, 4000);
        }

    }

    private void setClickResult() {
        // Types 1 and 2 mark the effect as used in the filter or sticker manager; home-page types
        // skip this, so baseEffect may be null there.
        if (fromType == 1) {//滤镜
            FilterManager.getManager().addUseEffect(baseEffect.effectId);//添加已使用的集合
        } else if (fromType == 2) {  //贴纸
            StickerManager.getManager().addUseEffect(baseEffect.effectId);
        }
        // The listener hears of the grant before the dialog is dismissed.
        if (listener != null)
            listener.onFinish(true);

        // Dismissal is skipped when the dialog is absent or already hidden.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
        LogEventUtils.logEvent("one_time_free_use_button");
    }

    /**
     * 激励视频监听接口
     */
    protected VideoAdManager.VideoAdListener videoAdListener = new VideoAdManager.VideoAdListener() {
        @Override
        public void onLoadedFinish() {
        }

        // Clicking the rewarded video grants the use like a native-ad click; the log type is 2
        // here and 1 there.
        @Override
        public void onClickAd() {
            setClickResult();
            LogEventUtils.logFirsebaseWithParam("one_time_free_use_ad_click", "type", 2);
        }

        @Override
        public void onPlayFinish() {
            // Only records completion; the dialog closes in onResume.
            playVideoStatus = 2;
        }


        @Override
        public void onLoadFinish(boolean isSuccess) {
            // Kept for the readiness check in initAdVideo, which treats 2 the same as not loaded.
            if (isSuccess) {//成功
                videoLoadState = 1;
            } else {
                videoLoadState = 2;
            }
        }

    };

    /**
     * 点击付费
     */
    @OnClick(R.id.tv_pay)
    private void payClick(View view) {
        // Does nothing after onDetach; any earlier PapayaPay on the activity is torn down before a
        // new one replaces it, so the activity holds at most one.
        if (storeActivity != null) {
            if (storeActivity.papayaPay != null)
                storeActivity.papayaPay.onDestroy();
            storeActivity.papayaPay = new PapayaPay(storeActivity, PayGoods.ADS_ID, new OnResultListener() {
                @Override
                public void onFinish(boolean isSuccess, Object... params) {
                    //显示支付成功
                    if (isSuccess && params != null) {
                        // A successful purchase with result params turns ads off through
                        // VIPAdManager and shows pay_hint; failure or null params changes nothing.
                        VIPAdManager.getVipAdManager().setNoAd(true, false);//删除广告
                        showHintDialog(getResources().getString(R.string.pay_hint));
                    }
                }
            });
        }
    }
    /**
     * 广告点击回调
     */
    public void setAdViewClickListener(OnResultListener listener) {
        // Must be set before an ad click to receive the result; with no listener, setClickResult
        // skips the callback.
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initAdVideo so that the manager stops calling into
        // this destroyed fragment.
        if (VideoAdManager.getManager() != null)
            VideoAdManager.getManager().removeVideoAdListener(videoAdListener);
    }
}
