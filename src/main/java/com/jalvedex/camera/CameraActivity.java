/*
 * Runs a full-screen camera screen: MagicEngine renders a filtered preview into MagicCameraView, a
 * bottom effect list switches between filters and sticker packs, stickers are placed on an
 * overlay, and the shutter takes a photo with an optional countdown. List taps and intent extras
 * update mFilterIndex and mStickerIndex, which changeEffectLayout, onNewIntent and onResume use to
 * pick the effect to apply; the Boolean tag on mEffectLayout records which kind of list is
 * showing. A shot flows from takePhoto through MagicEngine to onPictureSaveListener, which may
 * first composite stickers from a temp file, then afterSavePhoto logs the applied effects, clears
 * stickers and wires the ad fragment to open the save screen. The newest album photo arrives
 * through LocalPhotoManager's query listener, registered in onCreate and removed in onDestroy.
 */
package com.jalvedex.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.base.BaseActivity;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.camera.adapter.EffectAdapter;
import com.jalvedex.camera.adapter.StickerPagerAdapter;
import com.jalvedex.dialog.AdLoadFragment;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.EffectBaseManager;
import com.jalvedex.manager.EffectLogManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.sticker.EffectUtil;
import com.jalvedex.sticker.MyImageViewDrawableOverlay;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainNotiView;
import com.jalvedex.view.PageControlView;
import com.jalvedex.web.NetworkImageView;
import com.seu.magicfilter.MagicEngine;
import com.seu.magicfilter.camera.CameraEngine;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.seu.magicfilter.helper.SavePictureThread;
import com.seu.magicfilter.widget.MagicCameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 类功能说明:相机界面，用于拍摄照片
 * 整体利用UIUtils.postInHandlerThread来处理对于View的操作
 */

