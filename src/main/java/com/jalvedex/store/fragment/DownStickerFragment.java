/*
 * Lists the stickers that StickerManager reports as its default effects in a vertical list, with
 * one-by-one deletion. onStart fetches the list from the manager and hands it to the adapter. A
 * delete tap opens the shared confirmation dialog with the sticker wording. A confirmation removes
 * the chosen effect from the local list, then from the manager, then from the adapter.
 */
package com.jalvedex.store.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseFragment;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.store.adapter.StickerDownAdapter;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.Utils;

import java.util.List;

public class DownStickerFragment extends BaseFragment {


    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;


    @Override
    protected int setContentView() {
        return R.layout.view_recyclerview;
    }

    private StickerDownAdapter resouceAdapter;

    @Override
    public void initView(View view) {

        initRecyclerView();

    }

    private void initRecyclerView() {
        resouceAdapter = new StickerDownAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(resouceAdapter);
        resouceAdapter.setOnClickListener(new StickerDownAdapter.OnItemClickListener() {
            @Override
            public void onItemDeleteClick(int position) {

                // Captured before the dialog opens, so the confirm callback acts on the tapped
                // sticker rather than on whatever sits at that position later.
                final StickerEffect effect = resouceAdapter.getItem(position);


                JumpUtils.jumpToConCanDialog(getFragmentManager(), DownDeleteFragment.DELETE_STICKER_TYPE, new DownDeleteFragment.OnClickResouceDeleteListener() {
                    @Override
                    public void onDeleteClick() {
                        // stickerEffects and stickerManager are only assigned in onStart, so this
                        // callback depends on onStart having run first.
                        stickerEffects.remove(effect);
                        stickerManager.delEffect(effect);
                        resouceAdapter.removeItem(effect);
                    }
                });
            }
        });
    }

    private StickerManager stickerManager;
    private List<StickerEffect> stickerEffects;

    @Override
    public void onStart() {
        super.onStart();
        stickerManager = StickerManager.getManager();
        // Fetched again on every start, so the list reflects downloads made in the store since the
        // last visit.
        stickerEffects = stickerManager.getDefaultEffects();
        // A null or empty result skips the adapter update, which keeps the previous rows. The
        // adapter must already exist from initView.
        if (!Utils.isEmpty(stickerEffects)) {
            resouceAdapter.setDataList(stickerEffects);

        }
    }
}
