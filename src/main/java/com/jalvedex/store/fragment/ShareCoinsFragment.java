/*
 * Shows a paid effect's name and logo with four actions, and each action closes this dialog. Share
 * opens ShareResouceFragment; a successful share marks the effect as shared and adds a use in the
 * filter or sticker managers, then reports. Ad opens the ad dialog with the same listener. Buy
 * hands the effect to the host's listener. VIP starts a remove-ads purchase on the host
 * StoreBaseActivity, replacing the purchase held there.
 */
package com.jalvedex.store.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseDialogFragment;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.share.ShareUtils;
import com.jalvedex.store.StoreBaseActivity;
import com.jalvedex.store.model.ShareEffectModel;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.NetworkImageView;

/**
 * The popup for a paid effect: share it or watch an ad for one free use, buy it, or go VIP (no
 * ads, and every effect free). Arguments: "from_type" (1 filter, 2 sticker) and "effect".
 * Buying is left to the host through OnBuyEffectListener; a free use or VIP is reported through
 * the ad-view listener as onFinish(true).
 */
public class ShareCoinsFragment extends BaseDialogFragment {

    public interface OnBuyEffectListener {
        void onBuyResultListener(BaseEffect effect);
    }

    @BindView(R.id.tv_coins_title)
    private TextView tvCoinsTitle;
    @BindView(R.id.img_coins_effect)
    private NetworkImageView imgCoinsEffect;
    @BindView(R.id.tv_coins_share)
    private TextView tvCoinsShare;
    @BindView(R.id.tv_coins_ad)
    private TextView tvCoinsAd;
    @BindView(R.id.tv_coins_buy)
    private TextView tvCoinsBuy;
    @BindView(R.id.tv_coins_vip)
    private TextView tvCoinsVip;

    private int fromType;
    private BaseEffect effect;
    private OnBuyEffectListener buyEffectListener;
    private OnResultListener adViewClickListener;

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is as wide as the screen width divided by 1.1, for example (int) (1080 / 1.1)
        // = 981 px, and as tall as its content.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout((int) (SysUtils.WIDTH / 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected boolean setDisplayMetrics() {
        return false;
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_share_coins;
    }

    @Override
    protected void initView(View contentView) {
        // Both arguments are read without checks. Any from_type other than 1 counts as a sticker,
        // both here and in the share callback.
        fromType = getArguments().getInt("from_type");
        effect = (BaseEffect) getArguments().getSerializable("effect");
        tvCoinsTitle.setText(effect.category);
        imgCoinsEffect.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgCoinsEffect.setImageUrl(effect.logo);
        // The price on the buy button comes from the filter or sticker goods.
        PayGoods goods = fromType == 1 ? PayGoods.FILTER_ID : PayGoods.STICKER_ID;
        tvCoinsBuy.setText(getString(R.string.share_coins_buy, String.valueOf(goods.getGoodsPrice())));
        int primary = getResources().getColor(R.color.colorPrimary);
        UIUtils.setBackgroundRoundCornerColor(tvCoinsShare, primary, UIUtils.rp(5));
        UIUtils.setBackgroundRoundCornerColor(tvCoinsAd, primary, UIUtils.rp(5));
        UIUtils.setBackgroundRoundCornerColor(tvCoinsBuy, primary, UIUtils.rp(5));
        UIUtils.setBackgroundRoundCornerColor(tvCoinsVip, getResources().getColor(R.color.share_coins), UIUtils.rp(5));
    }

    public void setBuyEffectListener(OnBuyEffectListener listener) {
        this.buyEffectListener = listener;
    }

    public void setAdViewClickListener(OnResultListener listener) {
        this.adViewClickListener = listener;
    }

    /**
     * A finished share grants one use of the effect, as a clicked ad does.
     */
    @OnClick(R.id.tv_coins_share)
    private void shareClick(View view) {
        ShareEffectModel model = new ShareEffectModel();
        model.url = effect.preview;
        model.name = effect.category;
        ShareResouceFragment fragment = new ShareResouceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        // Copied into final locals for the callback, which may run after this dialog is dismissed.
        // Later changes to the fields do not reach it.
        final BaseEffect sharedEffect = effect;
        final int type = fromType;
        final OnResultListener listener = adViewClickListener;
        fragment.setShareListener(new ShareUtils.OnShareFinishListener() {
            @Override
            public void onSuccess() {
                UIUtils.runInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        // The effect is recorded both as shared and as used, in the filter
                        // managers or the sticker managers depending on type.
                        if (type == 1) {
                            EffectActiveDownloadManager.getManager().addSharedFilter(sharedEffect.effectId);
                            FilterManager.getManager().addUseEffect(sharedEffect.effectId);
                        } else {
                            EffectActiveDownloadManager.getManager().addSharedSticker(sharedEffect.effectId);
                            StickerManager.getManager().addUseEffect(sharedEffect.effectId);
                        }
                        // Reports through the same result listener that the ad and VIP paths use.
                        if (listener != null) {
                            listener.onFinish(true);
                        }
                    }
                });
            }

            // A cancelled or failed share grants nothing and reports nothing.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }
        });
        // The FragmentManager is taken before dismissing, and the share dialog is shown on it.
        // dismissAllowingStateLoss does not throw if the activity's state was already saved.
        FragmentManager fm = getFragmentManager();
        dismissAllowingStateLoss();
        fragment.show(fm, "");
    }

    @OnClick(R.id.tv_coins_ad)
    private void adClick(View view) {
        FragmentManager fm = getFragmentManager();
        dismissAllowingStateLoss();
        // The ad dialog gets this dialog's result listener, so a watched ad reports to the same
        // place.
        JumpUtils.jumpToAdFragment(fm, effect, fromType).setAdViewClickListener(adViewClickListener);
    }

    @OnClick(R.id.tv_coins_buy)
    private void buyClick(View view) {
        // Nothing is bought here. With no listener set, the click only closes the dialog.
        if (buyEffectListener != null) {
            buyEffectListener.onBuyResultListener(effect);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Buys the remove-ads goods through the host's single PapayaPay, as the ad dialog does.
     */
    @OnClick(R.id.tv_coins_vip)
    private void vipClick(View view) {
        Activity activity = getActivity();
        if (activity instanceof StoreBaseActivity) {
            final StoreBaseActivity storeActivity = (StoreBaseActivity) activity;
            final OnResultListener listener = adViewClickListener;
            // Only one purchase is kept: the previous one is shut down before it is replaced, and
            // the host also hands it activity results.
            if (storeActivity.papayaPay != null) {
                storeActivity.papayaPay.onDestroy();
            }
            storeActivity.papayaPay = new PapayaPay(storeActivity, PayGoods.ADS_ID, new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... args) {
                    // A success with null args counts as nothing. Otherwise the no-ad flag is set,
                    // a toast is shown, and success is reported.
                    if (succ && args != null) {
                        VIPAdManager.getVipAdManager().setNoAd(true, false);
                        UIUtils.showToast(storeActivity, storeActivity.getString(R.string.pay_hint));
                        if (listener != null) {
                            listener.onFinish(true);
                        }
                    }
                }
            });
        }
        // On a host that is not a StoreBaseActivity, the click only closes the dialog.
        dismissAllowingStateLoss();
    }
}
