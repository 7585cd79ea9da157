/*
 * Store page of filters shown in a three-column sectioned grid. On creation it fills the adapter
 * from StorePreloadRequest's cached page and resource lists, requesting each again when its cache
 * is missing or empty, then hides the grid if offline. Item callbacks send taps to the detail
 * screen, the catalog, the camera, a free download dialog or a coin purchase dialog. The dialogs
 * report back through the listener interfaces this class implements, and each of them refreshes
 * the adapter. The host must be a StoreMainActivity: it is cast in onAttach, cleared in onDetach,
 * and its fromType decides whether navigation also closes the store.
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
import com.jalvedex.manager.FilterManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.store.FilterCatelogActivity;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.store.adapter.FilterAdapter;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.NetWorkUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.SectionedSpanSizeLookup;
import com.jalvedex.web.OnRequestResultListener;
import com.jalvedex.web.StorePreloadRequest;

import java.util.List;

public class FiltersFragment extends BaseFragment implements ShareDownFragment.OnDownEffectListener, ShareCoinsFragment.OnBuyEffectListener, OnResultListener {


    private RelativeLayout netWorkError;
    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;
    private FilterAdapter filterAdapter;
    private ShareCoinsFragment shareCoinsFragment;




    @Override
    protected int setContentView() {
        return R.layout.fragment_store_resouce;
    }

    @Override
    public void initView(View view) {
        initRecycleView(view);
        initViewData();
        checkNetwork();
    }


    private void initRecycleView(View view) {
        netWorkError = view.findViewById(R.id.re_network_error);
        filterAdapter = new FilterAdapter(getActivity().getApplicationContext());
        // Three spans per row; SectionedSpanSizeLookup asks the adapter how many spans each
        // position takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(filterAdapter, layoutManager));
        recyclerView.setAdapter(filterAdapter);
        // The click listeners are attached only after the adapter exists, since they call into it.
        recyclerAdapterClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, since purchases or downloads may have changed while the page was
        // away.
        if (filterAdapter != null) {
            filterAdapter.notifyDataChanged();
            filterAdapter.addInHandlerThread();

        }

    }



    private void recyclerAdapterClick() {

        // Read once here and reused by the free-download handler.
        final FragmentManager fm = getFragmentManager();
        filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {

            @Override
            public void onFristHeaderClick(FilterEffect effect, int position) {
                // Like the other handlers, this dereferences activity, so it only works while the
                // fragment is attached.
                JumpUtils.jumpToFilterDetail(activity, effect, activity.fromType);
            }

            @Override
            public void onHeaderClick(int position) {
                Intent intent = new Intent(getActivity(), FilterCatelogActivity.class);
                // A nonzero fromType finishes the store and forwards the same from_type to the
                // catalog. With 0 the store stays open and no extra is sent.
                if (activity.fromType!=0){
                    getActivity().finish();
                    intent.putExtra("from_type",activity.fromType);
                }
                intent.putExtra("catelog", filterAdapter.getHead(position));
                startActivity(intent);

            }

            @Override
            public void onItemClick(int section, int position) {
                JumpUtils.jumpToFilterDetail(activity,filterAdapter.getItem(section, position), activity.fromType);
                // The detail screen is started first; the store is finished afterward, and only
                // for a nonzero fromType.
                if (activity.fromType!=0){
                    getActivity().finish();
                }
            }

            @Override
            public void onApplyClcik(int section, int position) {
                long effectId = filterAdapter.getItem(section, position).effectId;
                // With fromType 2 the effect id goes to jumpToSpecificEffect and the store closes.
                // Every other value opens the camera with the "filter" tag and keeps the store.
                if (activity.fromType== 2){
                    JumpUtils.jumpToSpecificEffect(getActivity(), 2, effectId);
                    getActivity().finish();
                }else {
                    JumpUtils.jumpToCameraActivity(getActivity(), "filter", effectId);
                }
            }

            @Override
            public void onFreeClcik(int section, int position) {
                // The dialog downloads the effect and calls onDownResultListener here when its
                // progress animation ends.
                ShareDownFragment fragment = new ShareDownFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "filter");
                bundle.putSerializable("down", filterAdapter.getItem(section, position));
                fragment.setArguments(bundle);
                fragment.setOnDownListener(FiltersFragment.this);
                fragment.show(fm, "");
            }

            @Override
            public void onGetNowClcik(int section, int position) {
                FilterEffect effect = filterAdapter.getItem(section, position);
                // Type 1 is passed for filters. This fragment is both the buy listener and the
                // ad-click listener, so both onBuyResultListener and onFinish come back here.
                shareCoinsFragment = JumpUtils.jumpToShareCoinsFragment(getFragmentManager(), effect, 1);
                shareCoinsFragment.setBuyEffectListener(FiltersFragment.this);
                shareCoinsFragment.setAdViewClickListener(FiltersFragment.this);
            }
        });
    }

    private void initViewData() {

        // The preloaded page data is reused only when its request succeeded and the list is
        // non-empty. Otherwise progress is shown and the page is requested again.
        if (StorePreloadRequest.isRequestSuccess("requestFilterPage") && !Utils.isEmpty(StorePreloadRequest.effectFilterPageList)) {
            filterAdapter.setFristData(StorePreloadRequest.effectFilterPageList);
        } else {
            showProgressDialog();
            StorePreloadRequest.requestFilterPage(new OnRequestResultListener() {
                @Override
                public void onSuccessful(List data) {
                    dismissLoadingDialog();
                    // Reads the shared static list rather than the callback's data argument.
                    filterAdapter.setFristData(StorePreloadRequest.effectFilterPageList);
                }

                @Override
                public void onFailure() {
                    // A failed page load only closes the progress dialog and leaves the header
                    // data unset.
                    dismissLoadingDialog();

                }
            });
        }
        // A second, independent load; only its failure runs checkData, not the page load's.
        if (StorePreloadRequest.isRequestSuccess("requestFilterResources") && !Utils.isEmpty(StorePreloadRequest.effectFilterList)) {
            filterAdapter.setDataList(StorePreloadRequest.effectFilterList);
        } else {
            showProgressDialog();
            StorePreloadRequest.requestFilterResources(new OnRequestResultListener() {
                @Override
                public void onSuccessful(List data) {
                    dismissLoadingDialog();
                    // Like the page load, this reads the shared static list filled by the request.
                    filterAdapter.setDataList(StorePreloadRequest.effectFilterList);
                }

                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                    checkData();
                }
            });
        }

    }

    private void checkNetwork() {
        // Only hides the grid when offline; checkData is the one place that can bring it back.
        if (!NetWorkUtils.isNetworkConnected(getActivity())) {
            recyclerView.setVisibility(View.GONE);
            netWorkError.setVisibility(View.VISIBLE);
        }
    }

    private void checkData() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                // Shows the error view when there is no adapter or it holds no items. Otherwise it
                // restores the grid, undoing what checkNetwork hid.
                if (filterAdapter == null || filterAdapter.getItemCount() == 0) {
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

        if (filterAdapter != null) {
            // Pairs with addInHandlerThread in onResume, so the adapter's handler work stops while
            // the page is paused.
            filterAdapter.removeInHandlerThread();
        }
    }

    @Override
    public void onBuyResultListener(final BaseEffect effect) {
        if (activity!=null){
            // Any earlier payment object on the activity is destroyed before a new one replaces
            // it, so the activity holds only the newest.
            if (activity.papayaPay!=null){
                activity.papayaPay.onDestroy();
            }
            activity.papayaPay = new PapayaPay(getActivity(), PayGoods.FILTER_ID, new OnResultListener() {
                @Override
                public void onFinish(boolean succ, Object... args) {
                    // Only a successful result with non-null args records the purchase under the
                    // effect's id and redraws the grid.
                    if (succ && args != null) {
                        EffectActiveDownloadManager.getManager().addPurchasedFilter(effect.effectId);
                        filterAdapter.notifyDataChanged();
                    }
                }
            });

        }

    }

    @Override
    public void onDownResultListener(BaseEffect filterEffect) {
        // The cast assumes the dialog was opened with "from" set to "filter", as onFreeClcik does.
        // The effect is registered with FilterManager before the grid redraws.
        FilterManager.getManager().addEffect((FilterEffect) filterEffect);
        filterAdapter.notifyDataChanged();
    }

    private StoreMainActivity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity makes this cast throw ClassCastException.
        this.activity = (StoreMainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }


    @Override
    public void onFinish(boolean succ, Object... args) {
        // A failed result leaves the grid as it is.
        if (succ){
            filterAdapter.notifyDataChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
