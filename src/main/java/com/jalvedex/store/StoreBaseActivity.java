package com.jalvedex.store;

import android.content.Intent;

import com.jalvedex.base.BaseActivity;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.share.ShareUtils;

/**
 * Base of the store screens and the home page. Holds the one purchase in progress, which the
 * screens and their dialogs (AdFragment, ShareCoinsFragment) replace, and hands activity results
 * to it and to the Facebook share callbacks.
 */
public class StoreBaseActivity extends BaseActivity {

    public PapayaPay papayaPay;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.onActivityResult(requestCode, resultCode, data);
        if (papayaPay != null) {
            papayaPay.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (papayaPay != null) {
            papayaPay.onDestroy();
            papayaPay = null;
        }
    }
}
