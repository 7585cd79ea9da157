/*
 * Shows a list of image URLs as square thumbnails in a RecyclerView, each cell a NetworkImageView
 * drawn in its rounded-border bitmap style. setDataList keeps its own copy of the list and posts
 * notifyDataSetChanged through UIUtils.runInHandlerThread. Binding reads that copy by position and
 * forwards clicks to the listener held by the base adapter, together with the position.
 */
package com.jalvedex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoEffectEditorAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, String> {

    public PhotoEffectEditorAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NetworkImageView netImageView = new NetworkImageView(mContext);

        // Width and height are both 55 scaled by UIUtils.rp, so every cell is square; the image
        // view itself becomes the holder's itemView and no layout is inflated.
        int backgroundImageWidth = UIUtils.rp(55);

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(backgroundImageWidth, backgroundImageWidth);
        netImageView.setLayoutParams(layoutParams);

        return new ViewHolderItem(netImageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
        // The position is stored as the view's tag and also captured by the click listener; a
        // listener is attached only if one is already set when the cell is bound.
        viewHolderItem.itemView.setTag(position);
        viewHolderItem.setData(mDataList.get(position));

        if (mOnItemClickListener != null) {
            viewHolderItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(PhotoEffectEditorAdapter.this, position);
                }
            });
        }
    }

    @Override
    public void setDataList(List<String> dataList) {
        // A null or empty list is stored as null rather than as an empty list; the copy keeps
        // later changes to the caller's list out of the adapter until it is set again.
        if (Utils.isEmpty(dataList)) {
            mDataList = null;
        } else {
            mDataList = new ArrayList<>(dataList);
        }

        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        public ViewHolderItem(View itemView) {
            super(itemView);
        }

        /**
         * Casts itemView to the NetworkImageView made in onCreateViewHolder, so it only works with
         * views created there.
         */
        public void setData(String stickerItem) {
            NetworkImageView view = (NetworkImageView) itemView;
            view.setImageUrl(stickerItem);
            view.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_BORDER_RADIUS);
        }
    }
}
