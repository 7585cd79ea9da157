/*
 * Lays out photos as rows of four square thumbnails in a list adapter, optionally placing an ad
 * view in the first cell of the first row. getCount and getData map row numbers to slices of
 * mDataList, shifting every photo along by one cell when the ad is shown. ViewHolder.setData moves
 * the one shared ad view into the row showing row 0 and puts image views back everywhere else. A
 * tap on a thumbnail passes the Photo stored as that view's tag to the
 * OnPhotoPickerItemClickLisenter.
 */
package com.jalvedex.photopicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.base.XBaseAdapter;
import com.jalvedex.model.AdSetting;
import com.jalvedex.utils.DateUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MyPhotoPickerAdapter extends XBaseAdapter<Photo> {
    /**
     * Read once from CameraConfig when the adapter is created; the ad is shown only if an ad view
     * was also obtained, as showAd() checks.
     */
    private boolean showAd = CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOE_PICKER);
    private MainAdView mAdView;
    private OnPhotoPickerItemClickLisenter onPhotoPickerItemClickLisenter;

    public MyPhotoPickerAdapter(Context context) {
        super(context);
        if (showAd) {
            mAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_PHOE_PICKER);
            if (mAdView != null) {
                mAdView.setAdType(MainAdView.AdType.AD_TYPE_PHOTO_PICKER);
            }
        }
    }

    @Override
    public void setDataList(List<Photo> dataList) {
        super.setDataList(dataList);
        // The ad view's content is refreshed through UIUtils.runInHandlerThread each time a new
        // list is set.
        if (mAdView != null) {
            UIUtils.runInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    mAdView.updateAdUI();
                }
            });
        }
    }

    public void setOnPhotoPickerItemClickLisenter(OnPhotoPickerItemClickLisenter onPhotoPickerItemClickLisenter) {
        this.onPhotoPickerItemClickLisenter = onPhotoPickerItemClickLisenter;
    }

    @Override
    public int getCount() {
        if (mDataList != null && mDataList.size() > 0) {
            int size = mDataList.size();
            int imageCount = 4;
            // The ceiling of (photos + ad cell) / 4 rows. Example: 8 photos without the ad give 7
            // / 4 + 1 = 2 rows; with the ad, 9 cells give 8 / 4 + 1 = 3 rows.
            return (size - 1 + (showAd() ? 1 : 0)) / imageCount + 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.photo_picker_item, null);
            final ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only row 0 carries the ad; any other row, including a recycled view that held it, gets
        // its image view back in setData.
        holder.setData(getData(position), showAd() && position == 0);
        return convertView;
    }

    /**
     * Groups photos under a date label, MM-dd within the current year and yyyy-MM-dd otherwise;
     * LinkedHashMap keeps the labels in the order first met, so date-sorted input gives
     * date-ordered groups.
     */
    private LinkedHashMap<String, List<Photo>> generateMap(List<Photo> photos) {
        if (Utils.isEmpty(photos)) {
            return null;
        }
        LinkedHashMap<String, List<Photo>> datas = new LinkedHashMap<>();
        Date now = new Date();

        for (Photo item : photos) {
            Date date = item.getDate();
            String timeline;
            if (DateUtils.isSameYear(date, now)) {
                timeline = DateUtils.formatDate(date, "MM-dd");
            } else {
                timeline = DateUtils.formatDate(date, "yyyy-MM-dd");
            }
            List<Photo> itemList = datas.get(timeline);
            if (itemList == null) {
                itemList = new ArrayList<>();
                datas.put(timeline, itemList);
            }
            itemList.add(item);
        }

        return datas;
    }

    private boolean showAd() {
        return showAd && mAdView != null;
    }

    /**
     * With the ad, row 0 takes photos 0..2 and every later row starts one photo earlier: row 1 has
     * start 4 - 1 = 3 and takes photos 3..6, where without the ad it would take 4..7. end is
     * clamped to the list size, so the last row can be short, and the result is a subList view of
     * mDataList.
     */
    private List<Photo> getData(int row) {
        int column = 4;
        int start = row * column;
        int firstColumn = column - 1;
        int count = column;
        if (showAd()) {
            if (start > 0) {
                start--;
            } else {
                column = firstColumn;
                count = column;
            }
        }
        int end = Math.min(mDataList.size(), start + count);
        return mDataList.subList(start, end);
    }

    private class ViewHolder implements View.OnClickListener {
        /**
         * Four cells are built once per row view; slot 0 can be swapped out of imageLayout for the
         * ad view.
         */
        NetworkImageView[] imageViews = new NetworkImageView[4];
        LinearLayout imageLayout;

        ViewHolder(View view) {
            imageLayout = view.findViewById(R.id.photo_picker_item_image_layout);

            int padding = UIUtils.rp(1);
            // Three 1-rp gaps between four cells: each side is (screen width - 3 gaps) / 4, and
            // integer division drops any remainder.
            int imageLength = (SysUtils.WIDTH - padding * 3) / 4;

            for (int i = 0; i < 4; i++) {
                NetworkImageView imageView = new NetworkImageView(view.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setDefaultBitmapId(R.drawable.photo_picker_default);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        imageLength, imageLength);
                imageLayout.addView(
                        imageView,
                        layoutParams);

                UIUtils.setTouchEffect(imageView, true);

                // Cells after the first are spaced by one padding on the left, and the ad takes
                // slot 0's params, so it gets no left margin.
                if (i > 0) {
                    layoutParams.leftMargin = padding;
                }

                imageViews[i] = imageView;
            }
        }

        void setData(List<Photo> subDatas, boolean addAdView) {
            // A view can have only one parent, and a recycled row may already hold the ad, so it
            // is detached first and that row (its root view, tagged with its holder) gets its
            // first image view back. The ad then takes slot 0 with the first image's layout
            // params. The null inserted at index 0 shifts the photos to cells 1..3.
            if (addAdView && mAdView != null) {
                // copy so the ad placeholder does not end up in the backing data list
                subDatas = new ArrayList<>(subDatas);
                subDatas.add(0, null);
                if (mAdView.getParent() != null) {
                    ViewHolder adRow = (ViewHolder) ((View) mAdView.getParent()).getTag();
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    adRow.imageLayout.addView(adRow.imageViews[0], 0);
                }
                NetworkImageView imageView = imageViews[0];
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                if (imageView.getParent() != null) {
                    ((ViewGroup)imageView.getParent()).removeView(imageView);
                }
                imageLayout.addView(mAdView, 0, layoutParams);
            } else {
                // This view last showed row 0 and still holds the ad, so image view 0 goes back in
                // its place and the ad stays detached until row 0 is bound again.
                View child = imageLayout.getChildAt(0);
                if (child instanceof MainAdView) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)child.getLayoutParams();
                    if (child.getParent() != null) {
                        ((ViewGroup)child.getParent()).removeView(child);
                    }
                    imageLayout.addView(imageViews[0], 0, layoutParams);
                }
            }

            // The ad's null placeholder leaves slot 0 untouched; slots beyond the data are cleared
            // and stop taking clicks, though their tag still holds the last Photo.
            for (int i = 0; i < 4; i++) {
                if (i < subDatas.size()) {
                    Photo photo = subDatas.get(i);
                    if (photo != null) {
                        imageViews[i].setImagePath(photo.getPath());
                        imageViews[i].setTag(photo);
                        imageViews[i].setOnClickListener(this);
                    }
                } else {
                    imageViews[i].setImagePath(null);
                    imageViews[i].setOnClickListener(null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the Photo set in setData; cleared slots have no click listener, so they
            // never reach this method.
            Photo photo = (Photo) v.getTag();

            if (onPhotoPickerItemClickLisenter != null) {
                onPhotoPickerItemClickLisenter.onPhotoClick(MyPhotoPickerAdapter.this, photo);
            }
        }
    }
}
