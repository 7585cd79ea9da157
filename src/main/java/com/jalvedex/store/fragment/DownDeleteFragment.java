/*
 * Shows a confirmation dialog before deleting a downloaded filter or sticker. The caller passes
 * "delete_type" in the arguments and registers a listener, and the title wording is built from
 * that type. Only the delete button calls the listener, then the dialog closes.
 */
package com.jalvedex.store.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseDialogFragment;

/**
 * 描述：删除已下载的资源
 */
public class DownDeleteFragment extends BaseDialogFragment {

    @BindView(R.id.tv_del_title)
    TextView tvDelTitle;
    private OnClickResouceDeleteListener  deleteListener;

    /**
     * These are the values callers pass as "delete_type". 1 selects the filter wording; any other
     * value, including the 0 read when the key is missing, selects the sticker wording.
     */
    public static final int DELETE_FILTER_TYPE = 1;
    public static final int DELETE_STICKER_TYPE = 2;

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // Re-applies the window's own attribute width and height as its layout size each time
            // the dialog starts.
            getDialog().getWindow().setLayout(getDialog().getWindow().getAttributes().width, getDialog().getWindow().getAttributes().height);
        }

    }

    @Override
    protected boolean setDisplayMetrics() {
        return false;
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_resouce_delete;
    }

    @Override
    protected void initView(View view) {
        initViewData();
    }

    private void initViewData() {
        int type = getArguments().getInt("delete_type");
        // With type 1 the title is the delete hint, a space, the lowercase filter word and a
        // question mark.
        String title = getResources().getString(R.string.downloads_dele_hint) + " " + (type == DELETE_FILTER_TYPE ? getResources().getString(R.string.lower_case_filter) : getResources().getString(R.string.lower_case_sticker)) + "?";
        tvDelTitle.setText(title);
    }

    @OnClick(R.id.tv_cancel)
    private void cancelClick(View v) {

        dismiss();
    }

    @OnClick(R.id.tv_delete)
    private void deleteClick(View v) {
        // The listener must be set through setDeleteListener before this button can work. It runs
        // before the dialog is dismissed.
        deleteListener.onDeleteClick();
        dismiss();
    }

    public void setDeleteListener(OnClickResouceDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnClickResouceDeleteListener {
        void onDeleteClick();
    }
}
