/*
 * Shows a just-saved photo from the "image_path" extra, with three round buttons to continue
 * editing, take a new photo, or share, plus a right title button that goes home. The "is_camera"
 * extra picks the analytics event names and where "continue" leads. An ad view is appended below
 * the photo only when the photo-take placement is enabled and an ad is available. Both navigation
 * buttons finish this screen after starting the next one.
 */
package com.jalvedex.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.model.AdSetting;
import com.jalvedex.share.ShareFragment;
import com.jalvedex.share.ShareUtils;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainAdView;

public class PhotoSaveActivity extends BaseActivity {
    @BindView(R.id.img_path)
    private ImageView imgView;
    @BindView(R.id.img_continue)
    private ImageView imgContinueView;
    @BindView(R.id.img_take_photo)
    private ImageView imgTakePhoto;
    @BindView(R.id.img_share_photo)
    private ImageView imgSharePhoto;
    private MainAdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_save);
        setDefaultLeftImageRes();
        setRightImageRes(R.mipmap.save_photo_main);
        initViewData();
        boolean isCamera = getIntent().getBooleanExtra("is_camera", false);
        LogEventUtils.logEvent(isCamera ? "saved_carema" : "saved_edit");
    }

    private void initViewData() {
        String imgPath = getIntent().getStringExtra("image_path");
        // The preview is decoded to fit a square the width of the screen on each side.
        imgView.setImageBitmap(UIUtils.getBitmapFromInputStream(imgPath, SysUtils.WIDTH, SysUtils.WIDTH));
        UIUtils.setBackgroundRoundCornerColor(imgContinueView, getResources().getColor(R.color.save_photo_beautify), UIUtils.rp(40));
        UIUtils.setTouchEffect(imgContinueView);
        UIUtils.setBackgroundRoundCornerColor(imgTakePhoto, getResources().getColor(R.color.save_take_photo), UIUtils.rp(40));
        UIUtils.setTouchEffect(imgTakePhoto);
        UIUtils.setBackgroundRoundCornerColor(imgSharePhoto, getResources().getColor(R.color.save_share_photo), UIUtils.rp(40));
        UIUtils.setTouchEffect(imgSharePhoto);
        // The ad is added only when the placement setting allows it and MainAdManager returns a
        // view; otherwise mAdView stays null.
        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE)) {
            mAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE);
            if (mAdView != null) {
                AdSetting adSetting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_TAKE);
                // The setting's delay is in seconds and is converted to milliseconds. When no
                // setting exists it defaults to 8, which gives 8000 ms.
                int duration = (adSetting != null ? adSetting.getDelayTime() : 8) * 1000;
                mAdView.autoRefreshAd(duration);
                // The ad fills its slot below the existing children of the image's parent, which
                // is cast to LinearLayout. It has a 20 rp top gap and is centred horizontally.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                llp.topMargin = UIUtils.rp(20);
                llp.gravity = Gravity.CENTER_HORIZONTAL;
                ((LinearLayout) imgView.getParent()).addView(mAdView, llp);
            }
        } else {
            mAdView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to ShareUtils, which handles results for shares
        // started from the share dialog.
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.img_continue)
    private void photoContinueClick(final View view) {
        boolean isCamera = getIntent().getBooleanExtra("is_camera", false);
        // A camera photo goes straight to the editor with the same path. Any other photo returns
        // to the picker, because it came from editing.
        if (isCamera) {
            JumpUtils.jumpToPhotoEditor(PhotoSaveActivity.this, getIntent().getStringExtra("image_path"));
        } else {
            JumpUtils.jumpToPhotoPicker(PhotoSaveActivity.this, null);
        }
        LogEventUtils.logFirebase(isCamera ? "saved_camera_to_edit" : "saved_edit_to_edit");
        PhotoSaveActivity.this.finish();
    }

    @OnClick(R.id.img_take_photo)
    private void takePhotoClick(final View view) {
        JumpUtils.jumpToCameraActivity(PhotoSaveActivity.this, null);
        boolean isCamera = getIntent().getBooleanExtra("is_camera", false);
        LogEventUtils.logFirebase(isCamera ? "saved_camera_to_camera" : "saved_edit_to_camera");
        PhotoSaveActivity.this.finish();
    }

    @OnClick(R.id.img_share_photo)
    private void sharePhotoClick(final View view) {
        FragmentManager fm = getSupportFragmentManager();
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        String title = getString(R.string.photo_save_share_title);
        bundle.putCharSequence("share_title", title);
        // Share type 2 and the saved image path are the only arguments the share dialog receives,
        // apart from the title.
        bundle.putInt("share_type", 2);
        bundle.putString("share_image_path", getIntent().getStringExtra("image_path"));
        shareFragment.setArguments(bundle);
        shareFragment.show(fm, "");
    }

    @Override
    protected void onRightButtonClick(View view) {
        // Goes home without finishing this screen, unlike the other two navigation buttons.
        JumpUtils.jumpToHome(PhotoSaveActivity.this, null);
    }
}
