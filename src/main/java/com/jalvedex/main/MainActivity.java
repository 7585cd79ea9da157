/*
 * Runs the app's home screen: a list whose header holds the camera, edit, effect store, settings
 * and ad controls, followed by a feed that interleaves news messages, sticker effects and filter
 * effects. Feed data is read from cached preference strings on a worker thread and, when a refresh
 * is due or nothing is cached, from three server requests; a shared counter makes the list get
 * built only after all three sources have reported. Self-rescheduling runnables rotate the header
 * ad carousel and replay the gift animation, and each stops once the fragment manager is
 * destroyed. Every resume after the first tries to open an interstitial ad, and back moves the
 * task to the background instead of finishing the activity.
 */
package com.jalvedex.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.camera.CameraActivity;
import com.jalvedex.dialog.AdFragment;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.EffectLogManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.UpgradeManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.manager.VideoAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.MainNewsMessage;
import com.jalvedex.model.MainPageMessage;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.notification.AppNotificationManager;
import com.jalvedex.setting.SettingActivity;
import com.jalvedex.store.StoreBaseActivity;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdLayout;
import com.jalvedex.view.MainAdView;
import com.jalvedex.view.MainNotiView;
import com.jalvedex.web.NetworkImageView;
import com.jalvedex.web.URLRequest;
import com.wjtask.main.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick matches the clicked view against these fields,
 * so any header view that gets setOnClickListener(this) also needs a field for onClick to
 * recognise it.
 */
public class MainActivity extends StoreBaseActivity implements View.OnClickListener {
    private ImageView mCameraButton;
    private ImageView mBeautifyButton;
    private Button mMoreButton;
    private LinearLayout mButtonAdLayout;
    private RelativeLayout mCollageButton;
    private ImageView mImgPapaya;
    private RecyclerView mRecyclerView;

    private MainRecyclerViewAdapter mRecyclerViewAdapter;

    private NetworkImageView mBgImageView;

    private MainNotiView mAdNotiView;
    private MainNotiView mSettingNotiView;

    private ImageView mArrowImageView;

    private MainAdView mMainAdView;

    /**
     * Cleared by the first onResumeFragments, so the automatic interstitial is skipped on the
     * launch resume and only tried on later returns to this screen.
     */
    private boolean mFirstResume = true;

    private MainAdLayout mAdLayout;

    /**
     * The last ad dialog fragment that was opened. It is kept only to decide whether a new one may
     * be opened, which happens when there is none or its dialog is no longer showing.
     */
    private AdFragment mAdFragment;

    /**
     * Reset in onCreate, so the feed-seen event is logged at most once for each activity instance.
     */
    private boolean isLogNewsFeedSeen = false;

    /**
     * Built on the first animation tick and then reused by every later tick.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * Static, so a value set from the carousel ad setting in one instance stays in effect for
     * later instances; 5000 ms applies only until the carousel setup in initViews overwrites it.
     */
    private static int REFRESH_AD_DELAY = 5000;


