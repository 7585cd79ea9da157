/*
 * Shows one native ad at a time from up to three slots: a Facebook eCPM ad, a Facebook fill-rate
 * ad and an AdMob express ad, whose keys come from setAdKeys. requestAd and checkAdVailid send the
 * requests. Every result arrives in setAds, which stores it, sets that slot's bit in mAdStatus and
 * calls selectAd. selectAd puts something on screen only after updateAdUI has set mNeefRefreshAd,
 * and updateAdUI works only once the view has been attached. The first show uses any ready ad;
 * later shows wait until every keyed slot has finished, and each show calls requestAd to refill
 * the emptied slots.
 */
package com.jalvedex.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.ad.SingleIdAdManager;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.VideoAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.NativeAdKey;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主Native广告类，支持native包括ecpm和fillrate，admob的express native广告
 * 展示ui根据不同的类型展示不同的布局
 * 加载过程根据AdStatus判断，首次展示时只要有任一广告即可展示，之后需要全部加载结束才切换展示
 */
public class MainAdView extends LinearLayout {

    /**
     * Chooses which Facebook layout showFbNativeView inflates and which of its child views are
     * registered as click targets.
     */
    public enum AdType {
        AD_TYPE_NORMAL,
        AD_TYPE_HOME_NEWS,
        AD_TYPE_PHOTO_PICKER,
        AD_TYPE_EFFECT_BUTTON,
        AD_TYPE_HOME_BUTTON
    }

    /**
     * showFbNativeView reads this when it first inflates adView, so set it before the first
     * Facebook ad is shown; later shows reuse that first layout and bind it with whatever type is
     * current.
     */
    private AdType mAdType = AdType.AD_TYPE_NORMAL;
    private AdSetting.AdPlaceType mAdPlaceType;

    private NetworkImageView mImageView;
    private RelativeLayout adView;
    /**
     * Loaded Facebook eCPM ad that has not been shown yet; null means none is ready, and
     * showFbNativeView nulls it once the ad is put on screen.
     */
    private NativeAd mFbECPMAd;
    /**
     * Loaded Facebook fill-rate ad that has not been shown yet; it follows the same
     * consume-on-show rule as mFbECPMAd.
     */
    private NativeAd mFbFillRateAd;
    /**
     * True after a successful AdMob load, or when requestAd marks the on-screen express view as
     * ready; a failed load sets it back to false through setAds.
     */
    private boolean mAdmobNativeAdSucc;
    /**
     * Bit set of finished slots: 1 is eCPM, 2 is AdMob and 4 is fill-rate, the same values setAds
     * receives as its type. Zero means nothing has finished, and requestAd then requests every
     * slot; 5, for example, means both Facebook slots are done while AdMob is still loading.
     */
    private int mAdStatus = 0;
    /**
     * Set by updateAdUI and cleared by selectAd once it has handled a show, so a result that
     * arrives later is displayed only while a show is still owed.
     */
    private boolean mNeefRefreshAd = false;

    private LinearLayout mFbAdLayout;
    private FrameLayout mAdmobAdLayout;

    /**
     * Stays true until the first onAttachedToWindow; until then updateAdUI does nothing.
     */
    private boolean mNotAtached = true;

    /**
     * While true, selectAd shows whatever single ad is ready; after the first show it waits for
     * all slots.
     */
    private boolean mFirstShow = true;

    /**
     * Holds only the most recent Facebook request, because every requestFbNativeAd call overwrites
     * it.
     */
    private NativeAd nativeAd;
    private String mFacebookECPMAdKey;
    private String mFacebookFillRateAdKey;
    private String mAdmobAdKey;
    private String mDefaultImageUrl;

    /**
     * Time of the last result for each slot, success or failure, in milliseconds; checkAdVailid
     * compares them with AD_VALID_DURATION.
     */
    private long mLastFetchAdTimeFbEcpm;
    private long mLastFetchAdTimeFbFillrate;
    private long mLastFetchAdTimeAdmob;

    private boolean needRoundCorner = false;
    /**
     * Milliseconds, because it is compared with differences of System.currentTimeMillis: 2500000 /
     * 60000 is about 41.7 minutes.
     */
    public static final long AD_VALID_DURATION = 2500000;
    private NativeExpressAdView mAdmobExpressAdView;
    /**
     * Alternation flag used when both networks have an ad. It starts false, so the first
     * alternating show is AdMob.
     */
    private boolean mShowFb = false;
    private boolean mFromAdManager;
    private int logType = 0;
    /**
     * What is on screen: 0 is nothing yet, 1 is a Facebook ad and 2 is the AdMob express view.
     */
    private int mAdShowingType = 0;
    private VideoAdManager.AdListener adListener;
    /**
     * When true, detaching while AdMob is on screen does not reload the express view.
     */
    private boolean mIgnoreDetachAdmobRefresh = false;

