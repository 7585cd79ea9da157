/*
 * Shows a three-column grid of filter effects for one catalog, whose name arrives as an intent
 * extra and is also used as the screen title. onCreate builds the adapter first, then posts a
 * request whose result replaces the adapter's list. Taps on a cell open the detail screen, apply
 * the effect, open a free-download dialog, or open a coin-purchase dialog. Results coming back
 * from those dialogs, from payment and from returning to this screen all call notifyDataChanged,
 * so each cell's state is redrawn.
 */
package com.jalvedex.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.store.adapter.FilterCatelogAdapter;
import com.jalvedex.store.fragment.ShareCoinsFragment;
import com.jalvedex.store.fragment.ShareDownFragment;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.List;

public class FilterCatelogActivity extends StoreBaseActivity implements ShareDownFragment.OnDownEffectListener, ShareCoinsFragment.OnBuyEffectListener, OnResultListener {

    /**
     * Created in initRecycleView; onRestart and every result callback use it, so it must exist
     * before any of them can run.
     */
    private FilterCatelogAdapter reyclerAdapter;
    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;
    /**
     * Read from the "from_type" extra with default 0. Any non-zero value closes this screen after
     * opening a detail page, and 2 sends Apply to jumpToSpecificEffect instead of the camera.
     */
    private int fromType = 0;
    /**
     * Holds the coin dialog opened last, which is rebuilt on each "get now" tap.
     */
    private ShareCoinsFragment shareCoinsFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recyclerview);
        String catelog = getIntent().getStringExtra("catelog");
        fromType = getIntent().getIntExtra("from_type", 0);
        setDefaultLeftImageRes();
        // The adapter has to be built before requestResources, because the response callback
        // writes straight into it.
        initRecycleView();
        setTitle(catelog);
        requestResources(catelog);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the cells after the user comes back from another screen, so downloads or
        // purchases made there show up.
        reyclerAdapter.notifyDataChanged();
    }

    private void initRecycleView() {
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        reyclerAdapter = new FilterCatelogAdapter(getApplicationContext());
        recyclerView.setAdapter(reyclerAdapter);
        // Captured as final so the anonymous listener below can show dialog fragments with it.
        final FragmentManager fm = getSupportFragmentManager();
        reyclerAdapter.setOnClickListener(new FilterCatelogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                JumpUtils.jumpToFilterDetail(FilterCatelogActivity.this, reyclerAdapter.getItem(position), fromType);

                // With a non-zero fromType the catalog is dropped from the back stack, so Back
                // from the detail page returns to whoever opened the catalog.
                if (fromType != 0) {
                    finish();
                }
            }

            @Override
            public void onApplyClcik(int position) {
                long effectId = reyclerAdapter.getItem(position).effectId;
                // fromType 2 hands the effect id to jumpToSpecificEffect with type 2 and closes
                // this screen. Any other value opens the camera with the "filter" key.
                if (fromType == 2) {
                    JumpUtils.jumpToSpecificEffect(FilterCatelogActivity.this, 2, effectId);
                    finish();
                } else {
                    JumpUtils.jumpToCameraActivity(FilterCatelogActivity.this, "filter", effectId);
                }

            }

            @Override
            public void onFreeClcik(int position) {
                // The dialog gets "from" = "filter" and the tapped FilterEffect serialized under
                // "down". This activity is its listener, so a finished download reaches
                // onDownResultListener.
                ShareDownFragment fragment = new ShareDownFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "filter");
                bundle.putSerializable("down",reyclerAdapter.getItem(position));
                fragment.setArguments(bundle);
                fragment.setOnDownListener(FilterCatelogActivity.this);
                fragment.show(fm, "");
            }

            @Override
            public void onGetNowClcik(int position) {
                FilterEffect effect = reyclerAdapter.getItem(position);
                // This activity receives both the buy callback (onBuyResultListener) and the
                // ad-click callback, which arrives through onFinish.
                shareCoinsFragment = JumpUtils.jumpToShareCoinsFragment(getSupportFragmentManager(), effect, 1);
                shareCoinsFragment.setBuyEffectListener(FilterCatelogActivity.this);
                shareCoinsFragment.setAdViewClickListener(FilterCatelogActivity.this);
            }
        });

    }

    private void requestResources(String catelog) {
        // The body sends key "filter", the catalog name and an empty category.
        URLRequest request = new URLRequest(ApiUrl.requestAllResources());
        request.addPostParam("key", "filter");
        request.addPostParam("catelog", catelog);
        request.addPostParam("category", "");
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                String jsonStr = request.getString();
                final List<FilterEffect> effectList = FilterEffect.parseJsonArray(jsonStr);
                // A null or empty parse result leaves the current list untouched. The adapter
                // update is posted through UIUtils.runInHandlerThread instead of running inside
                // the request callback.
                if (!Utils.isEmpty(effectList)) {
                    UIUtils.runInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            reyclerAdapter.setDataList(effectList);
                        }
                    });
                }
            }

            // Failures are ignored, so the grid keeps whatever it showed before, empty on first
            // load.
            @Override
            public void requestFailed(URLRequest request, int statusCode) {
            }
        }).start();
    }



    @Override
    public void onBuyResultListener(final BaseEffect effect) {
        // papayaPay is inherited. Any earlier payment session is destroyed before a new one is
        // created, so only one is active at a time.
        if (papayaPay != null) {
            papayaPay.onDestroy();
        }
        papayaPay = new PapayaPay(this, PayGoods.FILTER_ID, new OnResultListener() {
            @Override
            public void onFinish(boolean succ, Object... args) {
                // Only a successful result with a non-null args array records the effect id as
                // purchased and refreshes the grid.
                if (succ && args != null) {
                    EffectActiveDownloadManager.getManager().addPurchasedFilter(effect.effectId);
                    reyclerAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void onDownResultListener(BaseEffect filterEffect) {
        // The cast relies on the download dialog having been given a FilterEffect from the adapter
        // in onFreeClcik.
        FilterManager.getManager().addEffect((FilterEffect) filterEffect);
        reyclerAdapter.notifyDataChanged();
    }

    @Override
    public void onFinish(boolean succ, Object... args) {
        // Reached from the coin dialog's ad-click listener; a successful result only redraws the
        // grid.
        if (succ) {
            reyclerAdapter.notifyDataChanged();
        }
    }
}
