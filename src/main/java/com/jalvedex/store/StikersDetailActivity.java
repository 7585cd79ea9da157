/*
 * Shows one sticker pack: its images in a four-column grid with a recommended list, an action
 * button whose label depends on download, purchase and no-ad state, and a share button. onCreate
 * resolves the sticker from the intent, then runs initRecycleView, initViewData and the
 * recommendation request in that order, each reading effectResponse. A tap on the action button
 * repeats initViewData's state checks to choose between applying, a share-download dialog and a
 * coins purchase. The dialogs and the payment report back through the listener methods, which
 * update the managers and rerun initViewData so the button reflects the new state.
 */
package com.jalvedex.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.share.ShareFragment;
import com.jalvedex.store.adapter.StickersEffectAdapter;
import com.jalvedex.store.fragment.ShareCoinsFragment;
import com.jalvedex.store.fragment.ShareDownFragment;
import com.jalvedex.store.fragment.StickerShowFragment;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.BannerAdView;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.List;

public class StikersDetailActivity extends StoreBaseActivity implements ShareDownFragment.OnDownEffectListener, ShareCoinsFragment.OnBuyEffectListener, OnResultListener {

    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;

    @BindView(R.id.tv_apply)
    private TextView tvApply;

    /**
     * The sticker this screen shows. It is set once in onCreate and read by every later method.
     */
    private StickerEffect effectResponse;
    private ShareCoinsFragment shareCoinsFragment;
    private StickersEffectAdapter effectAdapter;
    /**
     * Copied from the from_type extra. Only the value 2 changes what Apply does in applyClick.
     */
    private int fromType = 0;
    /**
     * Stays null until a banner is actually added. initViewData checks it so that repeated calls
     * add no second banner.
     */
    private BannerAdView bannerAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stikers_detail);

        long effectId = getIntent().getLongExtra("effect_id", 0);
        // An effect_id of 0, which is also the default when the extra is absent, means the sticker
        // itself was passed as a Serializable under the sticker key, as onRecommendItemClick does.
        // Any other id is looked up in StickerManager.
        if (effectId == 0) {
            effectResponse = (StickerEffect) getIntent().getSerializableExtra("sticker");
        } else {
            effectResponse = StickerManager.getManager().getEffect(effectId);
        }
        fromType = getIntent().getIntExtra("from_type", 0);
        // Everything below reads effectResponse, so one of the two extras has to resolve to a
        // sticker.
        setTitle(effectResponse.category);
        setDefaultLeftImageRes();
        setRightImageRes(R.mipmap.title_share);
        initRecycleView();
        initViewData();
        // The recommendation list is fetched by the fixed catalog name Recommend, whatever this
        // sticker's category is.
        requestResources("Recommend");
        LogEventUtils.logFirebase("sticker_detail");
    }

    @Override
    protected boolean needBackground() {
        return false;
    }

    private void initRecycleView() {
        effectAdapter = new StickersEffectAdapter(this);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take all four spans, so each fills a full row, and every
                // other position takes one span. For example, a header at position 0 returns 4 and
                // an image at position 1 returns 1.
                return !effectAdapter.isHeaderViewType(position) && !effectAdapter.isFooterViewType(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(effectAdapter);
        recyclerView.setLayoutManager(layoutManager);
        effectAdapter.setOnclickListener(new StickersEffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                FragmentManager fm = getSupportFragmentManager();
                StickerShowFragment fragment = new StickerShowFragment();
                Bundle bundle = new Bundle();
                // In this adapter getItem returns a String, which is passed to the preview dialog
                // under the effect key.
                bundle.putString("effect", effectAdapter.getItem(position));
                fragment.setArguments(bundle);
                fragment.show(fm, "");
            }

            @Override
            public void onRecommendItemClick(StickerEffect effect) {
                // Opens another copy of this screen with only the sticker extra. The new screen
                // takes the Serializable branch in onCreate, and its fromType is 0.
                final Intent intent = new Intent(CameraManager.getApplicationContext(), StikersDetailActivity.class);
                intent.putExtra("sticker", effect);
                startActivity(intent);
            }
        });
        // The adapter receives the sticker after the listener is set. The recommended list arrives
        // later from requestResources.
        effectAdapter.setResponse(effectResponse);
    }

    private void initViewData() {
        setTitle(effectResponse.category);
        // applyClick reads the same four flags again, so the label shown here and the action taken
        // on tap come from one state.
        final boolean isDown = StickerManager.getManager().isDownloaded(effectResponse.effectId);
        final boolean isUse = StickerManager.getManager().isUseEffect(effectResponse.effectId);
        boolean isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
        boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedSticker(effectResponse.effectId);
        int visible = effectResponse.visible;
        float price = effectResponse.price;
        // A downloaded sticker gets a filled primary-color button with white text. Every other
        // state uses a white button with a primary-color border and darker text.
        if (isDown) {
            tvApply.setText(getResources().getString(R.string.apply));
            UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorPrimary), 5f);
            tvApply.setTextColor(getResources().getColor(R.color.colorBackgroundWhite));
        } else {
            // The checks run in priority order: purchased or in use shows download, then the no-ad
            // subscription shows free, and only after that does the price decide.
            if (isPurchased || isUse) {
                tvApply.setText(getResources().getString(R.string.download)); //下载
                UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite),getResources().getColor(R.color.colorPrimary), 5f);
                tvApply.setTextColor(getResources().getColor(R.color.colorText6C));
            }else if(isBuyAdsConfig) { //如果订阅了无广告功能,就不影响
                tvApply.setText(getResources().getString(R.string.free));
                UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite),getResources().getColor(R.color.colorPrimary), 5f);
                tvApply.setTextColor(getResources().getColor(R.color.colorText6C));
            }else if(isPurchased) {
                tvApply.setText(getResources().getString(R.string.download)); //下载
                UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite),getResources().getColor(R.color.colorPrimary), 5f);
                tvApply.setTextColor(getResources().getColor(R.color.colorText6C));
            } else {
                UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite),getResources().getColor(R.color.colorPrimary), 5f);
                tvApply.setTextColor(getResources().getColor(R.color.colorText6C));
                // Only visible == 1 together with a nonzero price asks for payment. For example,
                // visible 1 with price 0, or visible 0 with any price, shows free.
                if (visible == 1 && price != 0) {
                    tvApply.setText(getResources().getString(R.string.get_now));
                } else {
                    tvApply.setText(getResources().getString(R.string.free));
                }
            }
        }
        // 横幅广告只添加一次
        if(bannerAdView == null && CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_STORE_BANNER)) {
            bannerAdView = MainAdManager.getBannerAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_STORE_BANNER);
            if(bannerAdView != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(50));
                ((LinearLayout) (tvApply.getParent())).addView(bannerAdView, 0, layoutParams);
            }
        }
    }

    @OnClick(R.id.tv_apply)
    private void applyClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        long effectId = effectResponse.effectId;
        final boolean isDown = StickerManager.getManager().isDownloaded(effectId);
        final boolean isUse = StickerManager.getManager().isUseEffect(effectId);
        boolean isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
        boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedSticker(effectId);
        int visible = effectResponse.visible;
        float price = effectResponse.price;
        // A downloaded sticker is applied. Type 2 hands it to jumpToSpecificEffect with 1 and
        // closes this screen; any other type opens the camera.
        if (isDown) { //已经下载了
            if(fromType == 2) {
                JumpUtils.jumpToSpecificEffect(StikersDetailActivity.this, 1, effectId);
                finish();
            } else {
                JumpUtils.jumpToCameraActivity(this, "sticker", effectId);
            }
        } else { //没有下载
            // A purchased or in-use sticker, or a user with the no-ad subscription, downloads
            // through the share dialog without paying.
            if (isPurchased || isBuyAdsConfig || isUse) {
                goToShareDown(fm);
                if(isPurchased || isUse) {
                    // Only purchased or in-use downloads are logged here, with type 2 when
                    // purchased and 1 otherwise. A download allowed only by the no-ad subscription
                    // is not logged.
                    LogEventUtils.logFirsebaseWithParam("download_paid_sticker", "type", (isPurchased ? "2" : "1"));
                }
            } else {
                // This is the same paid test as in initViewData: visible 1 with a nonzero price
                // opens the coins dialog, and anything else downloads free.
                if (visible == 1 && price != 0) {
                    shareCoinsFragment = JumpUtils.jumpToShareCoinsFragment(getSupportFragmentManager(), effectResponse, 2);
                    shareCoinsFragment.setBuyEffectListener(StikersDetailActivity.this);
                    // This activity is also the ad-view listener, so a successful result from that
                    // path arrives in onFinish.
                    shareCoinsFragment.setAdViewClickListener(StikersDetailActivity.this);
                } else {
                    goToShareDown(fm); //分享下载
                    LogEventUtils.logEvent("download_free_sticker");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goToShareDown(FragmentManager fm) {
        ShareDownFragment fragment = new ShareDownFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", "sticker");
        // The dialog gets effectResponse itself as a Serializable and reports back through
        // onDownResultListener.
        bundle.putSerializable("down", effectResponse);
        fragment.setOnDownListener(StikersDetailActivity.this);
        fragment.setArguments(bundle);
        fragment.show(fm, "");
    }

    @Override
    protected void onRightButtonClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("share_title", this.getResources().getString(R.string.share_sticker_title));
        bundle.putInt("share_type", 1);
        // The shared link is the sticker's preview value.
        bundle.putString("share_url", effectResponse.preview);
        fragment.setArguments(bundle);
        fragment.show(fm, "");
    }

    // 请求推荐效果数据
    private void requestResources(String catelog) {
        URLRequest request = new URLRequest(ApiUrl.requestAllResources());
        request.addPostParam("key", "sticker");
        request.addPostParam("catelog", catelog);
        request.addPostParam("category", "");
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                String jsonStr = request.getString();
                final List<StickerEffect> effectList = StickerEffect.parseJsonArray(jsonStr);
                // An empty result leaves the recommended list unchanged, and a failed request
                // changes nothing.
                if(!Utils.isEmpty(effectList)) {
                    UIUtils.runInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            effectAdapter.setRecommendList(effectList);
                        }
                    });
                }
            }

            @Override
            public void requestFailed(URLRequest request, int statusCode) {

            }
        }).start();
    }

    @Override
    public void onBuyResultListener(final BaseEffect effect) {
        // Any earlier payment object is destroyed before the field gets a new one.
        if (papayaPay != null) {
            papayaPay.onDestroy();
        }
        papayaPay = new PapayaPay(this, PayGoods.STICKER_ID, new OnResultListener() {
            @Override
            public void onFinish(boolean succ, Object... args) {
                // Only a successful result with arguments marks the sticker as purchased.
                // initViewData then relabels the button to download.
                if (succ && args != null) {
                    EffectActiveDownloadManager.getManager().addPurchasedSticker(effect.effectId);
                    initViewData();
                }
            }
        });
    }

    @Override
    public void onDownResultListener(final BaseEffect stickerEffect) {
        // The screen's own sticker is registered rather than the callback argument. initViewData
        // then switches the button to apply.
        StickerManager.getManager().addEffect(effectResponse);
        initViewData();
    }

    @Override
    public void onFinish(boolean succ, Object... args) {
        if (succ) {
            initViewData();
        }
    }

}
