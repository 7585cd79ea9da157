/*
 * Shows sticker image URLs as cells in a RecyclerView grid. Each bind loads the cell's URL into
 * its NetworkImageView and hooks a tap to the item listener held by XBaseRecyclerAdapter.
 * SpaceItemDecoration adds the gaps between cells.
 */
package com.jalvedex.camera.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.camera.R;
import com.jalvedex.web.NetworkImageView;

/**
 * One page of the camera's sticker grid: the sticker images by URL. A tap reports the index
 * within the page.
 */
public class StickerAdapter extends XBaseRecyclerAdapter<StickerAdapter.ViewHolder, String> {

    /**
     * Puts half the space on each side of every cell, so neighbouring cells are space apart.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Integer division drops an odd pixel: space 9 gives 4 on each side and 8 between
            // cells. The grid's outer edges also get the half-space padding.
            int half = space / 2;
            outRect.set(half, half, half, half);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView iconImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.camera_sticker_icon);
        }
    }

    public StickerAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach set to false gives the layout the parent's kind of layout
        // params, while RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_camera_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.iconImageView.setImageUrl(getItem(position));
        // A new listener is set on every bind. It reads the position at click time, because the
        // position passed to this bind can be stale after inserts or removals.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the holder is being removed or
                // after a data change before the next layout; the tap is dropped in that case.
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onClick(StickerAdapter.this, pos);
                }
            }
        });
    }
}
