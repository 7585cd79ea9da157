/*
 * Shows the About screen with the app's version and two links, terms of service and privacy
 * policy. Each link opens a message screen titled from a string resource with its page address.
 * The click handlers are private methods bound by @OnClick annotations.
 */
package com.jalvedex.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.utils.DeviceUtil;
import com.jalvedex.utils.JumpUtils;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion;

    private static String termUrl = "http://docs.example/conditions.html";

    private static String privacyUrl = "http://docs.example/PrivacyPolicy.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getResources().getString(R.string.About));
        setDefaultLeftImageRes();

        tvVersion = findViewById(R.id.tv_version);
        // The version label is the resource text followed directly by the package's versionName,
        // with no separator added in code.
        tvVersion.setText(getResources().getString(R.string.version) + DeviceUtil.getPackageInfo().versionName);
    }

    @OnClick(R.id.tv_term_policy)
    private void termClick(View view) {
        // Passes a title and a page address; the privacy handler below does the same with its own
        // pair.
        JumpUtils.jumpToMessage(AboutActivity.this, getResources().getString(R.string.term_of_service), termUrl);
    }

    @OnClick(R.id.tv_privacy_policy)
    private void privacyClick(View view) {
        JumpUtils.jumpToMessage(AboutActivity.this, getResources().getString(R.string.privacy_policy), privacyUrl);
    }
}
