/*
 * Shows a photo, sends it to separate effect editors, then saves the edited result. The three
 * bottom items open whitening, sticker or filter editing on the latest edited image, or on the
 * original if none exists. An in-app broadcast returns the new edited path along with the applied
 * filter, stickers and whitening, and refreshViews shows it. Saving goes through an ad-loading
 * fragment, then copies the edited file to a new local photo path, records effect usage and
 * closes. The edited file is deleted in onDestroy.
 */
package com.jalvedex.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvedex.R;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.broadcast.BroadCastUtils;
import com.jalvedex.dialog.AdLoadFragment;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.EffectLogManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.PhotoEditorBottomItem;
import com.jalvedex.web.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo editor
 */
public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds two entries per bottom item: item i uses entries i*2+1 and i*2, so item 0 uses 1 and
     * 0, and item 2 uses 5 and 4.
     */
    private static final int[] BOTTOM_IMAGE_IDS = {
            R.mipmap.female_normal,
            R.mipmap.female_normal,
            R.mipmap.face_normal,
            R.mipmap.face_normal,
            R.mipmap.select_color_normal,
            R.mipmap.select_color_normal
    };

    private NetworkImageView mImageView;
    private RelativeLayout mBottomLayout;
    private ImageView mOriginImageView;

    private String mImagePath;
    /**
     * Latest edited image from the broadcast. It stays empty until an effect editor reports back,
     * and while empty, saving and the original-image toggle are unavailable.
     */
    private String mEffectedPath;
    private AdLoadFragment adLoadFragment;
    /**
     * Zero means no filter. Only positive ids from a broadcast replace it, so a later broadcast
     * without a filter keeps the earlier id.
     */
    private long mAppliedFilterId = 0;
    /**
     * Collects sticker ids across every broadcast and is never cleared, so the same id can appear
     * more than once.
     */
    private List<Long> mAppliedStickerIds = new ArrayList<Long>(4);
    private boolean mWhite = false;

    private BroadcastReceiver mEffectedPathChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                mEffectedPath = data.getStringExtra("image_path");
                long appliedFilter = data.getLongExtra("applied_filter", 0);
                if (appliedFilter > 0) {
                    mAppliedFilterId = appliedFilter;
                }
                // The extra is read as an ArrayList of Long; a missing extra gives null, which
                // goes to Utils.isNotEmpty.
                ArrayList<Long> appliedStickerIds = (ArrayList)data.getSerializableExtra("applied_sticker");
                if (Utils.isNotEmpty(appliedStickerIds)) {
                    mAppliedStickerIds.addAll(appliedStickerIds);
                }
                // Unlike the filter id, each broadcast overwrites this flag, and it defaults to
                // false when absent.
                mWhite = data.getBooleanExtra("white", false);
                refreshViews();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        setDefaultLeftImageRes();
        setRightTitle(getString(R.string.save));
        // The starting image, kept unchanged and shown whenever no edited path exists.
        mImagePath = getIntent().getStringExtra("image_path");
        initViews();
        // Before any broadcast arrives, this shows the original image and leaves the toggle button
        // as laid out.
        refreshViews();

        // In-app only: no other app can send this action here.
        IntentFilter intentFilter = new IntentFilter(BroadCastUtils.ACTION_EFFECTED_IMAGE_PATH);
        // The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mEffectedPathChangeReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogEventUtils.logFirebase("quit_edit");
    }

    @Override
    protected void onRightButtonClick(View rightTitle) {
        // Saving requires an edited image; the unedited original is never copied.
        if (Utils.isEmpty(mEffectedPath)) {
            UIUtils.showToast(getApplicationContext(), getString(R.string.download_not_effect));
        }
        else {
            // The save runs in the fragment's result callback, which ignores succ, so it goes
            // ahead however the fragment finishes.
            adLoadFragment = JumpUtils.jumpToAdLoadFragment(getSupportFragmentManager());
            adLoadFragment.setAutoCountDown(true);
            adLoadFragment.setOnResultListener(new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... args) {
                    String newFile = LocalPhotoManager.getLocalPhotoPath(false);
                    // A failed copy keeps the editor open with the edited photo.
                    if (newFile == null || !IOUtils.copyFile(mEffectedPath, newFile)) {
                        UIUtils.showToast(getApplicationContext(), getString(R.string.save_pic_failed));
                        return;
                    }
                    // On a successful copy, the steps run in this order: announce the saved photo,
                    // remember it as the last save, open the save screen, log effect usage, then
                    // close this activity.
                    UIUtils.sendPhotoSavedBroadcast(getApplicationContext(), newFile);
                    SharedPreferencesUtils.saveString("last_saved_pic", newFile);
                    JumpUtils.jumpToPhotoSave(PhotoEditorActivity.this, newFile);

                    if (mAppliedFilterId > 0) {
                        EffectLogManager.addDownloadEffectCount(1, mAppliedFilterId, false);
                        LogEventUtils.logFirebase("edit_saved_filter");
                    }
                    if (mAppliedStickerIds.size() > 0) {
                        EffectLogManager.addStickerEffectCounts(mAppliedStickerIds);
                        LogEventUtils.logFirebase("edit_saved_sticker");
                    }
                    if (mWhite) {
                        LogEventUtils.logFirebase("edit_saved_whitening");
                    }
                    PhotoEditorActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof PhotoEditorBottomItem) {
            // The tag set in initViews is the item's index: 0, 1 or 2.
            int tag = (int)v.getTag();
            // When offline, sticker editing is blocked if no sticker effects are loaded, and
            // filter editing is blocked if at most one filter effect exists.
            if (tag == 1 && NetWorkManager.isOffLine() && Utils.isEmpty(StickerManager.getManager().getAllEffects())) {
                NetWorkManager.showNetworkErrorDialog(this);
            }
            else if (tag == 2 && NetWorkManager.isOffLine() && FilterManager.getManager().getAllEffects().size() <= 1) {
                NetWorkManager.showNetworkErrorDialog(this);
            }
            else {
                // Passing the latest edited image lets each effect build on the previous ones.
                JumpUtils.jumpToEffectEditor(this, tag, Utils.isNotEmpty(mEffectedPath) ? mEffectedPath : mImagePath, 1);
                // Tag 0 logs whitening, tag 1 logs sticker, and any other tag logs filter.
                String key = tag == 0 ? "edit_whitening_button" : tag == 1 ? "edit_sticker_button" : "edit_filter_button";
                LogEventUtils.logFirebase(key);
            }
        }
        else if (v == mOriginImageView) {
            viewOriginImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The edited file is removed whether or not it was saved; a saved copy lives at its own
        // path.
        if (Utils.isNotEmpty(mEffectedPath)) {
            IOUtils.deleteFile(new File(mEffectedPath));
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mEffectedPathChangeReceiver);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initViews() {
        mImageView = findViewById(R.id.photo_editor_image_view);
        mBottomLayout = findViewById(R.id.photo_editor_bottom_layout);
        mOriginImageView = findViewById(R.id.photo_editor_view_origin_image);
        UIUtils.setBackgroundRoundCornerColor(mOriginImageView, Color.WHITE, UIUtils.rp(25));
        mOriginImageView.setOnClickListener(this);

        // Three equal-width items; a width of 1080 gives 360 each, and integer division drops any
        // remainder.
        int itemWidth = SysUtils.WIDTH / 3;
        for (int i = 0; i < 3; i++) {
            PhotoEditorBottomItem item = new PhotoEditorBottomItem(getApplicationContext());
            item.setBackgroundColors(getResources().getColor(R.color.white), getResources().getColor(R.color.colorBackgoroundEF));
            item.setImageIds(BOTTOM_IMAGE_IDS[i * 2 + 1], BOTTOM_IMAGE_IDS[i * 2]);
            item.setTag(i);
            // Consecutive ids let each item be placed RIGHT_OF the previous one by using id - 1.
            item.setId(i + 13090);
            item.setOnClickListener(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, item.getId() - 1);
                // Only items 1 and 2 get a saved key; item 0 has none.
                item.setSavedKey(i == 1 ? "app_last_sticker_noti" : "app_last_filter_noti");
            }
            mBottomLayout.addView(item, layoutParams);
        }
    }

    private void refreshViews() {
        mImageView.setImagePath(Utils.isNotEmpty(mEffectedPath) ? mEffectedPath : mImagePath);
        // The toggle appears once an edited image exists. Its tag true means the edited image is
        // on screen, and every broadcast resets it to true.
        if (Utils.isNotEmpty(mEffectedPath)) {
            mOriginImageView.setVisibility(View.VISIBLE);
            mOriginImageView.setTag(true);
        }
    }

    private void viewOriginImage() {
        Object tag = mOriginImageView.getTag();
        // A tag that was never set reads as false.
        boolean editMode = tag == null ? false : (boolean)tag;
        mOriginImageView.setTag(!editMode);
        // Example: after refreshViews sets the tag to true, the first tap shows the original and
        // stores false; the next tap shows the edited image again.
        if (editMode) {
            mImageView.setImageUrl(mImagePath);
        }
        else {
            mImageView.setImageUrl(mEffectedPath);
        }
    }
}
