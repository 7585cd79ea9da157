/*
 * Callbacks for a tapped photo or a chosen folder, each passing the adapter that raised it.
 */
package com.jalvedex.photopicker;

import android.widget.BaseAdapter;

public interface OnPhotoPickerItemClickLisenter {
    void onPhotoClick(BaseAdapter adapter, Photo photo);
    void onFolderClick(BaseAdapter adapter, String folderName);
}
