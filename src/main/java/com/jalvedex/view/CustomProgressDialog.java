/*
 * Builds its whole content in code: a padded FrameLayout with a rounded translucent background,
 * holding a centred indeterminate ProgressBar. All sizes go through UIUtils.rp.
 */
package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvedex.utils.UIUtils;

/**
 * Untitled loading dialog: a spinning progress bar on a small rounded dark square.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xAA000000);
        background.setCornerRadius(UIUtils.rp(10));
        layout.setBackground(background);
        int padding = UIUtils.rp(20);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = UIUtils.rp(60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        layout.addView(progressBar, params);

        setContentView(layout);
        // Makes the window itself transparent, so only the rounded square shows, not the dialog's
        // default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
