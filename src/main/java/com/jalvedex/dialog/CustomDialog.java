/*
 * Builds a dialog from the custom_dialog layout, shown as a white rounded card that is 85% of the
 * screen wide. The constructor keeps references to the title, content, message and button views.
 * Each setter fills one of them and makes it VISIBLE, so any part never set keeps the visibility
 * the layout gives it.
 */
package com.jalvedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.utils.UIUtils;

/**
 * Alert-style dialog: a title, a message (or a custom view in its place) and up to two buttons.
 * A button dismisses the dialog, then calls its listener.
 */
public class CustomDialog extends Dialog {

    private TextView mTitleView;

    private FrameLayout mContentLayout;

    private TextView mMessageView;

    private TextView mPositiveButton;

    private TextView mNegativeButton;

    public CustomDialog(Context context) {
        super(context);
        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UIUtils.rp(10));
        view.setBackground(background);
        setContentView(view);
        // The window's own background is made transparent so that only the rounded drawable shows,
        // with no square corners behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 85% of the display width, for example 918 px on a 1080 px screen; the
        // height wraps the content.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mTitleView = view.findViewById(R.id.custom_dialog_title);
        mContentLayout = view.findViewById(R.id.custom_dialog_content);
        mMessageView = view.findViewById(R.id.custom_dialog_message);
        mPositiveButton = view.findViewById(R.id.custom_dialog_positive);
        mNegativeButton = view.findViewById(R.id.custom_dialog_negative);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource text and goes through the CharSequence overload, so both overloads
        // also show the title view.
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the view in place of the message.
     */
    public void setView(View view, FrameLayout.LayoutParams params) {
        // Clearing first means a second call replaces the earlier view instead of adding a second
        // one.
        mContentLayout.removeAllViews();
        mContentLayout.addView(view, params);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void setButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog or finish the activity. which is BUTTON_POSITIVE or
                // BUTTON_NEGATIVE, and a null listener only dismisses.
                dismiss();
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                }
            }
        });
    }
}
