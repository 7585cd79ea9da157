/*
 * Shows the sticker store as a sectioned three-column grid, filled from lists that
 * StorePreloadRequest caches or fetches on demand. Taps on adapter items lead to detail, catalog,
 * camera, editor, free-download and coin/purchase screens. The host StoreMainActivity's fromType
 * decides which path is taken and whether the store closes. The download, purchase and ad dialogs
 * call back into this fragment, which records the result in the matching manager and refreshes the
 * adapter. The adapter's handler work is started in onResume and removed in onPause, so those two
 * calls stay paired.
 */
package com.jalvedex.store.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseFragment;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.store.StickerCatelogActivity;
import com.jalvedex.store.StikersDetailActivity;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.store.adapter.StickerAdapter;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.NetWorkUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.SectionedSpanSizeLookup;
import com.jalvedex.web.OnRequestResultListener;
import com.jalvedex.web.StorePreloadRequest;

import java.util.List;

public class StickersFragment extends BaseFragment implements ShareDownFragment.OnDownEffectListener, ShareCoinsFragment.OnBuyEffectListener, OnResultListener {

    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;
    private RelativeLayout netWorkError;
    private StickerAdapter stickerAdapter;
    private ShareCoinsFragment shareCoinsFragment;// 分享，购买，获取VIP弹框
    /**
     * Host activity, set in onAttach and cleared in onDetach; the callbacks below read its
     * fromType and replace its papayaPay.
     */
    private StoreMainActivity activity;

