package com.jalvedex.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.annotations.ViewInjectorImpl;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.CustomProgressDialog;

/**
 * Inflates the layout given by setContentView, binds the annotated fields, then hands the view to
 * initView. Also holds one lazily created progress dialog.
 */
public abstract class BaseFragment extends Fragment {

    private CustomProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setContentView(), container, false);
        ViewInjectorImpl.registerInstance().inject(this, view);
        initView(view);
        return view;
    }

    protected abstract int setContentView();

    protected abstract void initView(View view);

    protected void showProgressDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Request callbacks may arrive off the main thread, so the dismissal runs on it.
     */
    protected void dismissLoadingDialog() {
        UIUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
