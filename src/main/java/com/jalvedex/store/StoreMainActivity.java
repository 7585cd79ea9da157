/*
 * Hosts the store's three tabs, filters, stickers and downloads, in a FragmentTabHost, each backed
 * by its own fragment class. initTabView reads storeType and from_type from the extras, adds the
 * tabs with inflated indicators, keeps the title in step with the selected tab, and selects the
 * starting tab. onDestroy clears the tab views and drops the references.
 */
package com.jalvedex.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.store.fragment.DownMainFragment;
import com.jalvedex.store.fragment.FiltersFragment;
import com.jalvedex.store.fragment.StickersFragment;
import com.jalvedex.store.model.TabItem;

import java.util.ArrayList;
import java.util.List;

public class StoreMainActivity extends StoreBaseActivity {

    @BindView(android.R.id.tabhost)
    private FragmentTabHost tabHost;

    private LayoutInflater inflater;
    private List<TabItem> tabItems;
    /**
     * Public. It is set from the from_type extra and stays 0 when the intent has no extras.
     */
    public int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_store_activity);
        setDefaultLeftImageRes();
        // The title starts as the filters label because tab 0 is already current after the first
        // addTab. Selecting it again raises no tab-change event, so this line sets the title for
        // that tab.
        setTitle(getResources().getString(R.string.filters));
        initTabView(getApplicationContext());
    }

    @Override
    protected boolean isNoTitle() {
        return false;
    }

    private void initTabView(Context context) {
        int storeType = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            storeType = bundle.getInt("storeType", 0);
            fromType = bundle.getInt("from_type", 0);
        }
        inflater = LayoutInflater.from(context);
        //绑定内容
        tabHost.setup(context, getSupportFragmentManager(), R.id.fragment_content);
        tabItems = new ArrayList<>();
        TabItem filTab = new TabItem(R.string.filters, R.drawable.tab_filters, FiltersFragment.class);
        TabItem stiTab = new TabItem(R.string.stickers, R.drawable.tab_stickers, StickersFragment.class);
        TabItem dowTab = new TabItem(R.string.downloads, R.drawable.tab_download, DownMainFragment.class);
        tabItems.add(filTab);
        tabItems.add(stiTab);
        tabItems.add(dowTab);
        for (TabItem tab : tabItems) {
            // Each tab's id is its localized title, which is why onTabChanged can pass tabId
            // straight to setTitle.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tab.getTitle()));
            tabSpec.setIndicator(buildIndicator(tab));
            tabHost.addTab(tabSpec, tab.getFragment(), null);
        }
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        //为tabHost设置改变（切换）监听器
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setTitle(tabId);
            }
        });
        // A storeType of 1 opens on stickers (index 1). Any other value, including the case with
        // no extras, opens on filters.
        if (storeType == 1) {
            tabHost.setCurrentTab(1);
        } else {
            tabHost.setCurrentTab(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabHost != null) {
            tabHost.getTabWidget().removeAllViews();
            tabHost.removeAllViews();
            ((ViewGroup)tabHost.getParent()).removeAllViews();
            tabHost = null;
        }
        if(tabItems != null) {
            tabItems.clear();
            tabItems = null;
        }
    }

    private View buildIndicator(TabItem tab) {
        // Inflated with no parent view. The tab widget attaches it once setIndicator hands it
        // over.
        View view = inflater.inflate(R.layout.view_tabhost_item, null);
        ImageView ivTab = view.findViewById(R.id.img_tab_main);
        TextView tvTab = view.findViewById(R.id.tv_tab_main);
        ivTab.setImageResource(tab.getIcon());
        tvTab.setText(tab.getTitle());
        return view;
    }

}
