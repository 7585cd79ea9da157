/*
 * Shows one sticker effect's preview image in a dialog sized from the screen dimensions. When the
 * ad setting for the effect-details banner allows it, a banner ad is added beneath the image.
 */
package com.jalvedex.store.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseDialogFragment;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.model.AdSetting;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.BannerAdView;
import com.jalvedex.web.NetworkImageView;

public class StickerShowFragment extends BaseDialogFragment {

    @BindView(R.id.net_img_icon)
    private NetworkImageView netImgView;
    private BannerAdView bannerAdView;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The dialog window exists only once super.onStart has run, so the size is set here.
            // With WIDTH 1080 and HEIGHT 1920, the casts truncate 1018.87 to 1018 and 1371.43 to
            // 1371.
            getDialog().getWindow().setLayout((int) (SysUtils.WIDTH / 1.06), (int) (SysUtils.HEIGHT / 1.4));
        }
    }

    @Override
    protected boolean setDisplayMetrics() {
        return false;
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_sticker_show;
    }

    @Override
    protected void initView(View view) {
        initViewData();
    }


    public void initViewData() {
        // The arguments bundle must be set and must carry the image URL under "effect"; without
        // arguments this line throws.
        String url = getArguments().getString("effect");
        netImgView.setImageUrl(url);
        netImgView.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);//图片处理模式
        netImgView.setScaleType(ImageView.ScaleType.FIT_START);

        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_EFFECT_DETAILS_BANNER)) {
            bannerAdView = MainAdManager.getBannerAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_EFFECT_DETAILS_BANNER);
            // The ad manager can return null, in which case the dialog shows only the image.
            if (bannerAdView != null) {
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.rp(50));
                // The ad goes below the image inside the image's parent, which must be a
                // RelativeLayout for the cast on the next line to succeed.
                adParams.addRule(RelativeLayout.BELOW, netImgView.getId());
                ((RelativeLayout) netImgView.getParent()).addView(bannerAdView, adParams);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
