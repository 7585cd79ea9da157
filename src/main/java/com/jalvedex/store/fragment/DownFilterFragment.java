/*
 * Lists the filters that FilterManager reports as its default effects in a vertical list and lets
 * the user delete them one at a time. Each start reloads the list from the manager into the
 * adapter. A delete tap opens the confirmation dialog, and only a confirmation removes the effect
 * from the local list, from the manager and from the adapter, in that order.
 */
package com.jalvedex.store.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseFragment;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.store.adapter.FilterDownAdapter;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.Utils;

import java.util.List;

public class DownFilterFragment extends BaseFragment {


    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;

    @Override
    protected int setContentView() {
        return R.layout.view_recyclerview;
    }

    private FilterDownAdapter resouceAdapter;
    private FilterManager filterManager;
    private List<FilterEffect> filterEffects;
    @Override
    public void initView(View view) {
        initRecyclerView();
    }

    private void initRecyclerView() {
        resouceAdapter = new FilterDownAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(resouceAdapter);

        resouceAdapter.setOnClickListener(new FilterDownAdapter.OnItemClickListener() {
            @Override
            public void onItemDeleteClick(int position) {

                // The effect is captured at tap time, so the confirm callback removes that same
                // object even if positions change while the dialog is open.
                final FilterEffect effect = resouceAdapter.getItem(position);

                // The filter type makes the dialog word its title for a filter.
                JumpUtils.jumpToConCanDialog(getFragmentManager(), DownDeleteFragment.DELETE_FILTER_TYPE, new DownDeleteFragment.OnClickResouceDeleteListener() {
                    @Override
                    public void onDeleteClick() {
                        // Removal goes by object, not by position, in all three places.
                        filterEffects.remove(effect);
                        filterManager.delEffect(effect);
                        resouceAdapter.removeItem(effect);
                    }
                });

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        filterManager = FilterManager.getManager();
        // Reloaded on every start, so effects added or removed elsewhere show up when the user
        // returns here.
        filterEffects = filterManager.getDefaultEffects();
        // A null or empty list leaves the adapter's earlier data in place. This relies on initView
        // having already created the adapter.
        if (!Utils.isEmpty(filterEffects)) {
            resouceAdapter.setDataList(filterEffects);
        }
    }
}
