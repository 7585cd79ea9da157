/*
 * Dialog fragment that shows a grid of share targets and sends the tapped one to ShareUtils or
 * ShareAppUtil. initView reads the arguments share_title, share_type and, per type, share_url or
 * share_image_path, then builds the item list. Type 0 shows only the first icon in one column;
 * other types show all three icons in three columns and resolve a local file path first. A tap
 * picks the target by position and then dismisses the dialog. Results reach the caller only
 * through the listener given to setShareListener before the tap.
 */
package com.jalvedex.share;

import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseDialogFragment;
import com.jalvedex.base.XBaseRecyclerAdapter;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.model.SharePlatformModel;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.web.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends BaseDialogFragment {
    @BindView(R.id.recycler_view)
    private RecyclerView recyclerView;
    @BindView(R.id.tv_dialog_title)
    private TextView tvDialogTitle;
    /**
     * Order matters: the click handler maps positions 0, 1 and 2 to these entries, and type 0
     * shows only index 0.
     */
    private static final int[] PLATFORM_ICON_ARRAY
            = {R.mipmap.share_fb, R.mipmap.share_email, R.mipmap.share_more};
    private String fileName;
    private String shareUrl;
    private ShareUtils.OnShareFinishListener onShareFinishListener;
    /**
     * 0 shares the app itself, 1 a URL whose cached file is shared, 2 a local image path; any
     * other value is handled like 2 when building the list but does nothing for position 0.
     */
    private int shareType;

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_share;
    }

    @Override
    protected void initView(View view) {
        initViewData();
    }

    private void initViewData() {
        // Requires the fragment to have been created with an arguments Bundle; a missing title
        // keeps the layout's own title text.
        CharSequence title = getArguments().getCharSequence("share_title");
        shareType = getArguments().getInt("share_type", 0);
        if (!TextUtils.isEmpty(title)) {
            tvDialogTitle.setText(title);
        }
        SharePlatformAdapter plaformAdapter = new SharePlatformAdapter(getContext());
        // Three columns by default, replaced below by a single column when only the one app-share
        // item is shown.
        GridLayoutManager layoutManager
                = new GridLayoutManager(getContext(), 3);
        List<SharePlatformModel> platformModels = new ArrayList<>();
        if (shareType == 0) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            SharePlatformModel platformModel = new SharePlatformModel();
            platformModel.setDrawableRes(PLATFORM_ICON_ARRAY[0]);
            platformModels.add(platformModel);
            LogEventUtils.logEvent("app_share");
        } else {
            if (shareType == 1) {
                shareUrl = getArguments().getString("share_url");
                // fileName becomes the cache path for shareUrl, which positions 1 and 2 send as
                // the file to share, while position 0 uses shareUrl itself.
                File cacheFile = CacheManager.getCacheManager().getCacheFile(shareUrl);
                fileName = cacheFile.getPath();
            } else {
                fileName = getArguments().getString("share_image_path");
            }
            for (int i = 0; i < PLATFORM_ICON_ARRAY.length; i++) {
                SharePlatformModel platformModel = new SharePlatformModel();
                platformModel.setDrawableRes(PLATFORM_ICON_ARRAY[i]);
                platformModels.add(platformModel);
            }
        }
        plaformAdapter.setDataList(platformModels);
        recyclerView.setAdapter(plaformAdapter);
        recyclerView.setLayoutManager(layoutManager);
        plaformAdapter.setOnItemClickListener(new XBaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClick(XBaseRecyclerAdapter adapter, int positon) {
                // 0 goes to sharToFaceBook, 1 to createInstagramIntent, anything else to the
                // system chooser; the last two always pass the image type, whatever shareType is.
                if (positon == 0) {
                    sharToFaceBook();
                } else if (positon == 1) {
                    ShareAppUtil.createInstagramIntent(getActivity(),
                            ShareAppUtil.INSTAGRAM_SHARE_IMAGE_TYPE, fileName);
                } else {
                    ShareAppUtil.createSystemShare(getActivity(),
                            ShareAppUtil.INSTAGRAM_SHARE_IMAGE_TYPE, fileName);
                }
                // Runs after every branch; the state-loss variant does not throw if the tap
                // arrives after the activity saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onLongClick(XBaseRecyclerAdapter adapter, int position) {

            }
        });
    }

    /**
     * Chooses the SDK call by shareType: 0 sends an app invite, 1 a link share with shareUrl, 2 a
     * photo share of fileName decoded through UIUtils with SysUtils.WIDTH and HEIGHT; any other
     * value starts nothing.
     */
    private void sharToFaceBook() {
        if (shareType == 0) {
            ShareUtils.shareFbApp(getActivity(), onShareFinishListener);
        } else if (shareType == 1) {
            ShareUtils.shareDefaultEffect(getActivity(), shareUrl, onShareFinishListener);
        } else if (shareType == 2) {
            Bitmap bitmap = UIUtils
                    .getBitmapFromInputStream(fileName, SysUtils.WIDTH, SysUtils.HEIGHT);
            ShareUtils.sharePhoto(getActivity(), bitmap, onShareFinishListener);
        }
    }

    /**
     * Passed on to ShareUtils at tap time; if never set, ShareUtils stores null and no result is
     * reported.
     */
    public void setShareListener(ShareUtils.OnShareFinishListener onShareListener) {
        this.onShareFinishListener = onShareListener;
    }
}
