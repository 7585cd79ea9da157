/*
 * Splits a sticker effect's resource strings into pages of 12 and shows each page as a six-column
 * grid RecyclerView backed by a StickerAdapter. Each page's click listener turns a grid position
 * back into an index in the full list, so the outer listener gets indexes that work with
 * getItemByPostion. setDataList copies the resource list and refreshes through
 * UIUtils.runInHandlerThread. POSITION_NONE from getItemPosition makes the pager rebuild every
 * page on each refresh.
 */
package com.jalvedex.camera.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    public interface OnStickerItemClickListener {

        void onItemClick(int position);
    }

    private Context mContext;
    private StickerEffect mEffect;
    private List<String> mDataList;
    private OnStickerItemClickListener onItemClickListener;

    public StickerPagerAdapter(Context context) {
        mContext = context;
    }

    public String getItemByPostion(int pos){
        return mDataList == null ? null:mDataList.get(pos);
    }

    public void setDataList(StickerEffect effect) {
        if (effect != null) {
            List<String> dataList = effect.resource;
            if (Utils.isEmpty(dataList)) {
                mDataList = null;
            } else {
                mDataList = new ArrayList<>(dataList);
            }
        }
        mEffect = effect;
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public StickerEffect getEffect() {
        return mEffect;
    }

    public void setOnItemClickListener(OnStickerItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // Ceiling of size/12, e.g. 12 items give 1 page, 13 give 2 and 25 give 3.
        return Utils.isEmpty(mDataList) ? 0 : (mDataList.size() - 1)/12 + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so a data change destroys and re-creates pages
        // instead of keeping old grids.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView view = (RecyclerView) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RecyclerView recyclerView = new RecyclerView(mContext);
        // Six columns with twelve items per page give at most two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,6);
        recyclerView.setLayoutManager(gridLayoutManager);
        StickerAdapter.SpaceItemDecoration spaceItemDecoration = new StickerAdapter.SpaceItemDecoration(UIUtils.rp(10));
        recyclerView.addItemDecoration(spaceItemDecoration);
        StickerAdapter stickerAdapter = new StickerAdapter(mContext);
        stickerAdapter.setOnItemClickListener(new XBaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(XBaseRecyclerAdapter adapter, int pos) {
                if (onItemClickListener != null) {
                    // Adds the page offset, e.g. grid position 4 on page index 2 reports index 28.
                    onItemClickListener.onItemClick(pos + position * 12);
                }
            }

            @Override
            public void onLongClick(XBaseRecyclerAdapter adapter, int position) {

            }
        });
        recyclerView.setAdapter(stickerAdapter);
        // The last page may hold fewer than 12, e.g. with 25 items page index 2 gets only the item
        // at index 24.
        int end = Math.min(mDataList.size(), (position + 1) * 12);
        stickerAdapter.setDataList(mDataList.subList(position * 12, end));
        container.addView(recyclerView);
        return recyclerView;
    }

}
