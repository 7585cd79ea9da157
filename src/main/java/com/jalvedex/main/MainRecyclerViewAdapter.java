/*
 * Feeds a RecyclerView with an optional header view at row 0, then news items with one shared ad
 * view slotted in at every adjusted row p where p % 5 == 1. getItemCount, getItemViewType and
 * getRealPosition must all use the same layout: data rows are shifted past the header and past the
 * ads before they index mDataList. Ads start hidden when the ad view is not ready and are switched
 * on by a load callback that refreshes the list. Bound ads are flagged, and setScrolling redraws
 * them once scrolling stops.
 */
package com.jalvedex.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.manager.EffectLogManager;
import com.jalvedex.manager.VideoAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.MainNewsMessage;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.view.MainMessageView;

public class MainRecyclerViewAdapter extends XBaseRecyclerAdapter<MainRecyclerViewAdapter.ViewHolder, MainNewsMessage> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AD = 2;
    /**
     * Indexed by MainNewsMessage.getType(), so message types must stay in the range 0..2.
     */
    private static final int[] ICON_IDS = new int[]{R.mipmap.main_news_message, R.mipmap.main_news_filter, R.mipmap.main_news_sticker};
    /**
     * Ad period: each block of 5 rows holds one ad (at offset 1) and 4 news items.
     */
    private static final int AD_COUNT = 5;
    /**
     * Read once at construction and then changed only by the constructor and the ad load callback;
     * every row calculation depends on it.
     */
    private boolean mShowAd = CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_CAROUSEL);
    private View mHeaderView;
    /**
     * Only slot 0 exists, so every ad row reuses this single view; mShouldUpdateAds is indexed in
     * parallel.
     */
    private MainAdView[] mAdViews = new MainAdView[1];
    private boolean[] mShouldUpdateAds = new boolean[1];
    private boolean isScrolling;
    public MainRecyclerViewAdapter(Context context) {
        super(context);
        if (mShowAd) {
            mAdViews[0] = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_HOME_NEWS_FEED);
            mAdViews[0].setAdType(MainAdView.AdType.AD_TYPE_HOME_NEWS);
            mAdViews[0].ignoreDetachAdmobRefresh(true);
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.rp(250));
            mAdViews[0].setLayoutParams(margin);
            Log.i("tjr", mAdViews[0].canShowAd() + "--------" + mShowAd + " " + mAdViews[0].getAdStatus());
            if (mAdViews[0].canShowAd()) {
                Log.d("tjr", mAdViews[0].getAdStatus() + "++++++++++++++++++++++");
            } else {
                // The ad is not ready, so the list is laid out without ad rows until the listener
                // below reports a load and the row count is recomputed.
                mShowAd = false;
                mAdViews[0].setAdListener(new VideoAdManager.AdListener() {
                    @Override
                    public void onLoadedFinish() {
                        mShowAd = true;
                        notifyDataChanged();
                    }

                    @Override
                    public void onClickAd() {

                    }
                });
            }
        }
    }

    /**
     * Going from scrolling to stopped redraws each ad flagged at bind time that is visible on
     * screen, then clears its flag; an ad bound while not shown keeps its flag for the next stop.
     */
    public void setScrolling(boolean scrolling) {
        if (mShowAd) {
            if (!scrolling && isScrolling) {
                for (int pos = 0; pos < mShouldUpdateAds.length; pos++) {
                    if (mShouldUpdateAds[pos] && mAdViews[pos].isShown()) {
                        mAdViews[pos].updateAdUI();
                        mShouldUpdateAds[pos] = false;
                    }
                }
            }
        }

        isScrolling = scrolling;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    @Override
    public int getItemViewType(int position) {
        int result = TYPE_NORMAL;
        if (mHeaderView != null && position == 0) {
            result = TYPE_HEADER;
        } else if (mShowAd) {
            // Positions are counted from the first row after the header. For example, with a
            // header, adapter position 2 becomes 1, and 1 % 5 == 1 makes it an ad.
            position = mHeaderView == null ? position : position - 1;
            int r = position % AD_COUNT;
            if (r == 1) {
                result = TYPE_AD;
            }
        }
        return result;
    }

    /**
     * headerView must not be null; it is inserted as row 0 and every later row shifts down by one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public MainNewsMessage getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (mShowAd) {
            // Adds one ad per started group of 4 items. Example: 4 items give 3/4 + 1 + 4 = 5 rows
            // (ad at 1), and 5 items give 4/4 + 1 + 5 = 7 rows (items at 0 and 2–5, ads at 1 and
            // 6). No items means no ad row.
            count = count > 0 ? (count - 1) / (AD_COUNT - 1) + 1 + count : 0;
        }
        if (mHeaderView != null) {
            count++;
        }
        return count;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // For news rows, an Integer tag of 0 under tag_first means the tag_second value is unboxed
        // as a long id and logged through EffectLogManager.
        if (holder instanceof ItemViewHolder) {
            Object tag = holder.itemView.getTag(R.id.tag_first);
            if (tag != null && tag instanceof Integer) {
                int type = (Integer) tag;
                if (type == 0) {
                    long id = (long) holder.itemView.getTag(R.id.tag_second);
                    EffectLogManager.addDownloadEffectCount(3, id, true);
                }
            }
        } else if (mHeaderView != null && holder.itemView == mHeaderView) {
            ImageView arrowImageView = mHeaderView.findViewById(R.id.main_down_arrow);
            if (arrowImageView != null) {
                // Clearing first makes a reattached header restart one animation instead of
                // keeping the old one.
                arrowImageView.clearAnimation();

                AnimationSet animationSet = new AnimationSet(true);
                // AnimationSet passes its repeat mode down to its children, so the arrow fades to
                // half alpha and rises 30% of its own height, then plays back, every 500 ms
                // without end.
                animationSet.setRepeatMode(Animation.REVERSE);

                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
                alpha.setDuration(500);
                alpha.setRepeatCount(Animation.INFINITE);
                animationSet.addAnimation(alpha);

                TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.3f);
                translate.setDuration(500);
                translate.setRepeatCount(Animation.INFINITE);
                animationSet.addAnimation(translate);
                arrowImageView.startAnimation(animationSet);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new ViewHolder(mHeaderView);
        } else if (viewType == TYPE_AD) {
            // Only one ad view exists, so the slot is fixed at 0.
            int curPos = 0;
            LogUtils.d("viewtype %s mCurrentAdPos = %s", viewType, curPos);
            MainAdView adView = mAdViews[curPos];
            // A view can have only one parent, so the shared ad is detached from any earlier
            // holder before it is wrapped again.
            if (adView.getParent() != null) {
                ViewGroup vg = (ViewGroup) adView.getParent();
                vg.removeView(adView);
            }
            holder = new AdViewHolder(adView);
        } else {
            // News rows get a fresh MainMessageView with a fixed scaled height of 250.
            MainMessageView messageView = new MainMessageView(mContext);
            messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.rp(250)));
            holder = new ItemViewHolder(messageView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }
        // A negative index marks an ad row; those rows only flag their ad for the redraw in
        // setScrolling.
        final int pos = getRealPosition(holder);
        if (pos >= 0) {
            MainNewsMessage data = mDataList.get(pos);
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).setData(data);
                // pos is captured at bind time, so the click reports the data index the row had
                // when it was last bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(MainRecyclerViewAdapter.this, pos);
                        }
                    }
                });
            }
        } else {
            for (int i = 0; i < mAdViews.length; i++) {
                if (holder.itemView == mAdViews[i]) {
                    mShouldUpdateAds[i] = true;
                }
            }
        }
    }

    /**
     * Turns the holder's layout position into an index in mDataList, or -1 for an ad row. Example,
     * no header: p=7 gives 7 - (6/5 + 1) = 5, the sixth item; p=6 gives 6 % 5 == 1, so -1. Without
     * ads the position is returned after only the header shift.
     */
    private int getRealPosition(ViewHolder holder) {
        int position = holder.getLayoutPosition();
        position = mHeaderView != null ? position - 1 : position;
        return mShowAd ? position % AD_COUNT == 1 ? -1 : position <= 0 ? position : (position - ((position - 1) / AD_COUNT + 1)) : position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setData(MainNewsMessage message) {
            // Type 0 gets the read label and every other type the use label; the type also picks
            // the icon.
            String btnText = mContext.getString(message.getType() == 0 ? R.string.main_news_read : R.string.main_news_use);
            ((MainMessageView) itemView).setData(ICON_IDS[message.getType()], message.getTitle(), message.getDesc(), btnText, message.getImageUrl());
        }
    }

    class AdViewHolder extends ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
