/*
 * Edits one photo in one of three modes taken from the "effect" extra: 0 applies a skin-whitening
 * filter whose strength a slider sets, 1 places sticker overlays picked from a paged grid, and 2
 * applies a filter picked from a horizontal effect strip. onCreate binds a MagicEngine to the
 * image view, then initViewData loads the bitmap and builds the mode's views, then
 * initRecyclerView fills the strip. initRecyclerView depends on the sticker pager adapter that
 * initViewData creates. onNewIntent reselects an effect by id when the screen is opened again. The
 * confirm button saves through LocalPhotoManager, and onSaveFinished broadcasts the saved path
 * with the applied sticker and filter ids before finishing.
 */
package com.jalvedex.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.broadcast.BroadCastUtils;
import com.jalvedex.camera.adapter.EffectAdapter;
import com.jalvedex.camera.adapter.StickerPagerAdapter;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.manager.EffectBaseManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.sticker.EffectUtil;
import com.jalvedex.sticker.MyImageViewDrawableOverlay;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.FilterProgressView;
import com.jalvedex.view.PageControlView;
import com.seu.magicfilter.MagicEngine;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.seu.magicfilter.widget.MagicImageView;
import com.seu.magicfilter.widget.base.MagicBaseView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEffectEditorActivity extends BaseActivity
        implements View.OnClickListener, LocalPhotoManager.OnPhotoSaveListener {
    // Editor modes passed in the "effect" extra
    private static final int DEFAULT_MODE_ORIGIN = 0;
    /**
     * Sticker mode is also the default when the intent carries no "effect" extra.
     */
    private static final int DEFAULT_MODE_STICKER = 1;
    private static final int DEFAULT_MODE_FILTER = 2;

    @BindView(R.id.img_photo_editer)
    private MagicImageView mMagicImageView;
    @BindView(R.id.photo_drawing_view_origin_image)
    private ImageView mOriginImageView;
    @BindView(R.id.ll_selecter_effect)
    private LinearLayout effectLayout;
    @BindView(R.id.photo_drawing_view_container)
    private RelativeLayout drawArea;
    @BindView(R.id.photo_sticker_layout)
    private LinearLayout mStickerLayout;
    @BindView(R.id.photo_editor_filter_progress)
    private FilterProgressView progressView;
    @BindView(R.id.view_recyclerview)
    private RecyclerView recyclerView;
    @BindView(R.id.tv_title)
    private TextView tvTitle;
    @BindView(R.id.photo_sticker_view_pager)
    private ViewPager mStickerViewPager;
    @BindView(R.id.photo_sticker_page_control)
    private PageControlView mStickerPageControlView;
    private MyImageViewDrawableOverlay mStickerOverlay;
    private EffectAdapter mEffectAdapter;
    private StickerPagerAdapter mStickerPageAdapter;

    /**
     * Set from the intent before any view setup, so this initial value only shows which mode the
     * field stands for.
     */
    private int mEffectType = 1;
    /**
     * -1 means nothing is selected. It is also what backToLastIndex receives when a click on an
     * undownloaded item has no earlier choice to fall back to.
     */
    private int mFilterIndex = -1;
    /**
     * -1 until a sticker set is chosen; initRecyclerView replaces it with the first downloaded
     * set.
     */
    private int mStickerIndex = -1;
    /**
     * 0 means no filter was applied, and onSaveFinished then leaves the "applied_filter" key out.
     * Only setFilterType sets it, and only when the filter mode maps to a known MagicFilterType.
     */
    private long mAppliedFilterId = 0;
    /**
     * Holds one entry per sticker placed on the overlay, so placing the same sticker twice stores
     * its id twice. Removing a sticker drops one occurrence.
     */
    private ArrayList<Long> mAppliedStickerIds = new ArrayList<>(4);

    private MagicEngine mMagicEngine;
    private String mImagePath;

    @Override
    protected boolean isNoTitle() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_effect_editor);

        mEffectType = getIntent().getIntExtra("effect", DEFAULT_MODE_STICKER);
        mImagePath = getIntent().getStringExtra("image_path");

        MagicEngine.Builder builder = new MagicEngine.Builder();
        // The engine must exist before initViewData, because origin mode and the slider listener
        // call into it.
        mMagicEngine = builder.build(mMagicImageView);

        // Must run before initRecyclerView. In sticker mode that method calls mStickerPageAdapter,
        // which is created here, and a null adapter would throw a NullPointerException.
        initViewData();

        initRecyclerView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mEffectType = intent.getIntExtra("effect", DEFAULT_MODE_STICKER);
        String path = intent.getStringExtra("image_path");
        long effectId = intent.getLongExtra("effect_id", 0);
        if (Utils.isNotEmpty(path)) {
            mImagePath = path;
        }
        if (mEffectType == DEFAULT_MODE_ORIGIN || effectId <= 0) {
            return;
        }

        effectLayout.setVisibility(View.VISIBLE);
        List<BaseEffect> list;
        if (mEffectType == DEFAULT_MODE_STICKER) {
            list = StickerManager.getManager().getAllEffects();
        } else {
            list = FilterManager.getManager().getAllEffects();
        }
        // The log type is 1 for filters and 2 for stickers, the same mapping initRecyclerView
        // uses.
        mEffectAdapter.setLogType((mEffectType == DEFAULT_MODE_FILTER ? 1 : 2));
        mEffectAdapter.setDataList(list);
        int index = EffectBaseManager.getIndexById(effectId, list);
        // An id missing from the list leaves the strip refilled but with no new selection.
        if (index >= 0) {
            if (mEffectType == DEFAULT_MODE_STICKER) {
                // The pager exists only if initViewData already ran in sticker mode. Building it
                // here also reloads the bitmap and adds a new overlay to the drawing area.
                if (mStickerPageAdapter == null) {
                    initViewData();
                }
                mStickerIndex = index;
                StickerEffect stickerEffect = (StickerEffect) mEffectAdapter.getItem(mStickerIndex);
                if (stickerEffect != null) {
                    mEffectAdapter.setSelectedPostion(mStickerIndex);
                    mStickerPageAdapter.setDataList(stickerEffect);
                    mStickerViewPager.setCurrentItem(0);
                    mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                    mStickerPageControlView.setCurrentIndex(0);
                }
            } else if (mEffectType == DEFAULT_MODE_FILTER) {
                mFilterIndex = index;
                final FilterEffect filterEffect = (FilterEffect) mEffectAdapter.getItem(mFilterIndex);
                mEffectAdapter.setSelectedPostion(mFilterIndex);
                // The filter is applied after a 1000 ms delay instead of at once; the index and
                // highlight update immediately.
                UIUtils.postInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        setFilterType(filterEffect);
                    }
                }, 1000L);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In origin mode the tag records whether whitening is on. For example, a tag of true
        // switches the filter to NONE and stores false, and the next click restores SKINWHITEN.
        // Clicks on the sticker overlay reach this method too but match no branch.
        if (v == mOriginImageView) {
            boolean isEffected = Utils.parseBoolean(mOriginImageView.getTag());
            mMagicEngine.setFilter(isEffected ? MagicFilterType.NONE : MagicFilterType.SKINWHITEN);
            mOriginImageView.setTag(!isEffected);
        }
    }

    private void initViewData() {
        mMagicImageView.setScaleType(MagicBaseView.ScaleType.CENTER_INSIDE);
        // The bitmap is decoded to fit the screen width and the screen height minus 150 rp.
        mMagicImageView.setImageBitmap(UIUtils.getBitmapFromInputStream(mImagePath, SysUtils.WIDTH, (SysUtils.HEIGHT - UIUtils.rp(150))));
        if (mEffectType == DEFAULT_MODE_STICKER) {
            // Clears EffectUtil's state before a new overlay is built; onSaveFinished clears it
            // again on success.
            EffectUtil.clear();
            mStickerOverlay = (MyImageViewDrawableOverlay) View.inflate(getApplicationContext(), R.layout.view_drawable_overlay, null);
            mStickerOverlay.setOnClickListener(this);
            mStickerOverlay.setForceSingleSelection(false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ABOVE, R.id.ll_selecter_effect);
            mStickerOverlay.setLayoutParams(lp);
            // Stays invisible until the first sticker bitmap is added, and becomes invisible again
            // when the last one is removed.
            mStickerOverlay.setVisibility(View.INVISIBLE);
            drawArea.addView(mStickerOverlay);
            initStickerViewPager();
            showStickerView(true);
            SharedPreferencesUtils.saveBoolean("not_first_into_sticker", true);
        } else if (mEffectType == DEFAULT_MODE_ORIGIN) {
            effectLayout.setVisibility(View.GONE);
            // Whitening is applied 500 ms later, and the tag is set to true at that point so the
            // onClick toggle starts from "on".
            UIUtils.postInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    mMagicEngine.setFilter(MagicFilterType.SKINWHITEN);
                    mOriginImageView.setTag(true);
                }
            }, 500L);
            UIUtils.setBackgroundRoundCornerColor(mOriginImageView, Color.WHITE, UIUtils.rp(25));
            mOriginImageView.setOnClickListener(this);
            mOriginImageView.setVisibility(View.VISIBLE);
        } else {
            SharedPreferencesUtils.saveBoolean("not_first_into_filter", true);
        }
        tvTitle.setText(mEffectType == DEFAULT_MODE_STICKER ? R.string.stickers : mEffectType == DEFAULT_MODE_FILTER ? R.string.filters : R.string.tone);
        // The slider is shown only in origin mode, but its listener is wired in every mode. It
        // starts at 100 of 100, which is a rate of 1.0.
        if (mEffectType == DEFAULT_MODE_ORIGIN) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        progressView.setMaxLength(100);
        progressView.setCurrent(100);
        progressView.setOnProgressChangeListener(new FilterProgressView.OnProgressChangeListener() {
            @Override
            public void onChange(int max, int current) {
                LogUtils.w("onChange %s current %s", max, current);
                // The float cast avoids integer division. For example, 50 of 100 gives 0.5, where
                // int division would give 0.
                mMagicEngine.setFilterRate((float) current / max);
                mMagicImageView.requestRender();
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created only once, so a repeated call reuses it and the list it already
        // holds.
        if (mEffectAdapter == null) {
            mEffectAdapter = new EffectAdapter(this);
            recyclerView.setAdapter(mEffectAdapter);
        }
        // Origin mode (0) gets no list, because its strip is hidden.
        if (mEffectType > 0) {
            mEffectAdapter.setLogType(mEffectType == DEFAULT_MODE_FILTER ? 1 : 2);
            mEffectAdapter.setDataList(mEffectType == DEFAULT_MODE_STICKER ? StickerManager.getManager().getAllEffects() : FilterManager.getManager().getAllEffects());
        }
        if (mEffectType == DEFAULT_MODE_STICKER) {
            // Picks the first downloaded sticker set when none is chosen yet.
            if (mStickerIndex < 0) {
                mStickerIndex = StickerManager.getManager().getFirstDownloadIndex();
            }
            // If no set is downloaded, the index stays -1 and the pager stays empty.
            if (mStickerIndex >= 0) {
                StickerEffect stickerEffect = (StickerEffect) mEffectAdapter.getItem(mStickerIndex);
                mEffectAdapter.setSelectedPostion(mStickerIndex);
                mStickerPageAdapter.setDataList(stickerEffect);
                mStickerViewPager.setCurrentItem(0);
                mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                mStickerPageControlView.setCurrentIndex(0);
            }
        } else {
            if (mFilterIndex >= 0) {
                mEffectAdapter.setSelectedPostion(mFilterIndex);
            }
        }
        mEffectAdapter.setOnItemClickListener(new XBaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(XBaseRecyclerAdapter adapter, int positon) {
                // A downloaded effect is applied directly. For any other effect, the highlight
                // reverts to the previous choice and, when online, the effect's detail screen
                // opens.
                BaseEffect baseEffect = mEffectAdapter.getItem(positon);
                boolean isFilter = mEffectType == DEFAULT_MODE_FILTER;
                if (baseEffect.isDownloaded) {
                    if (mEffectType == DEFAULT_MODE_STICKER) {
                        // Picking a sticker from the pager hides it, so choosing a set shows it
                        // again.
                        showStickerView(true);
                        mStickerIndex = positon;
                        mStickerPageAdapter.setDataList((StickerEffect) baseEffect);
                        mStickerViewPager.setCurrentItem(0);
                        mStickerPageControlView.setMaxCount(mStickerPageAdapter.getCount());
                        mStickerPageControlView.setCurrentIndex(0);
                    } else {
                        mFilterIndex = positon;
                        FilterEffect filterEffect = (FilterEffect) baseEffect;
                        setFilterType(filterEffect);
                    }
                } else {
                    mEffectAdapter.backToLastIndex((isFilter ? mFilterIndex : mStickerIndex));
                    // When offline, the click only reverts the highlight.
                    if (!NetWorkManager.isOffLine(PhotoEffectEditorActivity.this)) {
                        if (isFilter) {
                            JumpUtils.jumpToFilterDetail(PhotoEffectEditorActivity.this, (FilterEffect) baseEffect, 2);
                        } else {
                            JumpUtils.jumpToStickerDetail(PhotoEffectEditorActivity.this, (StickerEffect) baseEffect, 2);
                        }
                    }
                }
            }

            @Override
            public void onLongClick(XBaseRecyclerAdapter adapter, int position) {
            }
        });
    }

    @OnClick(R.id.btnStore)
    private void storeClick(View view) {
        // The second argument is 1 for sticker mode and 0 otherwise; the detail screens also
        // receive 2 as the last argument.
        JumpUtils.jumpToStoreEffect(PhotoEffectEditorActivity.this, mEffectType == DEFAULT_MODE_STICKER ? 1 : 0, 2);
        LogEventUtils.logEvent("edit_store_button");
    }

    @OnClick(R.id.btnCancel)
    private void cancelClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.btnAffirm)
    private void affirmClick(View view) {
        // Sticker mode saves the original image combined with the overlay. The other modes save
        // the engine's filtered output to a new local path.
        if (mEffectType == DEFAULT_MODE_STICKER) {
            LocalPhotoManager.saveStickerPhoto(mImagePath, mStickerOverlay, false, true, this);
        } else {
            // If the user toggled whitening off, it is turned back on before saving, so an
            // origin-mode save is always whitened. This matches the "white" flag sent in
            // onSaveFinished.
            if (mEffectType == DEFAULT_MODE_ORIGIN) {
                boolean isEffected = Utils.parseBoolean(mOriginImageView.getTag());
                if (!isEffected) {
                    mMagicEngine.setFilter(MagicFilterType.SKINWHITEN);
                }
            }
            LocalPhotoManager.saveFilterPhoto(mMagicEngine, LocalPhotoManager.getLocalPhotoPath(true), this);
        }
    }

    @Override
    public void onSaveFinished(final boolean succ, final String path) {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                // A failed save keeps the editor open with the user's edit.
                if (!succ) {
                    UIUtils.showToast(getApplicationContext(), getString(R.string.save_pic_failed));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("image_path", path);
                // Each key is added only when there is something to report, so receivers must
                // treat a missing key as "none applied".
                if (mAppliedStickerIds.size() > 0) {
                    bundle.putSerializable("applied_sticker", mAppliedStickerIds);
                }
                if (mAppliedFilterId > 0) {
                    bundle.putLong("applied_filter", mAppliedFilterId);
                }
                if(mEffectType == DEFAULT_MODE_ORIGIN) {
                    bundle.putBoolean("white", true);
                }
                BroadCastUtils.sendBroadCast(getApplicationContext(), BroadCastUtils.ACTION_EFFECTED_IMAGE_PATH, bundle);
                PhotoEffectEditorActivity.this.finish();
                EffectUtil.clear();
            }
        });
    }

    private void showStickerView(final boolean show) {
        // == binds tighter than ^, so visibility changes only when the current state differs from
        // the request. For example, visible with show true gives true ^ true = false, so nothing
        // changes.
        if (mStickerLayout.getVisibility() == View.VISIBLE ^ show) {
            mStickerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setFilterType(FilterEffect filterEffect) {
        // A mode with no MagicFilterType leaves both the current filter and mAppliedFilterId
        // unchanged.
        MagicFilterType magicFilterType = FilterEffect.getFilterTypeByMode(filterEffect.filterMode);
        if (magicFilterType != null) {
            mMagicEngine.setFilter(magicFilterType);
            mAppliedFilterId = filterEffect.effectId;
        }
    }

    /**
     * Tapping a sticker shows the overlay, hides the pager and downloads the sticker bitmap from
     * its URL. Back through UIUtils.runInHandlerThread, it adds the bitmap to the overlay and
     * records the sticker's id.
     */
    private void initStickerViewPager() {
        mStickerPageAdapter = new StickerPagerAdapter(getApplicationContext());
        mStickerPageAdapter.setOnItemClickListener(new StickerPagerAdapter.OnStickerItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                if (mStickerOverlay.getVisibility() == View.INVISIBLE) {
                    mStickerOverlay.setVisibility(View.VISIBLE);
                }
                showStickerView(false);
                String url = mStickerPageAdapter.getItemByPostion(postion);
                // The -1, -1 arguments are passed as the bitmap's width and height.
                DownloadManager.downloadBitmap(url, -1, -1, new DownloadManager.OnBitmapDownloadListener() {
                    @Override
                    public void onProgress(String url, int size, int maxSize) {
                    }

                    @Override
                    public void onBitmapFinish(String url, final Bitmap bitmap) {
                        UIUtils.runInHandlerThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    // The id is read from the pager's current effect when the
                                    // download finishes, and is recorded only if the adapter has
                                    // one.
                                    final StickerEffect stickerEffect = mStickerPageAdapter.getEffect();
                                    if (stickerEffect != null) {
                                        mAppliedStickerIds.add(stickerEffect.effectId);
                                    }
                                    EffectUtil.addStickerImage(mStickerOverlay, PhotoEffectEditorActivity.this, bitmap, stickerEffect, new EffectUtil.StickerCallback() {
                                        @Override
                                        public void onRemoveSticker(StickerEffect sticker) {
                                            // Hides the overlay once its last sticker is removed,
                                            // which matches its starting state.
                                            if (mStickerOverlay.overlaySize() <= 0) {
                                                mStickerOverlay.setVisibility(View.INVISIBLE);
                                            }
                                            if (stickerEffect != null) {
                                                // Long.valueOf makes this remove(Object), which
                                                // drops one matching id. A plain long would widen to
                                                // no int overload, but this call makes the intent
                                                // explicit.
                                                mAppliedStickerIds.remove(Long.valueOf(stickerEffect.effectId));
                                            }
                                        }
                                    });
                                } else {
                                    // A null bitmap places nothing and records no id; only a fixed
                                    // message is shown.
                                    UIUtils.showToast(PhotoEffectEditorActivity.this, "贴纸加载异常");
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
                // Keeps the page indicator in step with swipes; the strip click resets both to
                // page 0.
                mStickerPageControlView.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