    /**
     * Reschedules itself after each ad change, so the carousel keeps rotating every
     * REFRESH_AD_DELAY ms while mAdLayout exists and the activity is not destroyed.
     */
    private Runnable mRefreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            // The fragment manager's destroyed state stands in for the activity's, so the loop
            // ends for good once the activity is torn down instead of keeping it reachable through
            // the handler.
            if (mAdLayout != null && !getSupportFragmentManager().isDestroyed()) {
                mAdLayout.changeAd();

                resetRunnable();
            }
        }
    };


    /**
     * Removing before posting leaves at most one pending copy of the runnable, so calls from
     * onResume, the carousel setup and the runnable itself never start parallel rotation loops.
     */
    private void resetRunnable() {
        UIUtils.removeInHandlerThread(mRefreshAdRunnable);
        UIUtils.postInHandlerThread(mRefreshAdRunnable, REFRESH_AD_DELAY);
    }

    /**
     * Written from the cache-parsing thread and from request callbacks, then read by
     * generateMessageList; a failed request leaves its list as it was, which may still hold the
     * cached data.
     */
    private List<MainPageMessage> newsMessages;
    private List<StickerEffect> stickerEffects;
    private List<FilterEffect> filterEffects;
    /**
     * Set by moveToPosition when it jumps with scrollToPosition; the next onScrolled call consumes
     * it to line position 1 up with the top of the list.
     */
    private boolean needScrollCorrection = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate, so the camera manager is initialised before the base
        // activity sets anything up.
        CameraManager.initInMainPage(getApplicationContext());

        isLogNewsFeedSeen = false;

        super.onCreate(savedInstanceState);
        //set view
        setContentView(R.layout.activity_main);


        initViews();

        fetchNewsFeed();

        checkAndJumpNotification(getIntent());

        // Only when no positive first-launch time is stored is the first-open event sent, and the
        // stored time then keeps it from being sent again; the launch event and the last-launch
        // time are written on every create.
        if (SharedPreferencesUtils.getLong("app_first_lauch") <= 0) {
            SharedPreferencesUtils.saveLong("app_first_lauch", System.currentTimeMillis());
            LogEventUtils.logFirebase("first_open");
        }

        LogEventUtils.logFirebase("app_launch");

        SharedPreferencesUtils.saveLong("app_last_lauch", System.currentTimeMillis());

        AppNotificationManager.checkMessages(getApplicationContext());

        // Request code 1 is the storage request made at startup; onRequestPermissionsResult runs
        // the SD check when it is granted, and otherwise the check runs right away.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            SysUtils.checkSD(getApplicationContext());
        }


        UpgradeManager.checkUpgrade(this, true);//app更新

        // Video ad setup waits 3 seconds and is skipped if the activity is finishing by then, so a
        // quick exit does not set up ads against a closing activity.
        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    VideoAdManager.getManager().initByActivity(MainActivity.this);
                }
            }
        }, 3000);

        // Task start is skipped only when the launching intent carries from_inner set to true;
        // onResume starts it again, with false, when TaskManager reports that the network must be
        // rechecked.
        if (!getIntent().getBooleanExtra("from_inner", false)) {
            TaskManager.startTask(this, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 判断通知是否点击
        checkAndJumpNotification(intent);
    }

    @Override
    protected boolean isNoTitle() {
        return true;
    }

    /**
     * Request code 0 comes from the camera button and asks for two permissions, so both results
     * must be granted before the camera opens; any other outcome, including a partial grant, goes
     * to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 &&
                (grantResults.length > 1 &&
                        (grantResults[0] == PermissionChecker.PERMISSION_GRANTED
                                && grantResults[1] == PermissionChecker.PERMISSION_GRANTED))) {
            Intent i = new Intent(MainActivity.this, CameraActivity.class);
            startActivity(i);
        } else if (requestCode == 1 &&
                (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED)) {
            SysUtils.checkSD(getApplicationContext());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean needBackground() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // If either camera or storage permission is missing, both are requested under code 0 and
        // the camera is opened later from onRequestPermissionsResult; the tap is logged in both
        // cases.
        if (v == mCameraButton) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PermissionChecker.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            } else {
                Intent i = new Intent(MainActivity.this, CameraActivity.class);
                startActivity(i);
            }
            LogEventUtils.logEvent("home_carema_button");

        } else if (v == mBeautifyButton) {
            JumpUtils.jumpToPhotoPicker(MainActivity.this, null);
            LogEventUtils.logEvent("home_edit_button");
        } else if (v == mMoreButton) {
            Intent i = new Intent(MainActivity.this, StoreMainActivity.class);
            startActivity(i);
            LogEventUtils.logEvent("home_effects_button");
        } else if (v == mAdNotiView) {
            showInterstitialAd(false);
            LogEventUtils.logFirebase("home_ad_button");
        } else if (v == mSettingNotiView) {
            Intent i = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(i);
        } else if (v == mCollageButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://atracking-auto.appflood.com/transaction/post_click?offer_id=YOUR_OFFER_ID&aff_id=YOUR_AFFILIATE_ID"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v == mArrowImageView) {
            if (mRecyclerViewAdapter.getItemCount() > 0) {
                moveToPosition(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LogEventUtils.logFirebase("homepage_launch");

        // Half a second after each resume the carousel shows the next ad and the timer is
        // restarted, so the full delay is counted again from that change.
        if (mAdLayout != null) {
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    mAdLayout.changeAd();
                    resetRunnable();
                }
            }, 500);
        }
        if (mMainAdView != null) {
            mMainAdView.updateAdUI();
        }
        if (TaskManager.isNeedRecheckNet()) {
            TaskManager.startTask(this, false);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Because back only moves the task to the background, the activity usually survives, and
        // returning to it reaches the else branch and tries an automatic interstitial.
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            showInterstitialAd(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Keeps the activity alive in the background instead of finishing it, so the next start
        // resumes this instance and does not run onCreate again.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Aligns item n with the top of the list. If n sits above or at the first visible item,
     * scrollToPosition brings it in and onScrolled corrects it afterwards. If it is already on
     * screen, it scrolls by the child's top offset: with firstItem 0, lastItem 3 and n 1, child 1
     * with top 640 gives scrollBy(0, 640). If n lies below the last visible item, nothing happens.
     */
    private void moveToPosition(int n) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        logNewsFeed();
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(n);
            needScrollCorrection = true;
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        }
    }

    /**
     * Opens the ad fragment only when none exists or its dialog is not showing, so repeated
     * resumes or taps never stack dialogs. The automatic path, passing 3, also needs the home-page
     * interstitial to be loaded; the manual path passes 0 and has no such check.
     */
    private void showInterstitialAd(boolean auto) {
        if (auto) {
            if (MainAdManager.isLoadSuccess(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_PAGE_INTER)) {
                if (mAdFragment == null) {
                    mAdFragment = JumpUtils.jumpToAdFragment(getSupportFragmentManager(), 3);
                } else {
                    Dialog dialog = mAdFragment.getDialog();
                    if (dialog == null || !dialog.isShowing()) {
                        mAdFragment = JumpUtils.jumpToAdFragment(getSupportFragmentManager(), 3);
                    }
                }
            }
        } else {
            if (mAdFragment == null) {
                mAdFragment = JumpUtils.jumpToAdFragment(getSupportFragmentManager(), 0);
            } else {
                Dialog dialog = mAdFragment.getDialog();
                if (dialog == null || !dialog.isShowing()) {
                    mAdFragment = JumpUtils.jumpToAdFragment(getSupportFragmentManager(), 0);
                }
            }
        }

    }

    /**
     * Builds the list and its header and wires every control. The header is given to the adapter
     * before the adapter is attached, and all controls are looked up inside that header view, not
     * in the activity layout.
     */
    private void initViews() {
        mRecyclerView = findViewById(R.id.main_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The gap goes above every item except position 0, so the header stays flush with the top.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(UIUtils.rp(15)));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter is told while a drag or fling is in progress; on reaching idle the
                // feed-seen check runs, so plain user scrolling can also trigger that event.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mRecyclerViewAdapter.setScrolling(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mRecyclerViewAdapter.setScrolling(false);
                    logNewsFeed();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs once after a scrollToPosition jump: position 1 is child 1 - firstItem, and
                // scrolling by its top offset moves it to the top edge of the list.
                if (needScrollCorrection) {
                    needScrollCorrection = false;
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    //先从RecyclerView的LayoutManager中获取第一项的Position
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int top = mRecyclerView.getChildAt(1 - firstItem).getTop();
                    mRecyclerView.scrollBy(0, top);
                }
            }
        });

        mRecyclerViewAdapter = new MainRecyclerViewAdapter(getApplicationContext());

        mRecyclerViewAdapter.setOnItemClickListener(new XBaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(XBaseRecyclerAdapter adapter, int position) {
                MainNewsMessage mainNewsMessage = mRecyclerViewAdapter.getItem(position);

                if (mainNewsMessage != null) {
                    // Types match what generateMessageList assigns: 0 is a news message, 1 a
                    // filter and 2 a sticker; items of any other type, and null items, do nothing.
                    if (mainNewsMessage.getType() == 0) {
                        JumpUtils.jumpToMessage(MainActivity.this, mainNewsMessage.getTitle(),
                                mainNewsMessage.getClickUrl());
                        // News taps are counted with code 3; notification opens in
                        // checkAndJumpNotification use code 2.
                        EffectLogManager.addDownloadEffectCount(3, mainNewsMessage.getId(), false);
                    } else if (mainNewsMessage.getType() == 1 || mainNewsMessage.getType() == 2) {
                        long effectId = mainNewsMessage.getId();
                        boolean isFilter = mainNewsMessage.getType() == 1;
                        // A downloaded effect opens straight in the camera with that effect's id;
                        // otherwise its detail page opens so it can be fetched first.
                        boolean isDownload = isFilter ? FilterManager.getManager().isDownloaded(effectId) :
                                StickerManager.getManager().isDownloaded(effectId);

                        if (isDownload) {
                            JumpUtils.jumpToCameraActivity(MainActivity.this, mainNewsMessage.getType() ==
                                    1 ? "filter" :
                                    "sticker", mainNewsMessage.getId());
                        } else {
                            // The casts rely on generateMessageList attaching a FilterEffect to
                            // type 1 items and a StickerEffect to type 2 items.
                            if (mainNewsMessage.getType() == 1) {
                                JumpUtils.jumpToFilterDetail(MainActivity.this, (FilterEffect) mainNewsMessage.getEffect(), 0);
                            } else {
                                JumpUtils.jumpToStickerDetail(MainActivity.this, (StickerEffect) mainNewsMessage.getEffect(),
                                        0);
                            }
                        }
                    }
                }

            }

            @Override
            public void onLongClick(XBaseRecyclerAdapter adapter, int position) {

            }
        });
        // Inflated without a parent, so the header's layout params come from its own root, which
        // the margin code below casts to RelativeLayout params.
        View header = View.inflate(this, R.layout.main_page_header, null);
        mRecyclerViewAdapter.setHeaderView(header);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        mImgPapaya = header.findViewById(R.id.img_papaya);

        mBgImageView = header.findViewById(R.id.main_bg_image_view);
        mBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBgImageView.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_NORMAL);
        mBgImageView.setCanvasStyle(NetworkImageView.CanvasStyle.CANVAS_STYLE_BOTTOM_ARC);
        mBgImageView.setImageResource(R.mipmap.home_back);

        mBeautifyButton = header.findViewById(R.id.main_beauty_button);
        UIUtils.setBackgroundRoundCornerColor(mBeautifyButton, getResources().getColor(R.color.colorPink), UIUtils.rp(50));
        UIUtils.setTouchEffect(mBeautifyButton);
        mBeautifyButton.setOnClickListener(this);

        mMoreButton = header.findViewById(R.id.main_more_button);
        UIUtils.setBackgroundRoundCornerColor(mMoreButton, 0xff42a8ff, UIUtils.rp(6));
        UIUtils.setTouchEffect(mMoreButton);
        mMoreButton.setOnClickListener(this);

        mButtonAdLayout = header.findViewById(R.id.main_ad_button);
        // When the home-menu ad slot is enabled, the ad view fills the button container; otherwise
        // the container only shows a default image, mMainAdView stays null, and onResume skips its
        // UI update.
        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU)) {
            mMainAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_MENU);
            mMainAdView.setAdType(MainAdView.AdType.AD_TYPE_HOME_BUTTON);
            mButtonAdLayout.addView(mMainAdView
                    , new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            mButtonAdLayout.setBackgroundResource(R.mipmap.main_ad_menu_default);
        }

        mCollageButton = header.findViewById(R.id.main_collage_button);
        UIUtils.setBackgroundRoundCornerColor(mCollageButton, 0xfffff4e1, UIUtils.rp(6));
        UIUtils.setTouchEffect(mCollageButton);

        // The collage button is filled with an ad card; only the title, icon and action label are
        // set and the large image is hidden.
        View adView = View.inflate(this, R.layout.main_fb_main_menu_ad, null);
        mCollageButton.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView nativeAdAdImage = adView.findViewById(R.id.native_ad_ad_image);
        nativeAdAdImage.setVisibility(View.GONE);
        final ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView btn = adView.findViewById(R.id.native_ad_action);
        btn.setText(R.string.download);

        // With no menu-ad config a built-in title and default icon are shown; otherwise the title
        // comes from app_name, falling back to an empty string, and the icon is downloaded at 30
        // by 30 scaled units.
        JSONObject adJson = CameraConfig.getMenuAd();

        if (adJson == null) {
            title.setText("Flash Cleaner");
            nativeAdIcon.setImageResource(R.mipmap.default_ad);
        } else {
            title.setText(Utils.jsonString(adJson, "app_name", ""));
            DownloadManager.downloadBitmap(Utils.jsonString(adJson, "icon", ""), UIUtils.rp(30), UIUtils.rp(30),
                    new DownloadManager.OnBitmapDownloadListener() {
                        @Override
                        public void onProgress(String url, int progress, int total) {

                        }

                        @Override
                        public void onBitmapFinish(String url, final Bitmap bitmap) {
                            // The download callback is not assumed to be on the UI handler's
                            // thread, so the bitmap is passed back through runInHandlerThread
                            // before touching the view.
                            UIUtils.runInHandlerThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeAdIcon.setImageBitmap(bitmap);
                                }
                            });
                        }
                    });
        }

        mCollageButton.setOnClickListener(this);

        mCameraButton = header.findViewById(R.id.main_camera_button);

        UIUtils.setBackgroundRoundCornerColor(mCameraButton, getResources().getColor(R.color.colorPrimary), UIUtils.rp(50));
        UIUtils.setTouchEffect(mCameraButton);

        mCameraButton.setOnClickListener(this);

        mAdNotiView = header.findViewById(R.id.main_ad_noti_view);
        // The gift button is hidden when ads are off but is still set up, so setNotiAnimation's
        // isShown check is what stops it animating in that case.
        if (VIPAdManager.getVipAdManager().isNoAd()) {
            mAdNotiView.setVisibility(View.GONE);
        }
        mAdNotiView.setSavedKey("app_last_video_noti");
        mAdNotiView.setImageRes(R.mipmap.gift_00);

        mAdNotiView.setBackgroundColor(Color.TRANSPARENT);
        mAdNotiView.setOnClickListener(this);
        setNotiAnimation();

        mSettingNotiView = header.findViewById(R.id.main_setting_noti_view);
        mSettingNotiView.setImageRes(R.mipmap.main_noti_setting);
        UIUtils.setTouchEffect(mSettingNotiView);
        mSettingNotiView.setOnClickListener(this);

        mAdLayout = header.findViewById(R.id.main_ad_layout);

        // Centres the button block vertically against a 509-unit design height. For example, if
        // HEIGHT is 1920 and rp(509) gives 1527, both layouts get a top margin of (1920 - 1527) /
        // 2 = 196; a screen shorter than the design gives a negative margin.
        int cameraButtonVerticalMargin = (SysUtils.HEIGHT - UIUtils.rp(509)) / 2;


        LinearLayout cameraLayout = header.findViewById(R.id.main_button_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
        params.topMargin = cameraButtonVerticalMargin;
        cameraLayout.setLayoutParams(params);
        LinearLayout moreLayout = header.findViewById(R.id.main_more_button_layout);
        RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreLayout.getLayoutParams();
        moreParams.topMargin = cameraButtonVerticalMargin;
        moreLayout.setLayoutParams(moreParams);

        mArrowImageView = header.findViewById(R.id.main_down_arrow);
        mArrowImageView.setOnClickListener(this);

        // With the carousel enabled, after 2 seconds the background turns into a blurred copy of
        // the same image, the carousel replaces the header picture, and rotation starts. The delay
        // is the setting's seconds times 1000 (6 gives 6000 ms), or 8000 ms when the setting is
        // missing or not positive.
        boolean show = CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL);

        if (show) {
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    mBgImageView.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BLUR);
                    mBgImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.home_back));
                    mAdLayout.setVisibility(View.VISIBLE);
                    mImgPapaya.setVisibility(View.GONE);

                    AdSetting adSetting = CameraConfig.getAdSetting(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL);
                    REFRESH_AD_DELAY = (adSetting != null && adSetting.getDelayTime() > 0) ? adSetting.getDelayTime() * 1000 : 8000;
                    resetRunnable();
                }
            }, 2 * 1000);
        }
    }

    /**
     * Cached JSON strings, if any, are parsed on a new thread and build the list straight away.
     * The network path runs when a config refresh is due or nothing is cached. Both can run, so
     * the list may be set twice, once from cache and once from the server, in whichever order they
     * finish.
     */
    @SuppressWarnings("unchecked")
    private void fetchNewsFeed() {
        final String local = SharedPreferencesUtils.getString("home_message_local_key", "");
        boolean hadLocalData = Utils.isNotEmpty(local);
        if (hadLocalData) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    newsMessages = parseNewsFeed(local, false);
                    // The sticker and filter caches are read even when they are empty;
                    // parseMainEffect then returns null and that source adds nothing to the list.
                    stickerEffects = (List<StickerEffect>) parseMainEffect(SharedPreferencesUtils.getString("home_message_sticker_key", ""),
                            false, false);
                    filterEffects = (List<FilterEffect>) parseMainEffect(SharedPreferencesUtils.getString("home_message_filter_key", ""),
                            true, false);
                    // Starting the counter at 3 makes the first increment reach 4, which is above
                    // 2, so the cached lists are merged right away without waiting for any
                    // request.
                    caculateMainMessageCount(new AtomicInteger(3));
                }
            }).start();
        }
        if (CameraConfig.needUpdateConfig() || !hadLocalData) {
            // Shared by the three requests, starting at 0: each success or failure adds one, and
            // the third report, whatever its order or outcome, builds the list.
            final AtomicInteger queryCount = new AtomicInteger();
            URLRequest messageRequest = new URLRequest("/api/get_message");
            messageRequest.addPostParam("max_message_id", "0");
            messageRequest.addPostParam("key", "stream");
            messageRequest.setDelegate(new URLRequest.RequestDelegate() {
                @Override
                public void requestFailed(URLRequest request, int statusCode) {
                    caculateMainMessageCount(queryCount);
                }

                @Override
                public void requestFinished(URLRequest request) {
                    String data = request.getString();
                    newsMessages = parseNewsFeed(data, true);
                    caculateMainMessageCount(queryCount);
                }
            }).start();
            // The sticker and filter requests use the same endpoint and differ only in the key,
            // which picks the homepage sticker or filter set.
            URLRequest stickerRequest = new URLRequest("api/get_all_resources");

            stickerRequest.addPostParam("key", "sticker_show_homepage");
            stickerRequest.addPostParam("catelog", "");
            stickerRequest.addPostParam("category", "");

            stickerRequest.setDelegate(new URLRequest.RequestDelegate() {
                @Override
                public void requestFailed(URLRequest request, int statusCode) {
                    caculateMainMessageCount(queryCount);
                }

                @Override
                public void requestFinished(URLRequest request) {
                    String data = request.getString();
                    stickerEffects = (List<StickerEffect>) parseMainEffect(data, false, true);
                    caculateMainMessageCount(queryCount);
                }
            }).start();

            URLRequest filterRequest = new URLRequest("api/get_all_resources");
            filterRequest.addPostParam("key", "filter_show_homepage");
            filterRequest.addPostParam("catelog", "");
            filterRequest.addPostParam("category", "");
            filterRequest.setDelegate(new URLRequest.RequestDelegate() {
                @Override
                public void requestFailed(URLRequest request, int statusCode) {
                    caculateMainMessageCount(queryCount);
                }

                @Override
                public void requestFinished(URLRequest request) {
                    String data = request.getString();
                    filterEffects = (List<FilterEffect>) parseMainEffect(data, true, true);
                    caculateMainMessageCount(queryCount);
                }
            }).start();
        }
    }

    // The list is built once all three sources (messages, stickers, filters) have returned
    private void caculateMainMessageCount(AtomicInteger count) {
        // The list is built only once the counter passes 2. Example: message fails (1), filter
        // succeeds (2), sticker succeeds (3), and on that third call the list is built from
        // whatever the fields hold.
        if (count.addAndGet(1) > 2) {
            generateMessageList();
        }
    }

    /**
     * Returns null when the string does not parse as a JSON array; otherwise a list that skips
     * entries the effect parser rejects, which may be empty. The flag chooses both the parser and
     * which cache key gets written.
     */
    private List<? extends BaseEffect> parseMainEffect(String string, boolean isFilter, boolean saveToLocal) {
        List<BaseEffect> baseEffects = null;
        JSONArray jsonArray = Utils.parseJsonArray(string);
        if (jsonArray != null) {
            baseEffects = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = Utils.getJsonObject(jsonArray, i);
                BaseEffect effect;
                if (isFilter) {
                    effect = FilterEffect.parseJsonObject(jsonObject);
                } else {
                    effect = StickerEffect.parseJsonObject(jsonObject);
                }
                if (effect != null) {
                    baseEffects.add(effect);
                }
            }

            // The raw string is cached only after it has parsed as an array, so a response that is
            // not an array never replaces a usable cache.
            if (saveToLocal) {
                SharedPreferencesUtils.saveString(isFilter ? "home_message_filter_key" : "home_message_sticker_key",
                        string);
            }
        }

        return baseEffects;
    }

    /**
     * Works like parseMainEffect: null when the input is not a JSON array, entries that fail to
     * parse are dropped, and the raw text is cached only on request after a successful parse.
     */
    private List<MainPageMessage> parseNewsFeed(String str, boolean saveToLocal) {
        List<MainPageMessage> messages = null;
        JSONArray jsonArray = Utils.parseJsonArray(str);
        if (jsonArray != null) {
            messages = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = Utils.getJsonObject(jsonArray, i);
                MainPageMessage mainPageMessage = MainPageMessage.fromJson(jsonObject);
                if (mainPageMessage != null) {
                    messages.add(mainPageMessage);
                }
            }

            if (saveToLocal) {
                SharedPreferencesUtils.saveString("home_message_local_key", str);
            }
        }

        return messages;
    }


    /**
     * Interleaves the three sources by index: for each i it adds message i, then sticker i, then
     * filter i, skipping any list that is null or too short. With 2 messages, 3 stickers and 1
     * filter, count is 3 and the order is M0, S0, F0, M1, S1, S2.
     */
    private void generateMessageList() {
        int messageCount = (newsMessages == null) ? 0 : newsMessages.size();
        int stickerCount = (stickerEffects == null) ? 0 : stickerEffects.size();
        int filterCount = (filterEffects == null) ? 0 : filterEffects.size();

        final int count = Math.max(Math.max(messageCount, stickerCount), filterCount);

        LogUtils.w("messageCount %s stickerCount = %s filterCount %s", messageCount, stickerCount, filterCount);

        // When all three sources are empty or null the adapter is not touched, so it keeps
        // whatever list it showed before.
        if (count > 0) {
            final List<MainNewsMessage> result = new ArrayList<>(messageCount + stickerCount + filterCount);
            for (int i = 0; i < count; i++) {
                if (newsMessages != null && newsMessages.size() > i) {
                    MainPageMessage pageMessage = newsMessages.get(i);
                    if (pageMessage != null) {
                        MainNewsMessage message = new MainNewsMessage();
                        message.setTitle(pageMessage.getTitle());
                        message.setDesc(pageMessage.getContent());
                        message.setImageUrl(pageMessage.getImageUrl());
                        message.setClickUrl(pageMessage.getLink());
                        message.setType(0);
                        message.setId(pageMessage.getId());
                        result.add(message);
                    }
                }


                if (stickerEffects != null && stickerEffects.size() > i) {
                    StickerEffect stickerEffect = stickerEffects.get(i);
                    if (stickerEffect != null) {
                        MainNewsMessage message = new MainNewsMessage();
                        message.setTitle(stickerEffect.category);
                        message.setImageUrl(stickerEffect.preview);
                        message.setId(stickerEffect.effectId);
                        message.setEffect(stickerEffect);
                        message.setType(2);
                        result.add(message);
                    }
                }

                if (filterEffects != null && filterEffects.size() > i) {
                    FilterEffect filterEffect = filterEffects.get(i);
                    if (filterEffect != null) {
                        MainNewsMessage message = new MainNewsMessage();
                        message.setTitle(filterEffect.category);
                        message.setEffect(filterEffect);
                        message.setImageUrl(filterEffect.preview);
                        message.setId(filterEffect.effectId);
                        message.setType(1);
                        result.add(message);
                    }
                }
            }

            // The merged list is built on the calling thread and only handed to the adapter
            // through the UI handler.
            UIUtils.runInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.w("message size %s", newsMessages == null ? 0 : newsMessages.size());
                    mRecyclerViewAdapter.setDataList(result);
                }
            });
        }
    }

    /**
     * Asks the server for the home-page carousel entries and parses them into effects.
     */
    private void updateImageList() {
        URLRequest carouselRequest = new URLRequest("/api/get_home_page_carousel");
        carouselRequest.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFailed(URLRequest request, int statusCode) {

            }

            @Override
            public void requestFinished(URLRequest request) {
                String string = request.getString();
                JSONArray jsonArray = Utils.parseJsonArray(string);
                if (jsonArray != null) {
                    List<BaseEffect> effects = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = Utils.getJsonObject(jsonArray, i);
                        if (jsonObject != null) {
                            BaseEffect effect;
                            // An entry that has a filter_mod key is parsed as a filter and any
                            // other entry as a sticker; null objects and entries the parser
                            // rejects are dropped.
                            if (jsonObject.has("filter_mod")) {
                                effect = FilterEffect.parseJsonObject(jsonObject);
                            } else {
                                effect = StickerEffect.parseJsonObject(jsonObject);
                            }
                            if (effect != null) {
                                effects.add(effect);
                            }
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Called from onCreate and onNewIntent, so a tapped notification is handled both on a cold
     * start and when the existing instance is brought forward.
     */
    private void checkAndJumpNotification(Intent intent) {
        int notiType = intent.getIntExtra("notification_type", 0);
        LogUtils.d("checkAndJumpNotification type %s", notiType);
        if (notiType > 0) {
            long notiId = intent.getLongExtra("notification_id", 0);
            String notiData = intent.getStringExtra("notification_data");
            // Type 1 only gets counted. Types 2 and 3 open the effect store, with 2 mapped to 1
            // and 3 to 0. Type 4 opens a message page using notification_data as the address.
            // Higher types only get counted.
            if (notiType != 1) {
                if (notiType < 4) {
                    JumpUtils.jumpToStoreEffect(MainActivity.this, notiType == 2 ? 1 : 0, 0);
                } else if (notiType == 4) {
                    JumpUtils.jumpToMessage(MainActivity.this, "Message", notiData);
                }
            }
            // Every positive notification type is counted with code 2, whether or not it opened a
            // page; type 0 means no notification extras and does nothing.
            EffectLogManager.addDownloadEffectCount(2, notiId, false);
        }
    }

    /**
     * The feed counts as seen once the last visible position is past 0, meaning something beyond
     * the first list item is on screen.
     */
    private void logNewsFeed() {
        if (!isLogNewsFeedSeen) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            if (lastItem > 0) {
                LogEventUtils.logFirebase("new_feed_show");
                isLogNewsFeedSeen = true;
            }
        }

    }

    /**
     * Each tick plays the gift animation if the button is on screen and then posts itself again 3
     * seconds later, until the fragment manager is destroyed; the first tick comes 3 seconds after
     * setup.
     */
    private void setNotiAnimation() {
        UIUtils.postInHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (mAdNotiView != null && mAdNotiView.isShown()) {
                    if (mAnimationDrawable == null) {
                        mAnimationDrawable = new AnimationDrawable();
                        // Frames are taken from 26 resource ids counting up from gift_00, each
                        // shown for 30 ms, so one pass takes 780 ms.
                        for (int i = 0; i < 26; i++) {
                            mAnimationDrawable.addFrame(getResources().getDrawable(R.mipmap.gift_00 + i), 30);
                        }
                    }
                    mAdNotiView.addImageAnimation(mAnimationDrawable, R.mipmap.gift_00);
                }
                if (!getSupportFragmentManager().isDestroyed()) {
                    UIUtils.postInHandlerThread(this, 3000);
                }
            }
        }, 3000);
    }


    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Position 0 is the header, so every feed item gets a top gap of the given size and
            // the header gets none.
            if (parent.getChildPosition(view) != 0)

                outRect.top = space;

        }
    }
}
