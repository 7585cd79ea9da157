/*
 * Loads rewarded video ads from AdMob and AdColony in parallel and plays whichever one is ready
 * when asked. mAdStatus is a bit mask: 0x01 is set when the AdMob load has ended and 0x02 when the
 * AdColony request has ended, whether filled or not. Only when both bits are set does
 * selectToShowAd report the load result to listeners and play an ad that showVideoAd asked for.
 * After an ad closes, requestNext resets the mask to the part still valid and reloads the other
 * network. initByActivity starts everything, only on Wi-Fi, and stores the activity that later
 * reloads use.
 */
package com.jalvedex.manager;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoAdManager {

    private static VideoAdManager mManager;
    /**
     * Weak so the singleton does not keep a closed activity alive; delayed reloads read it back
     * through getActivity.
     */
    private WeakReference<Activity> mActivity;

    private RewardedVideoAd mAdmobAd;
    /**
     * Example: requestVideoAd sets 0, AdMob then fails giving 0x01, and AdColony then fills giving
     * 0x03, at which point the result is reported.
     */
    private int mAdStatus = 0;
    private AdColonyInterstitial mAdColonyAd = null;

    /**
     * Set by showVideoAd and cleared only after a play attempt, so if nothing is ready yet, a load
     * finishing later plays the ad.
     */
    private boolean mAutoPlay = false;
    private List<VideoAdListener> mVideoAdListeners;

    AdColonyInterstitialListener mAdColonyListener = null;

    private VideoAdManager() {
        mVideoAdListeners = new ArrayList<VideoAdListener>(4);
    }

    public static synchronized VideoAdManager getManager() {
        if (mManager == null) {
            mManager = new VideoAdManager();
        }
        return mManager;
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called once per event.
     */
    public void addVideoAdListener(VideoAdListener videoAdListener) {
        if (videoAdListener != null && !mVideoAdListeners.contains(videoAdListener)) {
            mVideoAdListeners.add(videoAdListener);
        }
    }

    public void removeVideoAdListener(VideoAdListener videoAdListener) {
        if (videoAdListener != null) {
            mVideoAdListeners.remove(videoAdListener);
        }
    }

    /**
     * On any other connection type nothing is stored or requested, so later show calls find no ad.
     */
    public void initByActivity(Activity activity) {
        if (activity != null && SysUtils.getConnectedType() == ConnectivityManager.TYPE_WIFI) {
            mActivity = new WeakReference<>(activity);
            requestVideoAd(activity);
        }
    }

    private Activity getActivity() {
        return mActivity == null && mActivity.get() == null ? null : mActivity.get();
    }

    /**
     * Clears both bits before starting both loads, so the result is reported only after both new
     * answers arrive.
     */
    private void requestVideoAd(Activity activity) {
        mAdStatus = 0;
        requestAdColonyVideo(activity);
        requestAdmobVideoAd(activity);
    }

    public boolean isLoadFinished() {
        // True only when both bits are set; it means both networks answered, not that either one
        // filled.
        return (mAdStatus & 0x01) > 0 && (mAdStatus & 0x02) > 0;
    }

    public boolean isLoadSuccess() {
        // An expired AdColony ad triggers a reload of both networks as a side effect; a loaded
        // AdMob ad still counts as success.
        if (mAdColonyAd != null && mAdColonyAd.isExpired()) {
            requestVideoAd(getActivity());
        }
        return admobLoaded() || (mAdColonyAd != null && !mAdColonyAd.isExpired());
    }

    public void showVideoAd() {
        LogUtils.d("adstatus %s adcolony %s  admob %s", mAdStatus, mAdColonyAd, admobLoaded());
        // If nothing is ready yet, mAutoPlay stays set and the ad plays once the pending loads
        // complete through selectToShowAd.
        mAutoPlay = true;
        showAd();
    }

    // 0为两者都失败，
    private void requestNext(Activity activity, int status) {
        if (activity != null && !activity.isFinishing()) {
            LogUtils.d("requestNext video ad %s", status);
            mAdStatus = status;
            if (status != 0x01) {
                requestAdmobVideoAd(activity);
            }
            if (status != 0x02) {
                requestAdColonyVideo(activity);
            }
        }
    }

    private void showAd() {
        // AdMob is tried first, then a non-expired AdColony ad.
        if (mAutoPlay && (admobLoaded() || mAdColonyAd != null)) {
            if (admobLoaded()) {
                mAdmobAd.show();
            } else if (mAdColonyAd != null && !mAdColonyAd.isExpired()) {
                showAdColonyAd();
                LogUtils.d("showAdColonyAd ! ");
            }
            mAutoPlay = false;
        }
    }

    private void selectToShowAd() {
        try {
            boolean loadSuccess = false;
            LogUtils.d("video selectToShowAd status %s  %s", mAdStatus, admobLoaded() || mAdColonyAd != null);
            // Runs after every load callback but acts only once both networks have answered.
            if ((mAdStatus & 0x01) > 0 && (mAdStatus & 0x02) > 0) {
                // Unlike isLoadSuccess, this test does not check AdColony expiry.
                loadSuccess = admobLoaded() || (mAdColonyAd != null);
                fireVideoAdListener(0, loadSuccess);
                showAd();
                if (!loadSuccess) {
                    // When both networks came back empty, both are retried after 30 seconds (30 *
                    // 1000 ms) through requestNext with status 0, which also clears the mask.
                    UIUtils.postInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoAdManager.this.requestNext(getActivity(), 0);
                        }
                    }, 30 * 1000);
                }
            }
        } catch (Exception e) {
            // Exceptions from listeners or ad calls are logged here instead of propagating into
            // the SDK callback.
            LogUtils.e(e, "selectToShowAd error");
        }
    }

    private boolean admobLoaded() {
        return mAdmobAd != null && mAdmobAd.isLoaded();
    }

    private void requestAdmobVideoAd(final Activity activity) {
        if (activity != null) {
            if (mAdmobAd == null) {
                // The AdMob instance and its listener are created once and reused; later calls
                // only start a new load.
                mAdmobAd = MobileAds.getRewardedVideoAdInstance(activity);
                mAdmobAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Set on success and on failure alike, because the bit means the AdMob
                        // attempt has ended.
                        mAdStatus = mAdStatus | 0x01;
                        selectToShowAd();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // After AdMob plays, AdMob is always reloaded; AdColony is reloaded too
                        // (status 0) only when its attempt ended with no ad, otherwise 0x02 keeps
                        // its bit.
                        requestNext(activity, mAdColonyAd == null && (mAdStatus & 0x02) != 0 ? 0 : 0x02);
                        fireVideoAdListener(1, false);
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        // Action 2 is reported to listeners as a click.
                        fireVideoAdListener(2, false);
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        LogUtils.w("onRewardedVideoAdFailedToLoad  failed %s", errorCode);
                        mAdStatus = mAdStatus | 0x01;
                        selectToShowAd();
                    }
                });
            }
            loadRewardedVideoAd();
        }
    }

    private void loadRewardedVideoAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        MainAdManager.setTestDevices(builder);
        AdRequest adRequest = builder.build();
        mAdmobAd.loadAd("YOUR_ADMOB_AD_UNIT_ID", adRequest);

    }

    private void requestAdColonyVideo(final Activity activity) {
        if (activity != null) {
            // configure runs before each AdColony request and builds a new listener that captures
            // this activity for later reloads.
            configure(activity);
            requestAdColony();
        }
    }

    /**
     * Runs on every AdColony request and replaces mAdColonyListener each time.
     */
    private void configure(final Activity activity) {
        AdColony.configure(activity, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        mAdColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                // The filled ad is kept until replaced; its expiry is checked only when it is
                // shown or in isLoadSuccess.
                mAdColonyAd = ad;
                mAdStatus = mAdStatus | 0x02;
                selectToShowAd();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                mAdStatus = mAdStatus | 0x02;
                // Drops any earlier ad so an empty result is not taken for a ready AdColony ad.
                mAdColonyAd = null;
                selectToShowAd();
                LogUtils.w("onRequestNotFilled video filed %s", zone.getZoneID());
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
            }

            @Override
            public void onClosed(final AdColonyInterstitial ad) {
                fireVideoAdListener(1, false);
                // After AdColony plays it is always reloaded; AdMob is reloaded too (status 0)
                // only when it is not loaded and its attempt has ended, otherwise 0x01 keeps its
                // bit.
                requestNext(activity, admobLoaded() || (mAdStatus & 0x01) == 0 ? 0x01 : 0);
            }

            @Override
            public void onExpiring(final AdColonyInterstitial ad) {
            }

            @Override
            public void onLeftApplication(final AdColonyInterstitial ad) {
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                fireVideoAdListener(2, false);
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            }
        };
    }

    private void requestAdColony() {
        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", mAdColonyListener, null);
    }

    private void showAdColonyAd() {
        if (mAdColonyAd != null) {
            mAdColonyAd.show();
        }
    }

    /**
     * Action codes: 0 is load finished with the success flag, 1 is playback finished, 2 is ad
     * clicked; any other value calls nothing.
     */
    private void fireVideoAdListener(final int action, final boolean success) {
        if (Utils.isNotEmpty(mVideoAdListeners)) {
            for (int i = 0; i < mVideoAdListeners.size(); i++) {
                VideoAdListener videoAdListener = mVideoAdListeners.get(i);
                if (action == 0) {
                    videoAdListener.onLoadFinish(success);
                } else if (action == 1) {
                    videoAdListener.onPlayFinish();
                } else if (action == 2) {
                    videoAdListener.onClickAd();
                }
            }
        }
    }

    public static interface AdListener {

        public void onLoadedFinish();

        public void onClickAd();
    }

    /**
     * Load results arrive through onLoadFinish(success) once both networks have answered, playback
     * end through onPlayFinish, and clicks through the inherited onClickAd.
     */
    public static interface VideoAdListener extends AdListener {

        public void onLoadFinish(boolean success);

        public void onPlayFinish();

    }
}
