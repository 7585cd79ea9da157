/*
 * Lists the stickers of one catalog in a three-column grid and routes each cell's buttons to the
 * next step. onCreate reads the catalog name and the from_type extra, builds the grid, then posts
 * a request whose parsed result replaces the adapter's list. Clicks either leave for the detail or
 * camera screen, or open a ShareDownFragment or ShareCoinsFragment that calls back into this
 * activity through the listener interfaces it implements. Each callback records the new state in
 * the sticker or purchase manager and asks the adapter to redraw, which onRestart also does.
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
import com.jalvedex.manager.StickerManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.store.adapter.StickerCatelogAdapter;
import com.jalvedex.store.fragment.ShareCoinsFragment;
import com.jalvedex.store.fragment.ShareDownFragment;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.List;

public class StickerCatelogActivity extends StoreBaseActivity implements ShareDownFragment.OnDownEffectListener, ShareCoinsFragment.OnBuyEffectListener, OnResultListener {

    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;

    private ShareCoinsFragment shareCoinsFragment;
    private StickerCatelogAdapter reyclerAdapter;
    /**
     * Copied from the from_type extra, with 0 as the default. Any nonzero value makes an item
     * click close this screen after opening the detail, and the value 2 changes where Apply leads.
     */
    private int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recyclerview);
        // The catalog name serves both as the title and as the catelog parameter of the resource
        // request.
        String catelog = getIntent().getStringExtra("catelog");

        fromType = getIntent().getIntExtra("from_type", 0);
        setDefaultLeftImageRes();
        setTitle(catelog);
        initRecycleView();
        requestResources(catelog);

    }

    private void initRecycleView() {
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        reyclerAdapter = new StickerCatelogAdapter(getApplicationContext());
        recyclerView.setAdapter(reyclerAdapter);
        final FragmentManager fm = getSupportFragmentManager();
        reyclerAdapter.setOnClickListener(new StickerCatelogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The detail screen gets the same fromType, so it can apply the same routing.
                JumpUtils.jumpToStickerDetail(StickerCatelogActivity.this, reyclerAdapter.getItem(position), fromType);
                // With a nonzero fromType the catalog leaves the back stack, so returning from the
                // detail skips it.
                if(fromType != 0) {
                    finish();
                }
            }

            @Override
            public void onApplyClcik(int position) {
                final long effectId = reyclerAdapter.getItem(position).effectId;
                // From type 2 the effect goes to jumpToSpecificEffect with 1 and this screen
                // closes. Otherwise the camera opens on the sticker and the grid stays behind it.
                if(fromType == 2) {
                    JumpUtils.jumpToSpecificEffect(StickerCatelogActivity.this, 1, effectId);
                    StickerCatelogActivity.this.finish();
                } else {
                    JumpUtils.jumpToCameraActivity(StickerCatelogActivity.this, "sticker", effectId);
                }
            }

            @Override
            public void onFreeClcik(int position) {
                ShareDownFragment fragment = new ShareDownFragment();
                Bundle bundle = new Bundle();
                bundle.putString("from", "sticker");
                // The item itself travels in the arguments, as a Serializable.
                bundle.putSerializable("down", reyclerAdapter.getItem(position));
                fragment.setOnDownListener(StickerCatelogActivity.this);
                fragment.setArguments(bundle);
                fragment.show(fm, "");
            }

            @Override
            public void onGetNowClcik(int position) {
                StickerEffect effect = reyclerAdapter.getItem(position);
                // The returned fragment is kept in a field. This activity is both its buy listener
                // and its ad-view listener, and a successful result from that listener lands in
                // onFinish.
                shareCoinsFragment = JumpUtils.jumpToShareCoinsFragment(getSupportFragmentManager(), effect, 2);
                shareCoinsFragment.setBuyEffectListener(StickerCatelogActivity.this);
                shareCoinsFragment.setAdViewClickListener(StickerCatelogActivity.this);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The managers are shared singletons, so the grid redraws on return to pick up downloads
        // or purchases made on another screen.
        reyclerAdapter.notifyDataChanged();
    }

    private void requestResources(String catelog) {
        URLRequest request = new URLRequest(ApiUrl.requestAllResources());
        request.addPostParam("key", "sticker");
        request.addPostParam("catelog", catelog);
        request.addPostParam("category", "");
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest request) {
                String jsonStr = request.getString();
                final List<StickerEffect> effectList = StickerEffect.parseJsonArray(jsonStr);
                // An empty result leaves the current list in place. A non-empty one reaches the
                // adapter through UIUtils.runInHandlerThread.
                if(!Utils.isEmpty(effectList)) {
                    UIUtils.runInHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            reyclerAdapter.setDataList(effectList);
                        }
                    });
                }
            }

            @Override
            public void requestFailed(URLRequest request, int statusCode) {

            }
        }).start();
    }

    @Override
    public void onBuyResultListener(final BaseEffect effect) {
        // Any earlier payment object is destroyed before the field gets a new one.
        if (papayaPay != null) {
            papayaPay.onDestroy();
        }
        papayaPay = new PapayaPay(this, PayGoods.STICKER_ID, new OnResultListener() {
            @Override
            public void onFinish(boolean succ, Object... args) {
                // Only a successful result with arguments marks the sticker as purchased. The grid
                // then redraws so its button reflects the purchase.
                if (succ && args != null) {
                    EffectActiveDownloadManager.getManager().addPurchasedSticker(effect.effectId);
                    reyclerAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void onDownResultListener(final BaseEffect stickerEffect) {
        // The cast holds for the dialog opened in onFreeClcik, which was given a StickerEffect
        // under the down key.
        StickerManager.getManager().addEffect((StickerEffect) stickerEffect);
        reyclerAdapter.notifyDataChanged();
    }
    @Override
    public void onFinish(boolean succ, Object... args) {
        // A failed result leaves the grid untouched.
        if (succ) {
            reyclerAdapter.notifyDataChanged();
        }
    }
}
