/*
 * Shows one filter effect as a header over a vertical list of "Recommend" filters, with an action
 * button whose label and behaviour depend on the effect's download, purchase, in-use and no-ad
 * state. initViewData sets the label and applyClick acts on the same checks, in the same priority
 * order, so a tap does what the label says. Download, purchase and ad callbacks change that state
 * and then call initViewData again to redraw the button. Share in the title bar passes the
 * effect's preview to a ShareFragment.
 */
package com.jalvedex.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.share.ShareFragment;
import com.jalvedex.store.adapter.FilterDetailAdapter;
import com.jalvedex.store.fragment.ShareCoinsFragment;
import com.jalvedex.store.fragment.ShareDownFragment;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.BannerAdView;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.List;

public class FiltersDetailActivity extends StoreBaseActivity implements ShareDownFragment.OnDownEffectListener, ShareCoinsFragment.OnBuyEffectListener, OnResultListener {

    /**
     * Every later step dereferences this field, so one of the two intent extras read in onCreate
     * must resolve to an effect.
     */
    private FilterEffect filterEffect;

    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;

    private FilterDetailAdapter filterDetailAdapter;
    @BindView(R.id.tv_apply)
    private TextView tvApply;
    private ShareCoinsFragment shareCoinsFragment;
    private BannerAdView bannerAdView;