    @Override
    protected int setContentView() {
        return R.layout.fragment_store_resouce;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until initView has run; once it exists, onResume refreshes it and
        // restarts the handler work that onPause removes.
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataChanged();
            stickerAdapter.addInHandlerThread();
        }
    }

    @Override
    public void initView(View view) {
        // The adapter must exist before initViewData runs, because initViewData may hand cached
        // lists to it straight away.
        initRecycleView(view);
        initViewData();
        checkNetwork();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.activity == null) {
            // The host must be a StoreMainActivity or this cast throws; an existing reference is
            // kept rather than replaced.
            this.activity = (StoreMainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * 设置recycleView
     */
    private void initRecycleView(View view) {
        netWorkError = view.findViewById(R.id.re_network_error);
        stickerAdapter = new StickerAdapter(getActivity().getApplicationContext());
        // Click listeners are installed before the adapter is attached to the list.
        recyclerAdapterClick();

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        // Three spans per row, with the span of each position decided by SectionedSpanSizeLookup
        // from the adapter and this manager.
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(stickerAdapter, layoutManager));

        recyclerView.setAdapter(stickerAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 设置列表各项的点击事件
     */
    private void recyclerAdapterClick() {
        // The fragment manager is captured once here and reused by every free-download dialog
        // opened later.
        final FragmentManager fm = getFragmentManager();
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onFristHeaderClick(StickerEffect sticker, int section) {
                // A nonzero fromType goes through JumpUtils, so the detail page also receives
                // from_type; the direct intent below leaves that extra unset.
                if (activity.fromType != 0) {//接口跳转来判断
                    JumpUtils.jumpToStickerDetail(activity, sticker, activity.fromType);
                } else {
                    Intent intent = new Intent(getActivity(), StikersDetailActivity.class);//如果是从首页本身来去详情页
                    intent.putExtra("sticker", sticker);
                    startActivity(intent);
                }
            }

            @Override
            public void onHeaderClick(int section) {
                Intent intent = new Intent(getActivity(), StickerCatelogActivity.class);
                // When the store was opened with a nonzero fromType, it finishes and forwards
                // fromType, so the catalog replaces the store instead of stacking on top of it.
                if (activity.fromType != 0) {
                    getActivity().finish();
                    intent.putExtra("from_type", activity.fromType);
                }
                intent.putExtra("catelog", stickerAdapter.getHead(section));
                startActivity(intent);
            }

            @Override
            public void onItemClick(int section, int pos) {
                JumpUtils.jumpToStickerDetail(activity, stickerAdapter.getItem(section, pos), activity.fromType);
                // The detail page is started first, and the store closes only when it was opened
                // with a nonzero fromType.
                if (activity.fromType != 0) {
                    getActivity().finish();
                }
            }

            @Override
            public void onApplyClcik(int section, int pos) {
                long effectId = stickerAdapter.getItem(section, pos).effectId;
                // fromType 2 sends the effect id to PhotoEffectEditorActivity with effect value 1
                // and closes the store; any other value passes "sticker" and the id to the camera
                // and keeps the store open.
                if (activity.fromType == 2) {
                    JumpUtils.jumpToSpecificEffect(getActivity(), 1, effectId);
                    getActivity().finish();
                } else {
                    JumpUtils.jumpToCameraActivity(getActivity(), "sticker", effectId);
                }
            }

            @Override
            public void onFreeClcik(int section, int pos) {
                // A successful download in this dialog comes back through onDownResultListener
                // below.
                ShareDownFragment shareDownFragment = new ShareDownFragment();//普通的下载，分享免费弹出框
                Bundle bundle = new Bundle();
                bundle.putString("from", "sticker");//来自哪个页面
                bundle.putSerializable("down", stickerAdapter.getItem(section, pos));
                shareDownFragment.setOnDownListener(StickersFragment.this);//回调成功下载
                shareDownFragment.setArguments(bundle);
                shareDownFragment.show(fm, "");
            }

            @Override
            public void onGetNowClcik(int section, int pos) {

                StickerEffect stickerEffect = stickerAdapter.getItem(section, pos);
                // The dialog is kept in shareCoinsFragment; its ad callback lands in onFinish
                // below, which refreshes only on success.
                shareCoinsFragment = JumpUtils.jumpToShareCoinsFragment(getFragmentManager(), stickerEffect, 2);
                shareCoinsFragment.setBuyEffectListener(StickersFragment.this);//回调成功购买
                shareCoinsFragment.setAdViewClickListener(StickersFragment.this);//广告成功回调
            }
        });
    }


    /**
     * 为recycleView设置相应的数据
     */
    private void initViewData() {
        // The header data and the sticker list load independently. Each uses its cached list when
        // its request key has succeeded and the list is non-empty; otherwise it shows the progress
        // dialog and requests the data.
        if (StorePreloadRequest.isRequestSuccess("requestStickerPage") && !Utils.isEmpty(StorePreloadRequest.effectStickerPageList)) {
            stickerAdapter.setFristData(StorePreloadRequest.effectStickerPageList);
        } else {
            showProgressDialog();
            StorePreloadRequest.requestStickerPage(new OnRequestResultListener() {
                @Override
                public void onSuccessful(List list) {
                    dismissLoadingDialog();
                    // The adapter is filled from the static list that StorePreloadRequest keeps,
                    // not from the callback argument.
                    stickerAdapter.setFristData(StorePreloadRequest.effectStickerPageList);
                }

                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                }
            });
        }

        if (StorePreloadRequest.isRequestSuccess("requestStickerResources") && !Utils.isEmpty(StorePreloadRequest.effectStickerList)) {
            stickerAdapter.setDataList(StorePreloadRequest.effectStickerList);
        } else {
            showProgressDialog();
            StorePreloadRequest.requestStickerResources(new OnRequestResultListener() {
                @Override
                public void onSuccessful(List list) {
                    dismissLoadingDialog();
                    stickerAdapter.setDataList(StorePreloadRequest.effectStickerList);
                }

                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                    // Only a failed resource request updates the list or error view; a failed
                    // header request just closes the progress dialog.
                    checkData();

                }
            });
        }
    }

    /**
     * 判断网络，根据网络，recycleView 或者 networkError VISION
     */
    private void checkNetwork() {
        // This only hides the list when offline. checkData is what shows it again.
        if (!NetWorkUtils.isNetworkConnected(getActivity())) {
            recyclerView.setVisibility(View.GONE);
            netWorkError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据recycleView适配器是否有数据，来判断VsiON
     */
    private void checkData() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty adapter shows the network error view; an adapter with any items
                // shows the list and hides the error view.
                if (stickerAdapter == null || stickerAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    netWorkError.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    netWorkError.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        if (stickerAdapter != null) {
            // Pairs with addInHandlerThread in onResume.
            stickerAdapter.removeInHandlerThread();
        }
    }

    @Override
    public void onBuyResultListener(final BaseEffect effect) {
        // 去购买，调用支付
        if (activity != null) {
            // Any earlier payment object is destroyed before a new one replaces it, so the host
            // holds only one at a time.
            if (activity.papayaPay != null) {
                activity.papayaPay.onDestroy();
            }
            activity.papayaPay = new PapayaPay(activity, PayGoods.STICKER_ID, new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... args) {
                    // Only a successful result with non-null args records the effect id as a
                    // purchased sticker and refreshes the list. When the fragment is detached, no
                    // payment is started at all.
                    if (succ && args != null) {
                        EffectActiveDownloadManager.getManager().addPurchasedSticker(effect.effectId);
                        stickerAdapter.notifyDataChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDownResultListener(BaseEffect baseEffect) {
        // The effect must be a StickerEffect or this cast throws; it is registered with
        // StickerManager before the list is refreshed.
        StickerManager.getManager().addEffect((StickerEffect) baseEffect);
        stickerAdapter.notifyDataChanged();
    }

    /**
     * 成功时刷新recycleView
     */
    @Override
    public void onFinish(boolean succ, Object... args) {
        // Failures and args are ignored; a success only redraws the adapter.
        if (succ) {
            stickerAdapter.notifyDataChanged();
        }
    }
}
