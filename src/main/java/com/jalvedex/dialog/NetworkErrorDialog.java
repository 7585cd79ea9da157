/*
 * Builds a network-error dialog in its constructor, placing an error image with the network_error
 * message beneath it as the dialog's content.
 */
package com.jalvedex.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.utils.UIUtils;

public class NetworkErrorDialog extends CustomDialog {
    public NetworkErrorDialog(Context context) {
        super(context);
        addImageView(context);
    }
    private void addImageView(Context context) {
        // Image and message are stacked vertically, both centered horizontally, with the text 15
        // scaled units below the image.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams;
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.network_error);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(imageView, layoutParams);

        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.colorText6C));
        textView.setTextSize(14);
        textView.setText(R.string.network_error);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = UIUtils.rp(15);
        linearLayout.addView(textView, layoutParams);

        // The column wraps its content and is centered as one block inside the dialog by these
        // FrameLayout parameters.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setView(linearLayout, params);
    }
}