    /**
     * Same meaning as in the catalog screen: 2 sends Apply to jumpToSpecificEffect and then
     * finishes this screen.
     */
    private int fromType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters_detail);
        long effectId = getIntent().getLongExtra("effect_id", 0);
        // An "effect_id" of 0 is treated as absent, and the effect is then read from the
        // serialized "filter" extra. Any other id is looked up in FilterManager.
        if (effectId == 0) {
            filterEffect = (FilterEffect) getIntent().getSerializableExtra("filter");
        } else {
            filterEffect = FilterManager.getManager().getEffect(effectId);
        }
        fromType = getIntent().getIntExtra("from_type", 0);
        setTitle(filterEffect.category);
        setDefaultLeftImageRes();
        setRightImageRes(R.mipmap.title_share);
        // Button state and the optional banner are set before the list is built. The list only
        // needs filterEffect for its header.
        initViewData();
        initRecycleView();
        // Requests the fixed "Recommend" catalog to fill the rows under the header.
        requestResources("Recommend");
        LogEventUtils.logFirebase("filter_detail");
    }

    private void initRecycleView() {
        filterDetailAdapter = new FilterDetailAdapter(this);
        // The header takes adapter position 0, which is why item clicks below subtract one:
        // tapping position 1 opens list item 0.
        filterDetailAdapter.setHeaderData(filterEffect);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(filterDetailAdapter);
        recyclerView.setLayoutManager(layoutManager);
        filterDetailAdapter.setOnClickListener(new FilterDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens another detail screen on top of this one and passes fromType through
                // unchanged.
                JumpUtils.jumpToFilterDetail(FiltersDetailActivity.this, filterDetailAdapter.getItem(position - 1), fromType);
            }
        });
    }

    /**
     * Label priority runs: downloaded shows Apply with a filled primary background; purchased or
     * in use shows Download; the no-ad setting shows Free. Otherwise visible == 1 with a non-zero
     * price shows Get now, and anything else shows Free. For example, a visible effect priced 0.99
     * that is not downloaded or purchased shows Get now, and the same effect at price 0 shows
     * Free.
     */
    private void initViewData() {
        int visible = filterEffect.visible;
        float price = filterEffect.price;
        boolean isDown = FilterManager.getManager().isDownloaded(filterEffect.effectId);
        boolean isUse = FilterManager.getManager().isUseEffect(filterEffect.effectId);
        boolean isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
        boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedFilter(filterEffect.effectId);
        if (isDown) {
            tvApply.setText(getResources().getString(R.string.apply));
            UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorPrimary), 5);
            tvApply.setTextColor(getResources().getColor(R.color.colorBackgroundWhite));
        } else if (isPurchased || isUse) {
            tvApply.setText(getResources().getString(R.string.download));
            UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite), getResources().getColor(R.color.colorPrimary), 5);
            tvApply.setTextColor(getResources().getColor(R.color.colorText6C));

        } else if (isBuyAdsConfig) {
            tvApply.setText(getResources().getString(R.string.free));
            UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite), getResources().getColor(R.color.colorPrimary), 5);
            tvApply.setTextColor(getResources().getColor(R.color.colorText6C));

        } else if (isPurchased) {
            tvApply.setText(getResources().getString(R.string.download));
            UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite), getResources().getColor(R.color.colorPrimary), 5);
            tvApply.setTextColor(getResources().getColor(R.color.colorText6C));

        } else {
            UIUtils.setBackgroundRoundCornerColor(tvApply, getResources().getColor(R.color.colorBackgroundWhite), getResources().getColor(R.color.colorPrimary), 5);
            tvApply.setTextColor(getResources().getColor(R.color.colorText6C));
            if (visible == 1 && price != 0) {
                tvApply.setText(getResources().getString(R.string.get_now));
            } else {
                tvApply.setText(getResources().getString(R.string.free));
            }
        }
        // The banner is placed only when the store-banner ad setting is enabled and an ad view is
        // available.
        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_STORE_BANNER)) {
            bannerAdView = MainAdManager.getBannerAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_STORE_BANNER);
            if (bannerAdView != null) {
                // The banner is inserted at index 0 of the button's parent LinearLayout, full
                // width and 50 units tall via UIUtils.rp, so it sits above the button.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(50));
                ((LinearLayout)tvApply.getParent()).addView(bannerAdView, 0, layoutParams);
            }
        }

    }

    @OnClick(R.id.tv_apply)
    private void applyClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        long effectId = filterEffect.effectId;
        boolean isDown = FilterManager.getManager().isDownloaded(effectId);
        boolean isUse = FilterManager.getManager().isUseEffect(effectId);
        int visible = filterEffect.visible;
        float price = filterEffect.price;
        boolean isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
        boolean isPurchased = EffectActiveDownloadManager.getManager().isPurchasedFilter(effectId);
        if (isDown) {
            // A downloaded effect is applied. fromType 2 jumps to the specific effect with type 2
            // and closes this screen; otherwise the camera opens with the "filter" key.
            if (fromType == 2) {
                JumpUtils.jumpToSpecificEffect(this, 2, effectId);
                finish();
            } else {
                JumpUtils.jumpToCameraActivity(this, "filter", effectId);
            }
        } else if (isPurchased || isBuyAdsConfig || isUse) {
            goToShareDown(fm);
            // Only paid-style downloads are logged: type "2" when purchased, "1" when only in use.
            // A download unlocked only by the no-ad setting is not logged here.
            if (isPurchased ||isUse) {
                LogEventUtils.logFirsebaseWithParam("download_paid_filter","type",isPurchased ? "2" : "1");
            }
        } else {
            // Same price test as the label: visible == 1 with a non-zero price opens the coin
            // dialog, and everything else downloads for free.
            if (visible == 1 && price != 0) {

                shareCoinsFragment = JumpUtils.jumpToShareCoinsFragment(getSupportFragmentManager(), filterEffect, 1);
                shareCoinsFragment.setBuyEffectListener(this);
                shareCoinsFragment.setAdViewClickListener(this);
            } else {

                goToShareDown(fm);
                LogEventUtils.logEvent("download_free_filter");
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog receives "from" = "filter" and the current effect under "down", with this
     * activity as its listener, so completion reaches onDownResultListener.
     */
    private void goToShareDown(FragmentManager fm) {
        ShareDownFragment fragment = new ShareDownFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", "filter");
        bundle.putSerializable("down",filterEffect);
        fragment.setArguments(bundle);
        fragment.setOnDownListener(this);
        fragment.show(fm, "");

    }

    @Override
    protected void onRightButtonClick(View view) {
        FragmentManager fm = getSupportFragmentManager();
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("share_title", getResources().getString(R.string.share_filter_title));
        bundle.putInt("share_type",1);
        bundle.putString("share_url", filterEffect.preview);
        fragment.setArguments(bundle);
        fragment.show(fm, "");
    }


    /**
     * Same request as the catalog screen, but for the fixed catalog passed in. An empty result
     * leaves only the header, and failures are ignored.
     */
    private void requestResources(String catelog) {
        URLRequest request = new URLRequest(ApiUrl.requestAllResources());
        request.addPostParam("key", "filter");
        request.addPostParam("catelog", catelog);
        request.addPostParam("category", "");
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                String jsonStr = request.getString();
                final List<FilterEffect> effectList = FilterEffect.parseJsonArray(jsonStr);
                if (!Utils.isEmpty(effectList)) {
                    UIUtils.runInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            filterDetailAdapter.setDataList(effectList);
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
        // The inherited papayaPay session is destroyed before a new one is created, so only one is
        // active at a time.
        if (papayaPay != null) {
            papayaPay.onDestroy();
        }
        papayaPay = new PapayaPay(this, PayGoods.FILTER_ID, new OnResultListener() {
            @Override
            public void onFinish(boolean succ, Object... args) {
                if (succ && args != null) {
                    // Records the id of this screen's effect, not the effect argument, and then
                    // redraws the button so it changes to Download.
                    EffectActiveDownloadManager.getManager().addPurchasedFilter(filterEffect.effectId);
                    initViewData();
                }
            }
        });
    }

    @Override
    public void onDownResultListener(BaseEffect filterEffect) {
        // The parameter shadows the field, so this. is needed to store the screen's own effect.
        // initViewData then switches the label to Apply.
        FilterManager.getManager().addEffect(this.filterEffect);
        initViewData();
    }

    @Override
    public void onFinish(boolean succ, Object... args) {
        // Reached from the coin dialog's ad-click listener; on success the button is recomputed
        // from the current state.
        if (succ) {
            initViewData();
        }
    }
}
