package com.jalvedex.store.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseFragment;

/**
 * The store's downloads tab: two sub-tabs, the downloaded filters and the downloaded stickers.
 * The sub-tab shown is kept while the store switches to other tabs and back.
 */
public class DownMainFragment extends BaseFragment {

    private static final int TAB_FILTERS = 0;
    private static final int TAB_STICKERS = 1;

    @BindView(R.id.tv_down_filters)
    private TextView tvDownFilters;
    @BindView(R.id.tv_down_stickers)
    private TextView tvDownStickers;

    private int currentTab = TAB_FILTERS;

    @Override
    protected int setContentView() {
        return R.layout.fragment_down_main;
    }

    @Override
    public void initView(View view) {
        // The child fragment survives the tab host detaching this one, so it is only created
        // when the container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.down_content) == null) {
            showTab(currentTab);
        } else {
            updateHeaders();
        }
    }

    @OnClick(R.id.tv_down_filters)
    private void filtersClick(View view) {
        if (currentTab != TAB_FILTERS) {
            showTab(TAB_FILTERS);
        }
    }

    @OnClick(R.id.tv_down_stickers)
    private void stickersClick(View view) {
        if (currentTab != TAB_STICKERS) {
            showTab(TAB_STICKERS);
        }
    }

    private void showTab(int tab) {
        currentTab = tab;
        Fragment fragment = tab == TAB_FILTERS ? new DownFilterFragment() : new DownStickerFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.down_content, fragment).commit();
        updateHeaders();
    }

    private void updateHeaders() {
        int selected = getResources().getColor(R.color.colorPrimary);
        int normal = getResources().getColor(R.color.colorText6C);
        tvDownFilters.setSelected(currentTab == TAB_FILTERS);
        tvDownFilters.setTextColor(currentTab == TAB_FILTERS ? selected : normal);
        tvDownStickers.setSelected(currentTab == TAB_STICKERS);
        tvDownStickers.setTextColor(currentTab == TAB_STICKERS ? selected : normal);
    }
}
