/*
 * Dialog that previews an effect and shares it through ShareUtils. The caller passes a
 * ShareEffectModel as "model" and may set a finish listener. The image and title come from the
 * model, and the share button passes the model's url and that listener to
 * ShareUtils.shareDefaultEffect before closing.
 */
package com.jalvedex.store.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseDialogFragment;
import com.jalvedex.share.ShareUtils;
import com.jalvedex.store.model.ShareEffectModel;
import com.jalvedex.web.NetworkImageView;

public class ShareResouceFragment extends BaseDialogFragment {


    @BindView(R.id.img_share)
    NetworkImageView imgShare;
    @BindView(R.id.share_detail_title)
    TextView shareEffectTile;

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_share_resouce;
    }

    @Override
    protected void initView(View view) {
        initViewData();
    }

    private void initViewData() {
        effectModel = (ShareEffectModel) getArguments().getSerializable("model");
        // A null model leaves both the image and the title unchanged.
        if (effectModel != null) {
            imgShare.setImageUrl(effectModel.url);
            // CENTER_CROP fills the view and crops whatever part of the image does not fit.
            imgShare.setScaleType(ImageView.ScaleType.CENTER_CROP);
            shareEffectTile.setText(effectModel.name);
        }

    }

    @OnClick(R.id.img_share_facebook)
    private void sharFaceBookClick(View v) {
        // The listener is passed as is, null if setShareListener was never called. The dialog
        // closes right after the share starts.
        ShareUtils.shareDefaultEffect(getActivity(), effectModel.url, onShareFinishListener);
        dismiss();
    }

    private ShareEffectModel effectModel;
    private ShareUtils.OnShareFinishListener onShareFinishListener;

    public void setShareListener(ShareUtils.OnShareFinishListener onShareFinishListener) {
        this.onShareFinishListener = onShareFinishListener;
    }
}