    /**
     * Periodic refresh. It updates the UI only while the window has focus and the screen is on,
     * but it reposts itself every autoDelay ms either way, so the cycle keeps running until
     * stopAutoRefresh removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("Ad auto Runnable %s isshown %s isActivied %s hasWindowFocus %s SysUtils.SCREEN_OFF = %s", autoDelay, isShown(), isActivated(), hasWindowFocus(), SysUtils.SCREEN_OFF);
            //只在有焦点且亮屏时更新
            if(MainAdView.this.hasWindowFocus() && !SysUtils.SCREEN_OFF) {
                MainAdView.this.updateAdUI(true);
            }
            if (autoDelay > 0) {
                UIUtils.postInHandlerThread(runnable, autoDelay);
            }
        }
    };
    /**
     * Auto-refresh period in milliseconds; 0 means the runnable does not repost itself.
     */
    private int autoDelay = 0;
    /**
     * Guards adListener.onLoadedFinish so that setAds fires it at most once per instance.
     */
    public boolean mIsloadedCallBack=true;

    public void setAdListener(VideoAdManager.AdListener listener){
        this.adListener=listener;
    }

    public MainAdView(Context context) {
        this(context, null);
    }

    public MainAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setAdType(AdType adType) {
        mAdType = adType;
    }

