/*
 * Runs a photo picker with two tabs. "My album" shows the app's own photo list in
 * MyPhotoPickerAdapter. "Other album" shows the folder list from OtherPhotoPickerAdapter, and
 * after a folder is clicked it shows that folder's photos in the same MyPhotoPickerAdapter.
 * mSelectedFolder records the open folder and is read by tab switches, back presses and query
 * refreshes. changeListViewAdapter swaps adapter and spacing for states 0, 1 and 2. A
 * LocalPhotoManager query listener is registered in onCreate and removed in onDestroy; when a scan
 * finishes, both adapters are refilled.
 */
package com.jalvedex.photopicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalvedex.R;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener, OnPhotoPickerItemClickLisenter {

    private Button mMyAlbumButton;
    private Button mOtherAlbumButton;
    private ListView mListView;
    private ImageView mArrowImageView;

    private OtherPhotoPickerAdapter mOtherPhotoPickerAdapter;
    private MyPhotoPickerAdapter mMyPhotoPickerAdapter;
    /**
     * Folder open on the other-album tab. Null or empty means the folder list is showing. It
     * survives tab switches, so returning to that tab reopens the folder.
     */
    private String mSelectedFolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopicker);
        setDefaultLeftImageRes();
        setRightImageRes(R.mipmap.title_camera);
        setTitle(R.string.photo_picker_title);
        initViews();
        // Registered after initViews because its callback writes to both adapters. onDestroy
        // removes it again.
        LocalPhotoManager.getManager().addQueryListener(onQueryListener);
    }

    @Override
    protected void onRightButtonClick(View rightView) {
        JumpUtils.jumpToCameraActivity(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalPhotoManager.getManager().removeQueryListener(onQueryListener);
    }

    @Override
    protected boolean needBackground() {
        return false;
    }

    private void initViews() {
        mMyAlbumButton = findViewById(R.id.photo_picker_my_album_button);
        // Selected and disabled marks the active tab. The active button can't be clicked, so
        // onClick only ever handles a switch to the other tab.
        mMyAlbumButton.setSelected(true);
        mMyAlbumButton.setEnabled(false);
        mMyAlbumButton.setOnClickListener(this);

        mOtherAlbumButton = findViewById(R.id.photo_picker_other_album_button);
        mOtherAlbumButton.setOnClickListener(this);

        mArrowImageView = findViewById(R.id.photo_picker_arrow_image);
        mListView = findViewById(R.id.photo_picker_listview);

        mMyPhotoPickerAdapter = new MyPhotoPickerAdapter(getApplicationContext());
        mMyPhotoPickerAdapter.setOnPhotoPickerItemClickLisenter(this);

        mOtherPhotoPickerAdapter = new OtherPhotoPickerAdapter(getApplicationContext());
        mOtherPhotoPickerAdapter.setOnPhotoPickerItemClickLisenter(this);

        // The list starts on the my-album tab. Its adapter gets data only from a finished query or
        // a tab switch.
        mListView.setAdapter(mMyPhotoPickerAdapter);
    }

    @Override
    public void onClick(View view) {
        // The tab indicator arrow is moved by changing its left margin. The params are changed in
        // place and applied again at the end of the method.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArrowImageView.getLayoutParams();
        if (view == mMyAlbumButton) {
            mMyAlbumButton.setSelected(true);
            mMyAlbumButton.setEnabled(false);
            mOtherAlbumButton.setSelected(false);
            mOtherAlbumButton.setEnabled(true);
            layoutParams.leftMargin = UIUtils.rp(55);
            // The my-album tab reloads the app's list each time it is chosen, replacing any folder
            // photos the shared adapter held.
            mMyPhotoPickerAdapter.setDataList(LocalPhotoManager.getManager().getPapayaList());
            changeListViewAdapter(0);
        } else if (view == mOtherAlbumButton) {
            mMyAlbumButton.setSelected(false);
            mMyAlbumButton.setEnabled(true);
            mOtherAlbumButton.setSelected(true);
            mOtherAlbumButton.setEnabled(false);
            // If a folder was left open, it is shown again as photos (state 2). Otherwise the
            // folder list is shown (state 1).
            if (Utils.isNotEmpty(mSelectedFolder)) {
                mMyPhotoPickerAdapter.setDataList(LocalPhotoManager.getManager().getFolderMap().get(mSelectedFolder));
                changeListViewAdapter(2);
            } else {
                changeListViewAdapter(1);
            }
            layoutParams.leftMargin = UIUtils.rp(170);
        }
        mArrowImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // While a folder is open on the other-album tab, back returns to the folder list and
        // clears the selection, instead of closing the activity.
        if (Utils.isNotEmpty(mSelectedFolder) && mOtherAlbumButton.isSelected()) {
            mSelectedFolder = null;
            changeListViewAdapter(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPhotoClick(BaseAdapter adapter, Photo photo) {
        // Both tabs' photo rows come through the shared adapter and land here. The adapter
        // argument is not used.
        JumpUtils.jumpToPhotoEditor(this, photo.getPath());
    }

    @Override
    public void onFolderClick(BaseAdapter adapter, String folderName) {
        mSelectedFolder = folderName;
        mMyPhotoPickerAdapter.setDataList(LocalPhotoManager.getManager().getFolderMap().get(folderName));
        changeListViewAdapter(2);
    }

    /**
     * onQueryUpdate does nothing, so partial scan results are never shown. Lists change only when
     * onQueryFinished runs.
     */
    private LocalPhotoManager.OnQueryListener onQueryListener = new LocalPhotoManager.OnQueryListener() {
        @Override
        public void onQueryUpdate() {

        }

        @Override
        public void onQueryFinished() {
            // The scan calls this on its own thread; the adapters change on the UI thread, where
            // the list lays out.
            UIUtils.runInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    // When a query finishes, both adapters are refreshed whichever one is showing,
                    // so a later tab switch shows current data. The shared photo adapter takes the
                    // open folder only on the other-album tab.
                    if (Utils.isNotEmpty(mSelectedFolder) && mOtherAlbumButton.isSelected()) {
                        mMyPhotoPickerAdapter.setDataList(LocalPhotoManager.getManager().getFolderMap().get(mSelectedFolder));
                    } else {
                        mMyPhotoPickerAdapter.setDataList(LocalPhotoManager.getManager().getPapayaList());
                    }
                    mOtherPhotoPickerAdapter.setDataMap(LocalPhotoManager.getManager().getFolderMap());
                }
            });
        }
    };

    /**
     * States: 0 is my album, 1 is the folder list, 2 is one folder's photos. States 0 and 2 share
     * the photo adapter with a 1-unit divider and 5-unit bottom padding. State 1 uses a 10-unit
     * divider and 20-unit top padding, all scaled by UIUtils.rp. Any other value changes nothing.
     */
    private void changeListViewAdapter(int state) {
        switch (state) {
            case 0: // my photo
            case 2: // other photo in folder
                mListView.setPadding(0, 0, 0, UIUtils.rp(5));
                mListView.setDividerHeight(UIUtils.rp(1));
                mListView.setAdapter(mMyPhotoPickerAdapter);
                break;
            case 1: // other photo
                mListView.setDividerHeight(UIUtils.rp(10));
                mListView.setPadding(0, UIUtils.rp(20), 0, UIUtils.rp(5));
                mListView.setAdapter(mOtherPhotoPickerAdapter);
                break;
            default:
                break;
        }
    }

}