public class CameraActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Assigned just before each shot in onClick and onRequestPermissionsResult; afterSavePhoto
     * calls into it without a null check, so it has to be set before any save result is handled.
     */
    private AdLoadFragment adLoadFragment;
    /**
     * 底部布局，主要控制展示特效布局相关的UI
     */
    private LinearLayout mEffectLayout,mLinearStore;

    /**
     * 显示特效的RecyclerView
     */
    private RecyclerView mEffectRecyclerView;
    
    /**
     * 贴纸布局
     */
    private LinearLayout mStickerLayout;
    

    /**
     * 滑动显示贴纸的ViewPager
     */
    private ViewPager mStickerViewPager;
    
    /**
     * 贴纸底部页码控制
     */
    private PageControlView mStickerPageControlView;
    
    /**
     * 贴纸页码Adapter
     */
    private StickerPagerAdapter mStickerPageAdapter;

    /**
     * 控制特效播放显示视图
     */
    private MagicEngine magicEngine;
    
    /**
     * 特效显示用ImageView
     */
    private MyImageViewDrawableOverlay mStickerOverlay;
    
    /**
     * One adapter serves both effect kinds: changeEffectLayout, onNewIntent and onResume swap its
     * contents with setDataList and pass log type 3 for filters and 4 for stickers.
     */
    private EffectAdapter mEffectAdapter;


    /**
     * 拍照显示View
     */
    private ImageView mShutterImageView = null;
    
    /**
     * 左下角最后保存照片预览
     */
    private NetworkImageView mAlbumImageView = null;

    /**
     * 显示贴纸UI显示的View
     */
    private MainNotiView mFaceImageView = null;

    /**
     * 显示滤镜UI显示的View
     */
    private MainNotiView mFilterImageView = null;

    /**
     * Bound in initViews and handed to MagicEngine.Builder.build in onCreate, so initViews has to
     * run before the engine is built; taps on it close the sticker pager and the effect panel.
     */
    private MagicCameraView mCameraView;
    
    /**
     * 拍照防止重复调用标记
     */
    private boolean mIsTaking = false;

    /**
     * Position of the chosen filter in FilterManager's full list. changeEffectLayout and
     * checkEffectButtonsStatus treat any value above 0 as a filter being chosen when picking the
     * filter button icon.
     */
    private int            mFilterIndex               = 0;
    /**
     * Position of the chosen sticker pack in StickerManager's list. Readers guard against a
     * negative value: the pager is only refilled when it is 0 or more, and the adapter selection
     * falls back to row 0.
     */
    private int            mStickerIndex              = 0;

    /**
     * Cycles 0 → 1 → 2 → 0 in onMiddleMenusClick, matching the 9:16, 3:4 and 1:1 icons, and is
     * pushed to CameraEngine before each camera reopen.
     */
    private int mSelectSize=0;

    /**
     * Binds views, builds the engine on mCameraView, starts with flash off, sizes the preview to a
     * 3:4 box as wide as the screen and subscribes to album query results.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setDefaultLeftImageRes();
        setRightImageRes(R.mipmap.title_change_camera);
        initViews();
        MagicEngine.Builder builder=new MagicEngine.Builder();
        magicEngine=builder.build(mCameraView);
        //打开闪光灯默认关闭
        CameraEngine.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // Resets EffectUtil's sticker state before any sticker can be added to this screen's
        // overlay.
        EffectUtil.clear();
        // The preview fills the display width and takes 4/3 of it as height; a 1080 px wide
        // display gives 1080*4/3 = 1440 px. The multiplication comes first so integer division
        // does not truncate the ratio to 1.
        Point point=new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        MagicCameraView cameraView=findViewById(R.id.camera_surface_view);
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        lp.width=point.x;
        lp.height=point.x*4/3;
        cameraView.setLayoutParams(lp);
        // Paired with removeQueryListener in onDestroy; the listener updates mAlbumImageView with
        // the newest photo.
        LocalPhotoManager.getManager().addQueryListener(onQueryListener);
    }

    /**
     * Reacts to "effect" and "effectId" extras only while the effect panel is open. A request for
     * the other kind goes through changeEffectLayout; a request for the kind already shown reloads
     * that list and reapplies the selected effect without toggling the panel.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mEffectLayout.getVisibility() == View.VISIBLE) {
            String effect = intent.getStringExtra("effect");
            long effectId = intent.getLongExtra("effectId", 0);
            if(Utils.isNotEmpty(effect) && effectId > 0){
                boolean isFilter = "filter".equals(effect);
                // The tag is always a Boolean once the panel has been made visible by
                // changeEffectLayout, so the unboxing cast holds inside this visibility check.
                boolean curIsFilter = (boolean) mEffectLayout.getTag();
                // XOR is true only when the requested kind differs from the list shown, e.g.
                // filter requested (true) while stickers are shown (false).
                if(isFilter ^ curIsFilter){
                    changeEffectLayout(isFilter, effectId);
                }else{
                    List<BaseEffect> dataList;
                    if (isFilter) {
                        dataList = FilterManager.getManager().getAllEffects();
                    } else {
                        dataList = StickerManager.getManager().getAllEffects();
                    }
                    mEffectAdapter.setLogType(isFilter ? 3 : 4);
                    mEffectAdapter.setDataList(dataList);
                    // The looked-up position replaces the current selection only when it is above
                    // 0; otherwise the previous index is kept.
                    int curIndex = EffectBaseManager.getIndexById(effectId, dataList);
                    if (curIndex > 0) {
                        if (isFilter) {
                            mFilterIndex = curIndex;
                        } else {
                            mStickerIndex = curIndex;
                        }
                    }
                    if (isFilter) {
                        final FilterEffect filterEffect = (FilterEffect) dataList.get(mFilterIndex);
                        // The filter is applied through the handler after a 500 ms delay rather
                        // than at once.
                        UIUtils.postInHandlerThread(new Runnable() {
                            @Override
                            public void run() {
                                setFilterType(filterEffect);
                            }
                        }, 500);
                    }else {
                        // For a non-empty sticker list the pager is shown and refilled with the
                        // selected pack's stickers, starting at page 0 with the page dots reset to
                        // match.
                        boolean hasStickers = Utils.isNotEmpty(dataList);
                        if (hasStickers) {
                            showStickerView(true);
                            if (mStickerIndex >= 0) {
                                StickerEffect stickerEffect = (StickerEffect) dataList.get(mStickerIndex);
                                mStickerPageAdapter.setDataList(stickerEffect);
                                mStickerViewPager.setCurrentItem(0);
                                mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                                mStickerPageControlView.setCurrentIndex(0);
                            }
                        }
                    }
                    // For filters the row is mFilterIndex; for stickers a negative index becomes
                    // 0, so mStickerIndex -1 selects row 0 while 4 selects row 4.
                    mEffectAdapter.setSelectedPostion(isFilter ? mFilterIndex : mStickerIndex < 0 ? 0 : mStickerIndex);
                }
            }
        }
    }

    /**
     * 重写title 右边切换摄像头成功的回调，重写进行切换相机按钮，f发光灯按钮的UI更改
     */
    @Override
    protected void onRightButtonClick(View view) {
        // Without a front camera the switch is refused with a toast and nothing else changes.
        if(CameraEngine.noFront){
            UIUtils.showToast(this,getString(R.string.no_front_camera));
            return;
        }
        magicEngine.switchCamera();
        boolean isFront=CameraEngine.getCameraInfo().isFront;
        // After switching to the front camera its flash mode is set to off through the camera
        // parameters and a title icon is reset to the light-off image.
        if(isFront){
            Camera.Parameters parameters=CameraEngine.getCamera().getParameters();
            if(parameters!=null){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                updateMiddleImage(1,R.mipmap.title_light_off);
            }
            CameraEngine.getCamera().setParameters(parameters);
        }
    }

    /**
     * The array order fixes the positions onMiddleMenusClick receives: 0 flash, 1 preview size
     * ratio, 2 countdown timer.
     */
    @Override
    protected int[] titleMiddleMenus() {
        return new int[]{R.mipmap.title_light_off,R.mipmap.size_scale9_16,R.mipmap.title_clock_off};
    }

    /**
     * Each title icon steps its own setting through a fixed cycle and swaps the clicked icon to
     * match the new state.
     */
    @Override
    protected void onMiddleMenusClick(View view, int position) {
        if(position == 0) {
            int res;
            boolean isFront=CameraEngine.getCameraInfo().isFront;
            // Flash only cycles on the back camera: on → off, auto → on, and anything else
            // (including off) → auto, giving off → auto → on → off.
            if(!isFront){
                Camera.Parameters parameters = CameraEngine.getCamera().getParameters();
                String mode;
                if(parameters != null){
                    mode=parameters.getFlashMode();
                    if(Camera.Parameters.FLASH_MODE_ON.equals(mode)){
                        mode = Camera.Parameters.FLASH_MODE_OFF;
                        res = R.mipmap.title_light_off;
                    }else if(Camera.Parameters.FLASH_MODE_AUTO.equals(mode)){
                        mode = Camera.Parameters.FLASH_MODE_ON;
                        res = R.mipmap.title_light_on;
                    }else{
                        mode = Camera.Parameters.FLASH_MODE_AUTO;
                        res = R.mipmap.title_light_auto;
                    }
                    CameraEngine.setFlashMode(mode);
                    ((ImageView)view).setImageResource(res);
                }
            }else {
                UIUtils.showToast(this, getString(R.string.front_camera_error));
            }
        }else if(position==2){
            // The countdown cycles 0 → 3 → 5 → 0 seconds; onClick reads mTakeDelay when the
            // shutter is pressed.
            int res = 0;
            if(mTakeDelay == 0){
                mTakeDelay=3;
                res = R.mipmap.title_clock_3;
            }else if(mTakeDelay == 3){
                mTakeDelay=5;
                res = R.mipmap.title_clock_5;
            }else{
                mTakeDelay=0;
                res = R.mipmap.title_clock_off;
            }
            ((ImageView)view).setImageResource(res);
        }else if(position==1){
            // Each size step stores the new mode in CameraEngine before reopening, so the
            // restarted preview uses it: 0 → 1 (3:4), 1 → 2 (1:1), 2 → 0 (9:16).
            int res;
            if(mSelectSize==0){
                mSelectSize=1;
                res=R.mipmap.size_scale3_4;
                CameraEngine.setSelectSize(mSelectSize);
                reOpenCamera();
            }else if(mSelectSize==1){
                mSelectSize=2;
                res=R.mipmap.sizes_cale1_1;
                CameraEngine.setSelectSize(mSelectSize);
                reOpenCamera();
            }else{
                mSelectSize=0;
                res=R.mipmap.size_scale9_16;
                CameraEngine.setSelectSize(mSelectSize);
                reOpenCamera();
            }
            ((ImageView)view).setImageResource(res);
        }
    }

    /**
     * 重新打开相机加载视图
     */
    public void reOpenCamera(){
        // The camera is released before it is reopened, and the preview only starts once it is
        // open again with the size chosen in CameraEngine.setSelectSize.
        CameraEngine.releaseCamera();
        CameraEngine.openCamera();
        CameraEngine.startSelectPreview();
    }


    /**
     * Dispatches by view identity: shutter, sticker and filter buttons, album thumbnail, store
     * entry, and the preview or overlay, which close the panels.
     */
    @Override
    public void onClick(View v) {
        if (v == mShutterImageView) {
            //拍照按钮
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // The view id's lower 16 bits (all the support library accepts) serve as the
                // request code. Once permission is granted, the shot is taken in
                // onRequestPermissionsResult instead of here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, v.getId() & 0xFFFF);
            } else {
                // mIsTaking and the disabled shutter block a second shot until onSaved resets
                // both.
                if (!mIsTaking) {
                    mIsTaking = true;
                    mShutterImageView.setEnabled(false);
                    // When the overlay is visible the photo is saved as a temp file so stickers
                    // can be composited onto it in onSaved.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // afterSavePhoto later uses this fragment to hold off navigation until
                            // the user closes it. It is shown before the shot, so its views exist
                            // before the save can report.
                            adLoadFragment=JumpUtils.jumpToAdLoadFragment(getSupportFragmentManager());
                            if (mStickerOverlay.getVisibility() == View.VISIBLE) {
                                takePhoto(true, onPictureSaveListener);
                            } else {
                                takePhoto(false, onPictureSaveListener);
                            }
                        }
                    };
                    // Countdown: the TextView tag holds the next number to show. With mTakeDelay
                    // 3, ticks at 800, 1800, 2800 and 3800 ms show 3, 2, 1 and 0; the tick that
                    // drops the count to -1 removes the label and shoots, about 3.8 s after the
                    // tap.
                    if (mTakeDelay > 0) {
                        final TextView textView = new TextView(getApplicationContext());
                        textView.setTextSize(25);
                        textView.setTextColor(Color.WHITE);
                        textView.setText(String.valueOf(mTakeDelay));
                        textView.setTag(mTakeDelay);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // addContentView places the label over the existing content, centred.
                        addContentView(textView, layoutParams);
                        UIUtils.postInHandlerThread(new Runnable() {
                            @Override
                            public void run() {
                                int count = (int) textView.getTag();
                                textView.setText(String.valueOf(count));
                                count--;
                                if (count >= 0) {
                                    textView.setTag(count);
                                    UIUtils.postInHandlerThread(this, 1000);
                                } else {
                                    // The parent check keeps removal from failing if the label is
                                    // already detached.
                                    if (textView.getParent() != null) {
                                        ((ViewGroup) textView.getParent()).removeView(textView);
                                    }
                                    runnable.run();
                                }
                            }
                        }, 800);
                    } else {
                        runnable.run();
                    }
                }
            }
        }else if (v == mFaceImageView) {
            //点击贴纸按钮
            changeEffectLayout(false);
        }else if (v == mFilterImageView) {
            //点击图片的特效按钮
            changeEffectLayout(true);
        }else if (v == mAlbumImageView) {
            //点击获取相册图片
            JumpUtils.jumpToPhotoPicker(this, null);
        }else if(v==mLinearStore){
            //第一个参数用于区分滤镜与贴纸,当前是滤镜传0,是贴纸传1
            boolean isFilter = (boolean)mEffectLayout.getTag();
            JumpUtils.jumpToStoreEffect(this, isFilter ? 0 : 1,1);
            // Logs the store tap under the event name given here.
            LogEventUtils.logEvent("carema_store_button");
        }else if (v == mCameraView|| v == mStickerOverlay) {
            // Taps on the preview or overlay drop sticker focus and hide the sticker pager before
            // closing the effect panel.
            if(mStickerOverlay.getVisibility() == View.VISIBLE){
                mStickerOverlay.loseFocus();
            }
            showStickerView(false);
            if (mEffectLayout.getVisibility() == View.VISIBLE) {
                //如果特效布局是VISIBLE的,调用私有方法,并且把Tag之前改变传入,那么changeEffectLayout就直接会关闭界面了
                changeEffectLayout((boolean)mEffectLayout.getTag());
            }
        }
    }

    /**
     * Only a single-result denial falls through to super. Any other result, a grant included,
     * shows the ad fragment and shoots at once, choosing temp saving from the current overlay
     * visibility; the countdown is not applied on this path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else {
            adLoadFragment=JumpUtils.jumpToAdLoadFragment(getSupportFragmentManager());
            takePhoto(mStickerOverlay.getVisibility() == View.VISIBLE, onPictureSaveListener);
        }
    }

    /**
     * While the effect panel is open, re-reads the manager list for the shown kind; when
     * isSameEffectList reports a change, the adapter is refilled and the selected effect reapplied
     * the same way changeEffectLayout does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mEffectLayout.getVisibility() == View.VISIBLE) {
            boolean isFilter = (boolean)mEffectLayout.getTag();
            List<BaseEffect> dataList;
            if (isFilter) {
                dataList = FilterManager.getManager().getAllEffects();
            } else {
                dataList = StickerManager.getManager().getAllEffects();
            }
            List<BaseEffect> oldList = mEffectAdapter.getDataList();
            // The list is rebuilt only when it no longer matches the one shown.
            boolean same = isSameEffectList(dataList, oldList);
            if(same){
                LogUtils.d("onResume equals list");
            }else{
                mEffectAdapter.setLogType(isFilter ? 3 : 4);
                mEffectAdapter.setDataList(dataList);
                if (isFilter) {
                    // After a rebuild, the selection resets to the first downloaded effect.
                    // dataList.get depends on that index being within the list.
                    mFilterIndex = FilterManager.getManager().getFirstDownloadIndex();
                } else {
                    mStickerIndex = StickerManager.getManager().getFirstDownloadIndex();
                }
                if (isFilter) {
                    // The filter is applied through the handler after a 500 ms delay, as in
                    // changeEffectLayout.
                    final FilterEffect filterEffect = (FilterEffect) dataList.get(mFilterIndex);
                    UIUtils.postInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            setFilterType(filterEffect);
                        }
                    }, 500);
                }else {
                    boolean hasStickers = Utils.isNotEmpty(dataList);
                    if (hasStickers) {
                        showStickerView(true);
                        if (mStickerIndex >= 0) {
                            StickerEffect stickerEffect = (StickerEffect) dataList.get(mStickerIndex);
                            mStickerPageAdapter.setDataList(stickerEffect);
                            mStickerViewPager.setCurrentItem(0);
                            mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                            mStickerPageControlView.setCurrentIndex(0);
                        }
                    }
                }
                // Negative sticker indices fall back to row 0, as in onNewIntent.
                mEffectAdapter.setSelectedPostion(isFilter ? mFilterIndex : mStickerIndex < 0 ? 0 : mStickerIndex);
            }
        }
    }

    /**
     * 比较两个特效列表，元素与下载状态都相同(或任一列表为空)时返回true
     */
    private boolean isSameEffectList(List<BaseEffect> list1, List<BaseEffect> list2) {
        if (list1 != null && list2 != null) {
            ListIterator<BaseEffect> iterator1 = list1.listIterator();
            ListIterator<BaseEffect> iterator2 = list2.listIterator();
            BaseEffect e1;
            BaseEffect e2;
            // Walks both lists in step. A pair differs when exactly one is null, when equals
            // fails, or when the download flag differs, so an effect that was just downloaded
            // makes the lists unequal even if equals matches.
            while (iterator1.hasNext() && iterator2.hasNext()) {
                e1 = iterator1.next();
                e2 = iterator2.next();
                if (e1 == null ? e2 != null : !e1.equals(e2) || e1.isDownloaded != e2.isDownloaded) {
                    return false;
                }
            }
            // Leftover elements mean different lengths, e.g. 5 shown items against 6 current ones,
            // which counts as a change.
            if (iterator1.hasNext() || iterator2.hasNext()) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Removes the listener added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalPhotoManager.getManager().removeQueryListener(onQueryListener);
    }

    //region 初始化相关操作
    /**
     * 初始化View相关
     */
    private void initViews() {
        mEffectLayout = findViewById(R.id.camera_effect_layout);
        // The order matters. initEffectRecyclerView can call changeEffectLayout for intent extras,
        // which uses the sticker views, shutter, face and filter views bound above. mStickerOverlay is
        // still null at that point, which is why changeEffectLayout checks it for null.
        mLinearStore= findViewById(R.id.linear_store);
        mLinearStore.setOnClickListener(this);
        mEffectRecyclerView = findViewById(R.id.camera_recyclerview);

        mStickerLayout = findViewById(R.id.camera_sticker_layout);
        mStickerViewPager = findViewById(R.id.camera_sticker_view_pager);
        mStickerPageControlView = findViewById(R.id.camera_sticker_page_control);
        // Dot size and dot spacing both use UIUtils.rp(6).
        mStickerPageControlView.setDotSize(UIUtils.rp(6));
        mStickerPageControlView.setDotMargin(UIUtils.rp(6));
        mStickerPageControlView.setDotSelectColor(Color.WHITE);
        mStickerPageControlView.setDotColor(getResources().getColor(R.color.colorTextAF));
        // initStickerViewPager uses mStickerViewPager and mStickerPageControlView, so it runs
        // after both are bound.
        initStickerViewPager();

        mShutterImageView = findViewById(R.id.camera_shutter_image);
        mShutterImageView.setOnClickListener(this);
        UIUtils.setTouchEffect(mShutterImageView, true);

        mFaceImageView = findViewById(R.id.camera_face_image);
        mFaceImageView.setImageRes(R.mipmap.face_pressed);
        mFaceImageView.setCircleBackground(0, 0);
        mFaceImageView.setSavedKey("app_last_sticker_noti");
        mFaceImageView.setOnClickListener(this);

        mFilterImageView = findViewById(R.id.camera_filter_image);
        mFilterImageView.setImageRes(R.mipmap.select_color_pressed);
        mFilterImageView.setCircleBackground(0, 0);
        mFilterImageView.setSavedKey("app_last_filter_noti");
        mFilterImageView.setOnClickListener(this);

        mAlbumImageView = findViewById(R.id.camera_last_pic_image);
        mAlbumImageView.setOnClickListener(this);
        mAlbumImageView.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_CIRCLE);

        initEffectRecyclerView();

        // drawArea has to be bound before the overlay wrapper is added to it below.
        drawArea = findViewById(R.id.camera_drawing_view_container);

        mCameraView = findViewById(R.id.camera_surface_view);
        mCameraView.setOnClickListener(this);

        // The overlay comes from its own layout, fills drawArea above the bottom bar and starts
        // invisible; it becomes visible when a sticker is picked in the pager.
        View childLayout = View.inflate(getApplicationContext(), R.layout.view_drawable_overlay, null);
        mStickerOverlay = childLayout.findViewById(R.id.drawable_overlay);
        mStickerOverlay.setOnClickListener(this);
        mStickerOverlay.setForceSingleSelection(false);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.ABOVE, R.id.camera_bottom_layout);
        childLayout.setLayoutParams(imgParams);
        childLayout.setVisibility(View.INVISIBLE);
        drawArea.addView(childLayout);
    }

    /**
     * 初始化特效列表
     */
    private void initEffectRecyclerView(){
        // Horizontal single-row list shared by filters and sticker packs.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEffectRecyclerView.setLayoutManager(manager);
        mEffectAdapter = new EffectAdapter(getApplicationContext());
        mEffectAdapter.setOnItemClickListener(new XBaseRecyclerAdapter.OnItemClickListener() {
            // An effect that is not downloaded cannot be selected: the highlight returns to the
            // last index of its kind, and when online the filter or sticker detail page opens;
            // offline nothing else happens. A downloaded sticker pack fills the pager at page 0; a
            // downloaded filter is applied at once, without the 500 ms delay used elsewhere.
            @Override
            public void onClick(XBaseRecyclerAdapter adapter, int positon) {
                BaseEffect effect = mEffectAdapter.getItem(positon);
                boolean isFilter = effect instanceof FilterEffect;
                if(!effect.isDownloaded){
                    //未下载的特效不能直接选中,选中状态退回上一次的位置,并跳转到详情页
                    mEffectAdapter.backToLastIndex(isFilter ? mFilterIndex : mStickerIndex);
                    if(!NetWorkManager.isOffLine(CameraActivity.this)){
                        if(isFilter){
                            JumpUtils.jumpToFilterDetail(CameraActivity.this, (FilterEffect) (effect), 1);
                        }else{
                            JumpUtils.jumpToStickerDetail(CameraActivity.this,(StickerEffect) effect,1);
                        }
                    }
                }else{
                    if(!isFilter){
                        //贴纸显示操作相关
                        showStickerView(true);
                        mStickerIndex = positon;
                        mStickerPageAdapter.setDataList((StickerEffect) effect);
                        mStickerViewPager.setCurrentItem(0);
                        mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                        mStickerPageControlView.setCurrentIndex(0);
                    } else {
                        //非贴纸进行滤镜处理
                        mFilterIndex = positon;
                        FilterEffect filterEffect = (FilterEffect) effect;
                        setFilterType(filterEffect);
                    }
                }
            }

            @Override
            public void onLongClick(XBaseRecyclerAdapter adapter, int position) {
            }
        });
        mEffectRecyclerView.setAdapter(mEffectAdapter);
        ((SimpleItemAnimator) mEffectRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Launch extras open the panel on the given kind; both a non-empty "effect" value and a
        // positive id are required, and only "filter" means filters.
        String effect = getIntent().getStringExtra("effect");
        long effectId = getIntent().getLongExtra("effectId", 0);
        if(Utils.isNotEmpty(effect) && effectId > 0){
            boolean isFilter = "filter".equals(effect);
            changeEffectLayout(isFilter, effectId);
        }
    }

    /**
     * 显示或隐藏贴纸列表
     * @param visible：是否显示贴纸列表
     */
    private void showStickerView(boolean visible){
        // XOR is true only when the current visibility differs from the request, so a redundant
        // call leaves the view alone; hidden means GONE.
        boolean changed = mStickerLayout.getVisibility() == View.VISIBLE ^ visible;
        if(changed) {
            mStickerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * 初始化贴纸ViewPager
     */
    private void initStickerViewPager(){
        mStickerPageAdapter = new StickerPagerAdapter(getApplicationContext());
        mStickerPageAdapter.setOnItemClickListener(new StickerPagerAdapter.OnStickerItemClickListener() {
            // Picking a sticker shows the overlay if it is invisible, hides the pager and
            // downloads the sticker bitmap by its URL, passing -1 for both size arguments.
            @Override
            public void onItemClick(int postion) {
                if(mStickerOverlay.getVisibility() == View.INVISIBLE) {
                    mStickerOverlay.setVisibility(View.VISIBLE);
                }
                showStickerView(false);
                String url = mStickerPageAdapter.getItemByPostion(postion);
                DownloadManager.downloadBitmap(url, -1, -1, new DownloadManager.OnBitmapDownloadListener() {
                    @Override
                    public void onProgress(String url, int downloadedSize, int totalSize) {
                        
                    }

                    @Override
                    public void onBitmapFinish(String url, final Bitmap bitmap) {
                        // The download callback is moved onto the handler before touching views.
                        UIUtils.runInHandlerThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    final StickerEffect stickerEffect = mStickerPageAdapter.getEffect();
                                    if(stickerEffect != null){
                                        // The pack id is recorded once per sticker added, so two
                                        // stickers from one pack add its id twice.
                                        mAppliedStickerIds.add(stickerEffect.effectId);
                                    }
                                    EffectUtil.addStickerImage(mStickerOverlay, CameraActivity.this, bitmap, stickerEffect, new EffectUtil.StickerCallback() {
                                        @Override
                                        public void onRemoveSticker(StickerEffect sticker) {
                                            // Once the last sticker is removed the overlay is
                                            // hidden and the face button goes back to its
                                            // face_pressed image.
                                            if (mStickerOverlay.overlaySize() <= 0) {
                                                mStickerOverlay.setVisibility(View.INVISIBLE);
                                                mFaceImageView.setImageRes(R.mipmap.face_pressed);
                                            }
                                            if(stickerEffect != null){
                                                // Boxing to Long makes List.remove match by value,
                                                // not by position, and ArrayList removes only the
                                                // first occurrence, so one removal drops one entry
                                                // for that pack.
                                                mAppliedStickerIds.remove(Long.valueOf(stickerEffect.effectId));
                                            }
                                        }
                                    });
                                    mFaceImageView.setImageRes(R.mipmap.face_normal);
                                }else {
                                    UIUtils.showToast(CameraActivity.this, "贴纸加载异常");
                                }
                            }
                        });
                    }
                });
            }
        });
        mStickerViewPager.setAdapter(mStickerPageAdapter);
        mStickerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageSelected(int position) {
                // Keeps the page dots in step with swipes.
                mStickerPageControlView.setCurrentIndex(position);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }

    //endregion

    //region 特效与贴纸相关
    /**
     * 切换滤镜显示和贴纸特效显示状态
     * @param isFilter 是否是滤镜 ture:滤镜  false:贴纸
     */
    private void changeEffectLayout(boolean isFilter) {
        // An id of 0 means no particular effect is requested, so changeEffectLayout keeps or
        // initialises the current index.
        changeEffectLayout(isFilter, 0);
    }

    /**
     * 切换滤镜显示和贴纸特效显示状态
     * @param isFilter 是否是滤镜 ture:滤镜  false:贴纸
     */
    private void changeEffectLayout(boolean isFilter, long id) {
        // Visible panel: the same kind hides it and restores the shutter to rp(60); the other kind
        // swaps the tag. Hidden panel: it is shown with the shutter shrunk to rp(45). toShow is
        // true only on the first opening, because the tag is never set back to null.
        boolean isVisible = mEffectLayout.getVisibility() == View.VISIBLE;
        boolean toShow = mEffectLayout.getTag() == null;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mShutterImageView.getLayoutParams();
        if (isVisible) {

            // 是否切换到另一种特效
            boolean switched = ((boolean) mEffectLayout.getTag()) ^ isFilter;
            if (!switched) {
                // 再次点击同一按钮时隐藏特效布局,恢复拍照按钮大小
                mEffectLayout.setVisibility(View.GONE);
                params.height = params.width = UIUtils.rp(60);
                mShutterImageView.setLayoutParams(params);

                showStickerView(false);
                checkEffectButtonsStatus();
                return;
            } else {
                mEffectLayout.setTag(isFilter);
                if (isFilter) {
                    showStickerView(false);
                }
            }
        } else {
            mEffectLayout.setVisibility(View.VISIBLE);
            params.height = params.width = UIUtils.rp(45);
            mEffectLayout.setTag(isFilter);
        }
        List<BaseEffect> dataList;
        if (isFilter) {
            dataList =FilterManager.getManager().getAllEffects();
        } else {
            dataList = StickerManager.getManager().getAllEffects();
        }
        mEffectAdapter.setLogType(isFilter ? 3 : 4);
        mEffectAdapter.setDataList(dataList);
        // A requested id wins when found above position 0; otherwise on the first opening the
        // selection starts at the first downloaded effect, and later openings keep the previous
        // indices.
        if(id>0){
            int i = EffectBaseManager.getIndexById(id, dataList);
            if(i > 0){
                if(isFilter){
                    mFilterIndex = i;
                } else {
                    mStickerIndex = i;
                }
            }
        }else if(toShow){
            if (isFilter) {
                mFilterIndex = FilterManager.getManager().getFirstDownloadIndex();
            } else {
                mStickerIndex = StickerManager.getManager().getFirstDownloadIndex();
            }
        }
        if (isFilter) {
            // dataList.get depends on mFilterIndex being within the filter list.
            final FilterEffect filterEffect = (FilterEffect) dataList.get(mFilterIndex);
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    setFilterType(filterEffect);
                }
            }, 500);
        }else{
            boolean hasStickers = Utils.isNotEmpty(dataList);
            if (hasStickers) {
                showStickerView(true);
                if (mStickerIndex >= 0) {
                    StickerEffect stickerEffect = (StickerEffect) dataList.get(mStickerIndex);
                    mStickerPageAdapter.setDataList(stickerEffect);
                    mStickerViewPager.setCurrentItem(0);
                    mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                    mStickerPageControlView.setCurrentIndex(0);
                }
            }
        }
        mEffectAdapter.setSelectedPostion(isFilter ? mFilterIndex : mStickerIndex < 0 ? 0 : mStickerIndex);

        // The shutter size chosen above is applied here for both the show and the switch paths.
        mShutterImageView.setLayoutParams(params);
        // With the filter list shown the filter button takes its select_color_normal image and the
        // face button reflects whether the overlay holds stickers; with the sticker list shown the
        // face button takes face_normal and the filter button reflects mFilterIndex > 0.
        if(isFilter){
            mFilterImageView.setImageRes(R.mipmap.select_color_normal);
            // 判断是否含有贴纸
            mFaceImageView.setImageRes(mStickerOverlay != null && mStickerOverlay.overlaySize() > 0 ? R.mipmap.face_normal : R.mipmap.face_pressed);
        }else{
            mFaceImageView.setImageRes(R.mipmap.face_normal);
            // 判断是否含有滤镜
            mFilterImageView.setImageRes(mFilterIndex > 0 ? R.mipmap.select_color_normal : R.mipmap.select_color_pressed);
        }

    }

    /**
     * 检测特效相关按钮
     */
    private void checkEffectButtonsStatus() {
        // 判断是否含有贴纸
        mFaceImageView.setImageRes(mStickerOverlay != null && mStickerOverlay.overlaySize() > 0 ? R.mipmap.face_normal : R.mipmap.face_pressed);
        // 判断是否含有滤镜
        mFilterImageView.setImageRes(mFilterIndex > 0 ? R.mipmap.select_color_normal : R.mipmap.select_color_pressed);

    }

    //endregion

    //region 照片相关处理
    private SavePictureThread.OnPictureSaveListener onPictureSaveListener = new SavePictureThread.OnPictureSaveListener() {
        // Runs on the handler. A path containing "temp" is a sticker shot: the overlay is
        // composited onto it, the result handed to afterSavePhoto and the temp file deleted. Any
        // other path goes straight to afterSavePhoto and the photo-saved broadcast. The empty path
        // from a failed takePhoto has no "temp" in it, so it reaches afterSavePhoto as "", which
        // later shows the failure toast.
        @Override
        public void onSaved(final String savedPath) {
            UIUtils.runInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    //保存之后,设置拍照也可以
                    mIsTaking = false;
                    mShutterImageView.setEnabled(true);
                    //临时文件需要先合成贴纸再保存
                    if (!savedPath.contains("temp")) {
                        afterSavePhoto(savedPath, false);
                        UIUtils.sendPhotoSavedBroadcast(getApplicationContext(), savedPath);
                    } else {
                        LocalPhotoManager.getManager().saveStickerPhoto(savedPath, mStickerOverlay, true, false, new LocalPhotoManager.OnPhotoSaveListener() {
                            @Override
                            public void onSaveFinished(boolean success, String filePath) {
                                // filePath is passed on without checking success; the temp file is
                                // deleted only after the composite has been reported.
                                afterSavePhoto(filePath, false);
                                IOUtils.deleteFile(new File(savedPath));
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * 获取输出相册的路径
     *
     * @param isTmp 是否保存为临时文件(需要合成贴纸时)
     */
    public File getOutputMediaFile(boolean isTmp) {
        // The isTmp flag picks a temp path when stickers still need compositing. Null when the
        // album folder cannot be made.
        String path = LocalPhotoManager.getLocalPhotoPath(isTmp);
        return path != null ? new File(path) : null;
    }

    /**
     * 保存照片到指定路径file，并返回该路径
     */
    private File takePhoto(boolean isTmp, final SavePictureThread.OnPictureSaveListener listener) {
        File file = getOutputMediaFile(isTmp);
        if (file == null) {
            // Reported later as a failed save (""), as the saver reports one, so the saving
            // dialog shows first.
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSaved("");
                }
            }, 0);
            return null;
        }
        // The engine writes into file and reports through listener, which onSaved then handles.
        magicEngine.savePicture(file, listener);
        return file;
    }

    /**
     * Maps filterMode to a MagicFilterType; when there is no mapping the engine filter and
     * mAppliedFilterId stay unchanged, but the filter button still takes its select_color_normal
     * image.
     */
    private void setFilterType(FilterEffect filterEffect) {
        MagicFilterType filterType = FilterEffect.getFilterTypeByMode(filterEffect.filterMode);
        if (filterType != null) {
            magicEngine.setFilter(filterType);
            mAppliedFilterId = filterEffect.effectId;
        }
        mFilterImageView.setImageRes(R.mipmap.select_color_normal);
    }

    /**
     * 保存照片后根据不同情况判断需要进行的页面操作
     * @param file 保存后的照片路径
     * @param init 是否为初始化调用
     */
    private void afterSavePhoto(final String file, final boolean init) {

        // The ad fragment's close button is enabled and its result listener set here; when it
        // finishes, a non-init call with an empty path shows the failure toast, and any other
        // non-init call opens the photo-save screen for the file.
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                adLoadFragment.setCloseVisible(true);
                adLoadFragment.setOnResultListener(new OnResultListener() {
                    @Override
                    public void onFinish(boolean success, Object... args) {
                        if (!init && Utils.isEmpty(file)) {
                            UIUtils.showToast(CameraActivity.this, getString(R.string.save_pic_failed));
                        } else {
                            if(!init) {
                                JumpUtils.jumpToPhotoSave(CameraActivity.this, file,true);
                            }
                        }
                    }
                });
            }
        });

        // 保存完
        if (init || !Utils.isEmpty(file)) {
            if(mAppliedFilterId > 0){
                EffectLogManager.addDownloadEffectCount(1, mAppliedFilterId, false);
            }
            if(mAppliedStickerIds.size() > 0){
                EffectLogManager.addStickerEffectCounts(mAppliedStickerIds);
            }

            mAppliedStickerIds.clear();
            // 保存完初始贴纸
            if (mStickerOverlay != null && mStickerOverlay.overlaySize() > 0) {
                mStickerOverlay.clearOverlays();
                EffectUtil.clear();
                showStickerView(false);
                if (mEffectLayout.getVisibility() == View.VISIBLE) {
                    // Passing the current tag makes changeEffectLayout see the same kind and hide
                    // the panel.
                    changeEffectLayout((boolean)mEffectLayout.getTag());
                }
                // when clear all stickers should reset the filter status.
                mFilterIndex = FilterManager.getManager().getFirstDownloadIndex();
                mStickerIndex = StickerManager.getManager().getFirstDownloadIndex();
                mFaceImageView.setImageRes(R.mipmap.face_pressed);
                // Reading the list at mFilterIndex depends on getFirstDownloadIndex returning a
                // valid position.
                final FilterEffect filterEffect = (FilterEffect) FilterManager.getManager().getAllEffects().get(mFilterIndex);
                UIUtils.postInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        setFilterType(filterEffect);
                    }
                }, 500);
            }
        }
    }

    //endregion

    //region 生命变量

    /**
     * 用于接受拖动图片时候的布局
     */
    RelativeLayout drawArea;

    /**
     * 拍照定时标记,默认是0
     */
    private int mTakeDelay = 0;
    
    /**
     * Set by setFilterType and never cleared here, so each successful save counts the filter
     * applied at that time; 0 means no filter has been applied yet.
     */
    private long mAppliedFilterId = 0;
    
    /**
     * Ids of sticker packs placed since the last successful save, one entry per sticker; removals
     * in the sticker callback keep it in step with the overlay.
     */
    private List<Long> mAppliedStickerIds = new ArrayList<>(4);

    //endregion

    LocalPhotoManager.OnQueryListener onQueryListener = new LocalPhotoManager.OnQueryListener() {
        // Intermediate query updates are ignored; only the finished query refreshes the thumbnail.
        @Override
        public void onQueryUpdate() {

        }

        @Override
        public void onQueryFinished() {
            // An empty or missing path leaves the thumbnail as it is.
            final String path = LocalPhotoManager.getManager().getPapayaLastPhoto();
            if (Utils.isNotEmpty(path)) {
                UIUtils.runInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        // The image is decoded on the handler at the thumbnail's layout width and
                        // height, then shown in the circular album view.
                        Bitmap bitmap= UIUtils.getBitmapFromInputStream(path,mAlbumImageView.getLayoutParams().width,mAlbumImageView.getLayoutParams().height);
                        mAlbumImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    };
}