    public void setLogType(int type) {
        logType = type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the flag is cleared before updateAdUI is called, because updateAdUI
        // ignores calls while the flag is set.
        if(mNotAtached){
            mNotAtached = false;
            updateAdUI();
        }
        // Restarts a cycle that onDetachedFromWindow stopped.
        if (autoDelay > 0) {
            restartAutoRefresh();
        }
        // When neither container has content yet, the default image is shown; a later ad show
        // hides it and clears its URL.
        if (mFbAdLayout.getChildCount() <= 0 && mAdmobAdLayout.getChildCount() <= 0) {
            //如果啥都没有，就直接显示默认图
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageUrl(mDefaultImageUrl);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the screen while AdMob is visible reloads the express view, so the next attach
        // can show a new AdMob creative.
        if (!mIgnoreDetachAdmobRefresh && mAdShowingType == 2) {
            requestAdmobNativieAd();
        }
        stopAutoRefresh();
    }

    public void ignoreDetachAdmobRefresh(boolean ignore) {
        mIgnoreDetachAdmobRefresh = ignore;
    }

    public void setDefaultImageUrl(String defaultImageUrl) {
        mDefaultImageUrl = defaultImageUrl;
    }

    /**
     * Uses width 320 and height 0, which selects MEDIUM_RECTANGLE.
     */
    public void setAdKeys(AdSetting.AdPlaceType adPlaceType) {
        setAdKeys(adPlaceType, 320, 0);
    }

    public void setAdKeys(AdSetting.AdPlaceType adPlaceType, int height) {
        setAdKeys(adPlaceType, 320, height);
    }

    /**
     * If the place is null or has no key set, nothing changes and nothing is requested. The ad
     * size is set before requestAd runs, because requestAd does nothing while the express view has
     * no size, unless the AdMob key is empty.
     */
    public void setAdKeys(AdSetting.AdPlaceType adPlaceType, int width, int height) {
        NativeAdKey nativeAdKey = AdSetting.getNativeAdKey(adPlaceType);
        if (adPlaceType != null && nativeAdKey != null) {
            mAdPlaceType = adPlaceType;
            mFacebookECPMAdKey = nativeAdKey.getFbECPMKey();
            mFacebookFillRateAdKey = nativeAdKey.getFbFillRateKey();
            mAdmobAdKey = nativeAdKey.getAdmobKey();
            if(!isNoAdmobe()) {
                mAdmobExpressAdView.setAdUnitId(mAdmobAdKey);
                // For example, setAdKeys(place, 100) gives AdSize(320, 100), while a height of 0
                // or less falls back to MEDIUM_RECTANGLE.
                if (height > 0) {
                    mAdmobExpressAdView.setAdSize(new AdSize(width, height));
                } else {
                    mAdmobExpressAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                }
            }
            requestAd(mAdShowingType);
        }
    }

    public void setNeedRoundCorner(boolean needRoundCorner) {
        this.needRoundCorner = needRoundCorner;
    }

    /**
     * preType is the type that was on screen before the current show. This method decides which
     * slots to request again and rebuilds mAdStatus so that those slots count as unfinished.
     */
    private void requestAd(int preType) {
        if(isNoAdmobe() || mAdmobExpressAdView.getAdSize() != null) {
            // A slot is requested again when nothing has finished yet, or when it has finished
            // without an ad because it was shown or failed; a slot whose bit is clear is still
            // loading and is left alone.
            boolean requestEcpm = (mAdStatus == 0 || (mFbECPMAd == null && (mAdStatus & 1) > 0));
            // Java parses this as status == 0 || ((no AdMob ad || preType == 2) && bit 2 set), so
            // a finished AdMob slot is also renewed right after it was on screen.
            boolean requestAdmob = (mAdStatus == 0 || (!mAdmobNativeAdSucc || preType == 2) && (mAdStatus & 2) > 0);
            boolean requestFillRate = (mAdStatus == 0 || (mFbFillRateAd == null && (mAdStatus & 4) > 0));
            // A bit survives only for a slot that is not being requested and still holds an ad.
            // Trace: status 7, eCPM just shown (null), AdMob succeeded, fill-rate held, preType 1
            // gives requestEcpm true and the other two false, so the status becomes 2|4 = 6 and
            // only eCPM is fetched.
            mAdStatus = (!requestEcpm && mFbECPMAd != null ? 1 : 0) | (!requestAdmob && mAdmobNativeAdSucc ?  2 : 0 ) | (!requestFillRate && mFbFillRateAd != null ? 4 : 0);
            LogUtils.d("request next ad mAdStatus %s needRequest ecpm %s admob %s fill %s mAdShowingType = %s ",  mAdStatus, requestEcpm, requestAdmob, requestFillRate, mAdShowingType);
            if(requestEcpm) {
                requestFbNativeAd(getContext(), mFacebookECPMAdKey);
            }
            if(requestFillRate) {
                requestFbNativeAd(getContext(), mFacebookFillRateAdKey);
            }
            if(!isNoAdmobe() && requestAdmob) {
                // While the express view is on screen it is not reloaded here. The slot is marked
                // ready at once, and the reload is left to onDetachedFromWindow or
                // showAdmobExpressNativeView.
                if(mAdShowingType != 2) {
                    requestAdmobNativieAd();
                }else{
                    //相当于直接广告准备好了
                    mAdStatus = mAdStatus | 2;
                    mAdmobNativeAdSucc = true;
                }
            }
        }
    }

    public void updateAdUI() {
        updateAdUI(false);
    }

    /**
     * refreshAdmob is true only when the auto-refresh runnable calls this; it lets an AdMob view
     * that is already showing load its next ad.
     */
    public void updateAdUI(boolean refreshAdmob) {
        if(!mNotAtached) {
            //如果这里不是最新的ad，需要重新拉取
            mNeefRefreshAd = true;
            // Drops expired ads from the status and requests them again before any ad is chosen.
            checkAdVailid();
            selectAd(refreshAdmob);
        }
    }

    /**
     * Returns 0 while any slot is still loading, 1 when all finished with at least one ad, and 2
     * when all finished with nothing.
     */
    public int getAdStatus() {
        boolean loadFinished = isLoadFinished();
        return loadFinished ? ((mFbECPMAd == null && mFbFillRateAd == null && !mAdmobNativeAdSucc)? 2 : 1) : 0;
    }

    /**
     * As a side effect, when every slot has finished with nothing it starts a new round of
     * requests; this call still returns false.
     */
    public boolean canShowAd() {
        boolean canShow = mFbECPMAd != null || mFbFillRateAd != null || mAdmobNativeAdSucc;
        if(getAdStatus() == 2) {
            //如果没有广告则再次拉取
            requestAd(mAdShowingType);
        }
        return canShow;
    }

    /**
     * The delay is in milliseconds. A delay of 0 runs the runnable once without repeating it.
     */
    public void autoRefreshAd(int delay) {
        autoDelay = delay;
        UIUtils.postInHandlerThread(runnable, autoDelay);
    }

    private void restartAutoRefresh() {
        // Removing the runnable first leaves at most one pending post.
        UIUtils.removeInHandlerThread(runnable);
        UIUtils.postInHandlerThread(runnable, autoDelay);
    }

    private void stopAutoRefresh() {
        UIUtils.removeInHandlerThread(runnable);
    }

    public void setFromAdManager(boolean fromAdManager) {
        mFromAdManager = fromAdManager;
    }


    private void initViews(Context context) {
        inflate(context, R.layout.main_ad_layout, this);
        mFbAdLayout = findViewById(R.id.native_ad_container);
        mFbAdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //屏蔽误操作
            }
        });
        mAdmobAdLayout = findViewById(R.id.fl_adplaceholder);
        mAdmobAdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //屏蔽误操作
            }
        });
        mImageView = findViewById(R.id.ad_default_image);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAdmobExpressAdView = new NativeExpressAdView(context);
        mLastFetchAdTimeFbFillrate = mLastFetchAdTimeFbEcpm = mLastFetchAdTimeAdmob = System.currentTimeMillis();
    }

    /**
     * An empty AdMob key turns AdMob off entirely: no size check, no requests, and the slot counts
     * as finished.
     */
    private boolean isNoAdmobe() {
        return Utils.isEmpty(mAdmobAdKey);
    }

    /**
     * Whether every slot has finished loading. Each slot's bit is required only when its key is
     * set, since a slot without a key is never requested.
     */
    private boolean isLoadFinished() {
        // For example, with only the eCPM and AdMob keys set, a status of 3 counts as finished
        // while 1 does not.
        return ((mAdStatus & 1) > 0 || Utils.isEmpty(mFacebookECPMAdKey))
                && ((mAdStatus & 4) > 0 || Utils.isEmpty(mFacebookFillRateAdKey))
                && (isNoAdmobe() || (mAdStatus & 2) > 0);
    }

    private void selectAd(boolean refreshAdmob) {
        boolean loadFinished = isLoadFinished();
        // This branch runs once. It proceeds if any slot has an ad or if all slots have finished;
        // when all finished empty, nothing is shown, but mFirstShow is still cleared and requestAd
        // refills the slots.
        if(mNeefRefreshAd && mFirstShow && (mFbECPMAd != null || mFbFillRateAd != null || mAdmobNativeAdSucc || loadFinished)) {
            //只有第一次显示的时候不包含主动拉取得admob广告
            //第一次显示的时候只要有就要显示
            int lastShowType = mAdShowingType;
            mFirstShow = false;
            NativeAd firstAd = null;
            LogUtils.d("first show ad  ecpmfbAd %s  fillrated %s mAdmobNativeAdSucc %s", mFbECPMAd != null, mFbFillRateAd != null, mAdmobNativeAdSucc);
            // On the first show Facebook wins over AdMob, and eCPM wins over fill-rate.
            if (mFbECPMAd != null || mFbFillRateAd != null) {
                firstAd = mFbECPMAd != null ? mFbECPMAd : mFbFillRateAd;
                showFbNativeView(getContext(), firstAd);
                mAdShowingType = 1;
            } else if(!isNoAdmobe() && mAdmobNativeAdSucc) {
                showAdmobExpressNativeView(false);
                mAdShowingType = 2;
            }
            mNeefRefreshAd = false;
            // Passes the type that was showing before this call, so requestAd renews AdMob only
            // when it had been on screen.
            requestAd(lastShowType);
            return;
        }
        if (mNeefRefreshAd && loadFinished) {
            //全部加载结束后，选择要展示的广告
            NativeAd fbAd = null;
            int lastShowType = mAdShowingType;
            if(mFbECPMAd != null && mFbFillRateAd != null) {
                // The ads are compared by their keys; a result of 0 or more keeps eCPM, so ties go
                // to eCPM.
                fbAd =  CameraConfig.compareAdEcpm(mFacebookECPMAdKey, mFacebookFillRateAdKey) >= 0 ? mFbECPMAd : mFbFillRateAd;
            }else if(mFbECPMAd != null) {
                fbAd = mFbECPMAd;
            }else if(mFbFillRateAd != null) {
                fbAd = mFbFillRateAd;
            }
            LogUtils.d("nomal show ad  fbAd %s mAdmobNativeAdSucc %s mShowFb = %s", fbAd, mAdmobNativeAdSucc, mShowFb);
            // With both networks available the shows run AdMob, Facebook, AdMob and so on; each
            // Facebook show consumes that ad, so the next round fetches another.
            if (fbAd != null && mAdmobNativeAdSucc) {
                //两个都有则轮流展示
                if (mShowFb) {
                    mAdShowingType = 1;
                    showFbNativeView(getContext(), fbAd);
                } else {
                    // refreshAdmob is passed on, but the express view reloads only if AdMob was
                    // already the type on screen.
                    showAdmobExpressNativeView(refreshAdmob);
                    mAdShowingType = 2;
                }
                mShowFb = !mShowFb;
            } else if(fbAd != null){
                //只有fb就不管admob
                showFbNativeView(getContext(), fbAd);
                mAdShowingType = 1;
            } else if(mAdmobNativeAdSucc) {
                showAdmobExpressNativeView(refreshAdmob);
                mAdShowingType = 2;
            }
            // Cleared even when nothing could be shown, so an empty round displays nothing until
            // the next updateAdUI; requestAd then requests every slot that finished empty.
            mNeefRefreshAd = false;
            requestAd(lastShowType);
        }
    }

    private void checkAdVailid() {
        long now = System.currentTimeMillis();
        // Example: an eCPM ad fetched at time t and checked at t + 2600000 is expired, because
        // 2600000 > 2500000.
        boolean expiredFBEcpm = mFbECPMAd != null && now - mLastFetchAdTimeFbEcpm > AD_VALID_DURATION;
        boolean expiredFBFill = mFbFillRateAd != null && now - mLastFetchAdTimeFbFillrate > AD_VALID_DURATION;
        boolean expiredAdmob = mAdmobNativeAdSucc && now - mLastFetchAdTimeAdmob > AD_VALID_DURATION;
        if(expiredFBEcpm || expiredFBFill || expiredAdmob) {
            //过期或没有的广告都重新拉取
            boolean requestEcpm = (expiredFBEcpm || mFbECPMAd == null);
            boolean requestFill = (expiredFBFill || mFbFillRateAd == null);
            boolean requestAdmob = (expiredAdmob || !mAdmobNativeAdSucc);
            mAdStatus = (!requestEcpm && mFbECPMAd != null ? 1 : 0) | (!requestAdmob && mAdmobNativeAdSucc ?  2 : 0 ) | (!requestFill && mFbFillRateAd != null ? 4 : 0);
            LogUtils.d("request checkAdVailid ad mAdStatus %s needRequest ecpm %s admob %s fill %s", mAdStatus, requestEcpm, requestAdmob, requestFill);
            if(requestEcpm) {
                requestFbNativeAd(getContext(), mFacebookECPMAdKey);
            }
            if(requestFill) {
                requestFbNativeAd(getContext(), mFacebookFillRateAdKey);
            }
            if(!isNoAdmobe() && requestAdmob) {
                requestAdmobNativieAd();
            }
        }
    }

    /**
     * An empty key returns without a result, so that slot never sets its bit; isLoadFinished
     * treats a slot with an empty key as finished for this reason.
     */
    private void requestFbNativeAd(Context context, String adKey) {
        if (Utils.isEmpty(adKey)) {
            return;
        }
        // The slot is found by comparing the key with the eCPM key: a match reports as bit 1, any
        // other key as bit 4.
        final boolean isEcpm = adKey.equals(mFacebookECPMAdKey);
        // In this mode the eCPM ad is the next ad from SingleIdAdManager; its first result object,
        // or null, becomes the eCPM slot's value.
        if(isEcpm && mFromAdManager) {
            //直接从广告管理拉取，没有就不拉取了
            SingleIdAdManager.getSingleIdAdManager().nextAd(new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... objects) {
                    setAds(1, objects != null && objects.length > 0 ? objects[0] : null);
                }
            });
        }else {
            nativeAd = new NativeAd(context, adKey);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // A failure still reports, so the slot counts as finished without an ad and
                    // can be requested again.
                    setAds(isEcpm ? 1 : 4, null);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    setAds(isEcpm ? 1 : 4, ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtils.d("fb onAdClicked ");
                    if(adListener!=null){
                        adListener.onClickAd();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            nativeAd.loadAd();
        }
    }

    private void showFbNativeView(final Context context, NativeAd ad) {
        // Clearing the slot field marks the ad as consumed; requestAd then sees null and fetches a
        // replacement.
        if(ad == mFbECPMAd) {
            mFbECPMAd = null;
        }else if(ad == mFbFillRateAd) {
            mFbFillRateAd = null;
        }
        logShowLog(true);
        mFbAdLayout.setVisibility(VISIBLE);
        mAdmobAdLayout.setVisibility(GONE);
        mImageView.setVisibility(GONE);
        mImageView.setImageUrl(null);
        if(ad != null) {
            // Clears any earlier registration so that registerViewForInteraction below starts with
            // no registered views.
            ad.unregisterView();
        }
        // Create native UI using the ad metadata.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Views that respond to ad clicks
        List<View> arrayViews = new ArrayList<>();

        switch (mAdType) {
            case AD_TYPE_NORMAL: {
                // The layout and its AdChoicesView are built only with the first ad shown; later
                // ads rebind the same child views.
                if(adView == null) {
                    adView = (RelativeLayout) inflater.inflate(R.layout.main_fb_ad, mFbAdLayout, false);
                    if(needRoundCorner) {
                        UIUtils.setBackgroundRoundCornerColor(adView, 0xffffffff, UIUtils.rp(5));
                    }
                    mFbAdLayout.removeAllViews();
                    mFbAdLayout.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                // The media view is destroyed before the new ad is bound to it.
                nativeAdMedia.destroy();
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(ad.getAdTitle());
                nativeAdSocialContext.setText(ad.getAdSocialContext());
                nativeAdBody.setText(ad.getAdBody());
                nativeAdCallToAction.setText(ad.getAdCallToAction());

                NativeAd.Image adIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdMedia.setNativeAd(ad);

                arrayViews.add(nativeAdTitle);
                arrayViews.add(nativeAdIcon);
                arrayViews.add(nativeAdCallToAction);
                arrayViews.add(nativeAdSocialContext);
                arrayViews.add(nativeAdBody);
                break;
            }

            case AD_TYPE_PHOTO_PICKER:
            case AD_TYPE_HOME_BUTTON: {
                if(adView == null) {
                    // One branch serves two layouts; HOME_BUTTON gets a rounded tinted background
                    // with a touch effect and registers the whole card as the click target.
                    adView = (RelativeLayout) inflater.inflate(mAdType == AdType.AD_TYPE_PHOTO_PICKER ? R.layout.main_fb_photo_ad : R.layout.main_fb_main_menu_ad, mFbAdLayout, false);
                    if(mAdType == AdType.AD_TYPE_HOME_BUTTON) {
                        UIUtils.setBackgroundRoundCornerColor(adView, 0xffe7ffe1, UIUtils.rp(6));
                        UIUtils.setTouchEffect(adView);
                    }
                    mFbAdLayout.removeAllViews();
                    mFbAdLayout.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdAction = adView.findViewById(R.id.native_ad_action);
                NativeAd.Image adIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdTitle.setText(ad.getAdTitle());
                nativeAdAction.setText(ad.getAdCallToAction());

                if(mAdType == AdType.AD_TYPE_PHOTO_PICKER) {
                    arrayViews.add(nativeAdTitle);
                    arrayViews.add(nativeAdAction);
                    arrayViews.add(nativeAdIcon);
                }else{
                    arrayViews.add(adView);
                }
                break;
            }

            case AD_TYPE_HOME_NEWS: {
                if(adView == null) {
                    adView = (RelativeLayout) inflater.inflate(R.layout.main_fb_home_news_ad, mFbAdLayout, false);
                    mFbAdLayout.removeAllViews();
                    mFbAdLayout.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Rounded backgrounds are applied again on every show, not only on first
                // inflation.
                UIUtils.setBackgroundRoundCornerColor(adView.findViewById(R.id.ad_content_layout), context.getResources().getColor(R.color.colorBackgroundF8), UIUtils.rp(6));
                UIUtils.setBackgroundRoundCornerColor(nativeAdCallToAction, context.getResources().getColor(R.color.colorPrimary), UIUtils.rp(4));

                nativeAdTitle.setText(ad.getAdTitle());
                nativeAdBody.setText(ad.getAdBody());
                nativeAdCallToAction.setText(ad.getAdCallToAction());

                NativeAd.Image adIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdMedia.setNativeAd(ad);

                arrayViews.add(nativeAdTitle);
                arrayViews.add(nativeAdCallToAction);
                arrayViews.add(nativeAdBody);
                arrayViews.add(nativeAdIcon);

                break;
            }

            case AD_TYPE_EFFECT_BUTTON:
                if(adView == null) {
                    adView = (RelativeLayout) inflater.inflate(R.layout.main_fb_effect_menu_ad, mFbAdLayout, false);
                    mFbAdLayout.removeAllViews();
                    mFbAdLayout.addView(adView);
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                NetworkImageView effectIcon = adView.findViewById(R.id.native_ad_icon);
                // The icon is drawn as a circle.
                effectIcon.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_CIRCLE);
                TextView effectAction = adView.findViewById(R.id.native_ad_action);
                NativeAd.Image effectAdIcon = ad.getAdIcon();
                NativeAd.downloadAndDisplayImage(effectAdIcon, effectIcon);
                effectAction.setText(ad.getAdCallToAction());

                arrayViews.add(effectAction);
                arrayViews.add(effectIcon);
            default:
                break;
        }

        try {
            // Registers the container with the listed views as click targets; a failure is only
            // logged, and the bound content stays visible.
            ad.registerViewForInteraction(mFbAdLayout, arrayViews);
        } catch (Exception e) {
            LogUtils.e(e, "Exception =" + e.toString());
        }
    }

    /**
     * Each call replaces the listener; the result reaches setAds as slot 2 with true or false, and
     * an empty key returns without any result.
     */
    private void requestAdmobNativieAd() {
        if (Utils.isEmpty(mAdmobAdKey)) {
            return;
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // MainAdManager adds its test devices to the request before it is built.
        MainAdManager.setTestDevices(builder);
        AdRequest request = builder.build();
        mAdmobExpressAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtils.w("mAdmobExpressAdView failed %s %s", i, mAdmobAdKey);
                setAds(2, false);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setAds(2, true);
            }
        });
        mAdmobExpressAdView.loadAd(request);
    }

    private void showAdmobExpressNativeView(boolean refreshAdmob) {
        //Log AdMob showing
        logShowLog(false);
        mFbAdLayout.setVisibility(GONE);
        mAdmobAdLayout.setVisibility(VISIBLE);
        mImageView.setVisibility(GONE);
        mImageView.setImageUrl(null);
        // The express view is added to its container only once and kept there; later shows only
        // toggle container visibility.
        if(mAdmobExpressAdView.getParent() == null) {
            if(needRoundCorner) {
                UIUtils.setBackgroundRoundCornerColor(mAdmobExpressAdView, 0xffffffff, UIUtils.rp(5));
            }
            mAdmobAdLayout.addView(mAdmobExpressAdView);
        }
        //刷新下一个，只有是admob模式才刷新
        if(mAdShowingType == 2 && refreshAdmob) {
            requestAdmobNativieAd();
        }
    }

    /**
     * Binds an AdMob app-install or content ad into a freshly inflated view and replaces the
     * container's children; any ad that is not an app-install ad is cast to a content ad.
     */
    private void showAdmobNativeView(Context context, com.google.android.gms.ads.formats.NativeAd ad) {
        mFbAdLayout.setVisibility(GONE);
        mAdmobAdLayout.setVisibility(VISIBLE);
        mImageView.setVisibility(GONE);
        mImageView.setImageUrl(null);
        if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ad;
            NativeAppInstallAdView adView =
                    (NativeAppInstallAdView) View.inflate(context, R.layout.ad_app_install, null);

            // Locate the view that will hold the headline and call the
            // NativeAppInstallAdView's setHeadlineView method to register it.
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));

            // Initialize the Body view and asset.
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));

            // Initialize the Call to Action view and asset.
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

            // Initialize the Icon view and asset.
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

            // Initialize the Price view and asset.
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));

            // Initialize the Star Rating view and asset.
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

            // Initialize the Store view and asset.
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));

            // Initialize the MediaView and call the NativeAppInstallAdView's setMediaView method to
            // register it.
            com.google.android.gms.ads.formats.MediaView mediaView =
                    (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_media);
            adView.setMediaView(mediaView);
            // Set the Headline asset.
            ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());

            // Set the Body text asset.
            ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());

            // Set the Call to Action asset.
            ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

            // Set the Price asset and make its view visible only if the text is non-null.
            if (appInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
            }

            // Set the Store asset and make its view visible only if the text is non-null.
            if (appInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(appInstallAd.getStore());
            }

            // Set the Star Rating asset, convert to float and make its view visible only if the Double
            // value is non-null.
            if (appInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(appInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(appInstallAd);
            mAdmobAdLayout.removeAllViews();
            mAdmobAdLayout.addView(adView);
        } else {
            // The content will be displayed.
            NativeContentAd contentAd = (NativeContentAd) ad;
            NativeContentAdView adView =
                    (NativeContentAdView) View.inflate(context, R.layout.ad_content, null);

            // Some assets are guaranteed to be in every NativeContentAd, so don't bother checking they
            // exist before populating the AdView.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));

            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(contentAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
            ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();

            // Only the first image is shown; with no images the image view keeps its layout
            // default.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            // Some aren't guaranteed, however, and should be checked.
            com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();

            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(contentAd);
            mAdmobAdLayout.removeAllViews();
            mAdmobAdLayout.addView(adView);
        }
    }

    /**
     * type is both the slot selector and the bit that marks the slot finished. The fetch time is
     * recorded even when the result is empty, and slot 2 expects a Boolean object.
     */
    private void setAds(int type, Object object) {
        long curTime = System.currentTimeMillis();
        if(type == 1) {
            mFbECPMAd = object == null ? null : (NativeAd)object;
            mLastFetchAdTimeFbEcpm = curTime;
        }else if(type == 2) {
            mAdmobNativeAdSucc = (Boolean) object;
            mLastFetchAdTimeAdmob = curTime;
        }else if(type == 4) {
            mFbFillRateAd = object == null ? null : (NativeAd)object;
            mLastFetchAdTimeFbFillrate = curTime;
        }
        // Fires once, when AdMob succeeded or an eCPM ad is present; a fill-rate ad alone does not
        // trigger it.
        if((mAdmobNativeAdSucc||mFbECPMAd!=null)&&mIsloadedCallBack&&adListener!=null){
            adListener.onLoadedFinish();
            mIsloadedCallBack=false;
        }
        // The bit is set after the ad is stored, so isLoadFinished in selectAd sees both the ad
        // and the finished slot.
        mAdStatus = mAdStatus | type;
        // Passes false, so an arriving result never reloads the AdMob view.
        selectAd(false);
    }
    /**
     * Maps the place and network to an analytics key and value. Places not listed leave both null,
     * so nothing is logged; some places log a fixed Facebook value whatever the fb flag is.
     */
    private void logShowLog(boolean fb) {
        String key = null;
        String value = null;
        switch (mAdPlaceType) {
            case AD_PLACE_TYPE_HOME_CAROUSEL:
                key = "homepage_launch";
                value = fb ? "fb-carousel-1" : "am-carousel-1";
                break;
            case AD_PLACE_TYPE_HOME_CAROUSEL_TWO:
                key = "homepage_launch";
                value = fb ? "fb-carousel-2" : "am-carousel-2";
                break;
            case AD_PLACE_TYPE_HOME_MENU:
                key = "homepage_launch";
                value = "fb-banner";
                break;
            case AD_PLACE_TYPE_HOME_PAGE_INTER:
                key = "homepage_launch";
                value = fb ? "fb-inter" : "am-inter";
                break;
            case AD_PLACE_TYPE_PHOTO_SELECT_EFFECT:
                // logType selects the key: 1 is edit filter, 2 edit sticker, 3 camera filter, and
                // any other value camera sticker.
                if(logType == 1) {
                    key = "edit_filter_button";
                }else if(logType == 2) {
                    key = "edit_sticker_button";
                }else if(logType == 3) {
                    key = "camera_filter_button";
                }else {
                    key = "camera_sticker_button";
                }
                value = "fb";
                break;
            case AD_PLACE_TYPE_SHOW_CALLER:
                key = "showcaller";
                value = fb ? "fb" : "am";
                break;
            case AD_PLACE_TYPE_SMART_CHARGE:
                key = "smartcharge";
                value = fb ? "fb" : "am";
                break;
            case AD_PLACE_TYPE_PHOE_PICKER:
                key = "Album";
                value = fb ? "fb" : "am";
                break;
            case AD_PLACE_TYPE_FILTER_CAROUSEL:
                key = "Store";
                value = fb ? "Filter store - carousel fb" : "Filter store - carousel am";
                break;
            case AD_PLACE_TYPE_STICKER_CAROUSEL:
                key = "Store";
                value = fb ? "Sticker store - carousel fb" : "Sticker store - carousel am";
                break;
            case AD_PLACE_TYPE_STICKER_STORE:
                key = "Store";
                value = fb ? "Sticker store fb" : "Sticker store am";
                break;
            case AD_PLACE_TYPE_FILTER_STORE:
                key = "Store";
                value = fb ? "Filter store fb" : "Filter store am";
                break;
            case AD_PLACE_TYPE_HOME_NEWS_FEED:
                key = "homepage_launch";
                value = "fb-fb-newsfeed";
                break;
            case AD_PLACE_TYPE_DOWNLOADING_POP_UP:
                key = "Album";
                value = "fb-pop up";
                break;
        }
        if (Utils.isNotEmpty(key) && Utils.isNotEmpty(value)) {
            LogEventUtils.logFirsebaseAnalyticsAdShow(key, value);
        }
    }
}
