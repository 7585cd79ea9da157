/*
 * Shows one list row per photo folder, with the folder's first photo as its icon, the folder name,
 * and the photo count in brackets. Clicking a row reports the folder name to the listener.
 * setDataMap builds a filtered key list from the folder map and keeps the map itself. getView then
 * binds each row by looking up its list through that key. The list stays empty until setDataMap is
 * given a non-null map.
 */
package com.jalvedex.photopicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.NetworkImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OtherPhotoPickerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Folder name to photo list. Rows read their lists from this map when they are bound, so it is
     * kept by reference.
     */
    private Map<String, List<Photo>> mDataMap;
    /**
     * Keys of mDataMap that get a row, in the map's key iteration order. Each one maps to a
     * non-empty list, which setData relies on when it reads the first photo.
     */
    private List<String> mKeys;
    private OnPhotoPickerItemClickLisenter onPhotoPickerItemClickLisenter;

    public OtherPhotoPickerAdapter(Context context) {
        mContext = context;
    }

    public void setOnPhotoPickerItemClickLisenter(
            OnPhotoPickerItemClickLisenter onPhotoPickerItemClickLisenter) {
        this.onPhotoPickerItemClickLisenter = onPhotoPickerItemClickLisenter;
    }

    @Override
    public int getCount() {
        // A null or empty key list gives 0 rows, so nothing is bound before the first setDataMap
        // or after it is called with null.
        return mKeys != null && mKeys.size() > 0 ? mKeys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view gets a ViewHolder once and keeps it as its tag. Recycled views reuse the
        // holder and skip the view lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.photo_folder_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The position indexes the filtered key list, not the map.
        String key = mKeys.get(position);
        viewHolder.setData(key, mDataMap.get(key));
        return convertView;
    }

    public void setDataMap(final Map<String, List<Photo>> dataMap) {
        // A null map clears both fields, which makes getCount return 0.
        if (dataMap == null) {
            mKeys = null;
            mDataMap = null;
        } else {
            // Example: {A: 2 photos, B: empty, the app's album: 5 photos} gives keys [A], so only
            // one row is shown.
            List<String> keys = new ArrayList<>(dataMap.size());
            int size;
            List<Photo> photos;
            Iterator<String> iterator = dataMap.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                photos = dataMap.get(key);
                size = photos == null ? 0 : photos.size();
                // skip the app's own camera folder and empty folders
                if (!LocalPhotoManager.PAPAYA_ALBUM_NAME.equals(key)) {
                    if (size <= 0) {
                        continue;
                    }
                } else {
                    continue;
                }
                keys.add(key);
            }

            mKeys = keys;
            mDataMap = dataMap;
        }

        // The refresh goes through UIUtils.runInHandlerThread instead of being called directly. It
        // runs for a null map too, so the list empties.
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                OtherPhotoPickerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds one row's views and is that row's click listener. Because rows are recycled, the
     * holder stays with the view while the folder bound to it changes.
     */
    private class ViewHolder implements View.OnClickListener {

        private NetworkImageView iconImageView;
        private TextView nameTextView;
        private TextView countTextView;
        private ImageView arrowImageView;
        private View itemView;

        ViewHolder(View view) {
            iconImageView = view.findViewById(R.id.photo_folder_image);
            nameTextView = view.findViewById(R.id.photo_folder_name_text);
            countTextView = view.findViewById(R.id.photo_folder_count_text);
            arrowImageView = view.findViewById(R.id.photo_folder_arrow_image);
            itemView = view;
            itemView.setOnClickListener(this);
        }

        /**
         * Expects a non-empty list, since it reads index 0. Example: 12 photos shows "(12)". The
         * folder name is stored in the row view's tag, so a click reports the folder currently
         * bound, not the one bound first.
         */
        void setData(String folderName, List<Photo> photos) {
            Photo first = photos.get(0);
            String path = first.getPath();
            iconImageView.setImagePath(path);
            nameTextView.setText(folderName);
            countTextView.setText(String.format("(%s)", photos.size()));
            itemView.setTag(R.id.tag_first, folderName);
        }

        @Override
        public void onClick(View v) {
            String folderName = ((String) v.getTag(R.id.tag_first));
            if (onPhotoPickerItemClickLisenter != null) {
                onPhotoPickerItemClickLisenter.onFolderClick(OtherPhotoPickerAdapter.this, folderName);
            }
        }
    }

}
