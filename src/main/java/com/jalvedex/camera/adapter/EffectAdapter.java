/*
 * Adapter for camera effects, where each item shows a circular icon, a name and a download badge,
 * and the selected item is ringed in the primary color. When the ad setting for the
 * effect-selection place is on and MainAdManager supplies a view, that view takes adapter position
 * 0. Every effect then shifts one place, so adapter positions and list indexes differ by one. A
 * click stores the list index as the selection and forwards it to the listener, and setDataList
 * resets the selection to the first effect.
 */
package com.jalvedex.camera.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.ad.MainAdManager;
import com.jalvedex.base.BaseRecyclerViewHolder;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.camera.R;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.web.NetworkImageView;

import java.util.List;

public class EffectAdapter extends XBaseRecyclerAdapter<RecyclerView.ViewHolder, BaseEffect> implements View.OnClickListener {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView iconImageView;
        private ImageView downloadImageView;
        private TextView nameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.camera_effect_icon);
            iconImageView.setBitmapStyle(NetworkImageView.BitmapStyle.BITMAP_STYLE_CIRCLE);
            downloadImageView = itemView.findViewById(R.id.camera_effect_download_icon);
            nameTextView = itemView.findViewById(R.id.camera_effect_name);
        }

        public void setData(BaseEffect item, boolean bChecked) {
            iconImageView.setCircleColor(bChecked ? itemView.getContext().getResources().getColor(R.color.colorPrimary) : Color.WHITE);
            nameTextView.setText(item.category);
            if (item.isDownloaded) {
                downloadImageView.setVisibility(View.GONE);
            } else {
                downloadImageView.setVisibility(View.VISIBLE);
            }
            // A FilterEffect whose mode is "NONE" shows the bundled original-image icon instead of
            // loading a URL.
            if (item instanceof FilterEffect && "NONE".equals(((FilterEffect) item).filterMode)) {
                iconImageView.setImageBitmapForLoop(BitmapFactory.decodeResource(itemView.getResources(), R.mipmap.filter_original));
            }else{
                iconImageView.setImageUrl(null);
                iconImageView.setImageUrl(item.tab);
            }
        }
    }

    public static class FristViewHolder extends BaseRecyclerViewHolder {
        public FristViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both view types are negative constants, and getItemViewType returns only these two.
     */
    protected static final int TYPE_FRIST = -1;
    protected static final int TYPE_ITEM = -2;
    /**
     * Holds an index into mDataList, not an adapter position.
     */
    private int mSelectedPostion = 0;

    private MainAdView mainAdView;
    /**
     * Read once in the constructor; showAd also requires that an ad view was obtained.
     */
    private boolean mShowAd = false;

    public EffectAdapter(Context context) {
        super(context);
        mShowAd = CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_SELECT_EFFECT);
        if (mShowAd) {
            mainAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOTO_SELECT_EFFECT);
            if (mainAdView != null) {
                mainAdView.setAdType(MainAdView.AdType.AD_TYPE_EFFECT_BUTTON);
                int width = UIUtils.rp(55);
                // Fixed width of rp(55). The ad fills the strip's height.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
                mainAdView.setLayoutParams(params);
                mainAdView.setMinimumWidth(width);
            }
        }
    }

    @Override
    public void setDataList(List<BaseEffect> dataList) {
        super.setDataList(dataList);
        // Each list replacement resets the selection to the first effect, then asks the ad view to
        // refresh.
        mSelectedPostion = 0;
        if (showAd()) {
            mainAdView.updateAdUI();
        }
    }

    public void setLogType(int logType) {
        if (mainAdView != null) {
            mainAdView.setLogType(logType);
        }
        // Values above 2 also log a Firebase event: 3 logs the filter-button name and any other
        // value the sticker-button name.
        if (logType > 2) {
            LogEventUtils.logFirebase(logType == 3 ? "camera_filter_button" : "camera_sticker_button");
        }
    }

    public List<BaseEffect> getDataList() {
        return mDataList;
    }

    public void backToLastIndex(int index) {
        mSelectedPostion = index;
        // Unlike setSelectedPostion, this refreshes directly on the calling thread.
        notifyDataSetChanged();
    }

    public void setSelectedPostion(int selectedPostion) {
        mSelectedPostion = selectedPostion;
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = View.inflate(mContext, R.layout.camera_effect_item, null);
            view.setOnClickListener(this);
            holder = new ViewHolder(view);
        } else if (viewType == TYPE_FRIST) {
            // A View can have only one parent, so the shared ad view is detached from any earlier
            // parent before a new holder wraps it.
            if (mainAdView != null && mainAdView.getParent() != null) {
                ((ViewGroup) mainAdView.getParent()).removeView(mainAdView);
            }
            holder = new FristViewHolder(mainAdView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return isFristViewType(position) ? TYPE_FRIST : TYPE_ITEM;
    }

    public boolean isFristViewType(int position) {
        return showAd() && position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Subtracts one when the ad occupies slot 0, e.g. adapter position 3 binds list index
            // 2.
            int pos = showAd() ? position - 1 : position;
            // The tag keeps the list index so onClick can read it back.
            holder.itemView.setTag(pos);
            BaseEffect effect = mDataList.get(pos);
            ((ViewHolder) holder).setData(effect, mSelectedPostion == pos);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items with no ad slot; otherwise the ad adds one, e.g. 5
        // effects with the ad give 6.
        return mDataList == null ? 0 : (mDataList.size() + (showAd() ? 1 : 0));
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the list index set in onBindViewHolder, so the listener receives indexes
            // into mDataList.
            int pos = (int) v.getTag();

            // The selection changes only when a listener is set.
            mSelectedPostion = pos;
            mOnItemClickListener.onClick(this, pos);

            notifyDataSetChanged();
        }
    }

    /**
     * True only when the setting enabled ads and an ad view was obtained.
     */
    private boolean showAd() {
        return mShowAd && mainAdView != null;
    }
}
