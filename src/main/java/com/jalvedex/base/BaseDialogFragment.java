/*
 * Base dialog fragment that inflates a subclass layout, binds its annotated views, and gives it a
 * rounded background on a transparent window before handing it to initView. onStart sizes the
 * window from the SysUtils screen dimensions and applies the cancelable hook. Subclasses supply
 * the layout and initView and may override the hooks. showHintDialog shows a titled message with a
 * single OK button.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvedex.R;
import com.jalvedex.annotations.ViewInjectorImpl;
import com.jalvedex.dialog.CustomDialog;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.UIUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // Width is SysUtils.WIDTH divided by 1.1, truncated, and height is a third of HEIGHT; a
        // 1080 by 1920 screen gives 981 by 640.
        if (setDisplayMetrics() && getDialog() != null) {
            getDialog().getWindow().setLayout((int) (SysUtils.WIDTH / 1.1), SysUtils.HEIGHT / 3);
        }
        // This only ever turns cancellation off; returning true leaves the earlier setting in
        // place.
        if (!cancelable()) {
            setCancelable(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setContentLayout(), container, false);
        // Binding runs before initView so that annotated fields are already set there.
        ViewInjectorImpl.registerInstance().inject(this, view);
        // The hook returns a color resource id. A return of 0 skips the rounded background of
        // radius 10 and keeps the layout's own background.
        if (setBackgroundColor() != 0) {
            UIUtils.setBackgroundRoundCornerColor(view, getResources().getColor(setBackgroundColor()), 10);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the rounded corners show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);
        return view;
    }

    protected abstract int setContentLayout();
    protected abstract void initView(View contentView);


    protected boolean cancelable() {
        return true;
    }

    protected boolean setDisplayMetrics() {
        return true;
    }

    protected int setBackgroundColor() {
        return R.color.colorBackgroundF8;
    }

    protected void showHintDialog(String content) {
        Activity activity = getActivity();
        // Skipped when the fragment has no activity or its activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(R.string.app_title);
            dialog.setMessage(content);
            dialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
    }
}
