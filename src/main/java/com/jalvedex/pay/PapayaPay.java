/*
 * Runs the purchase of one PayGoods item through IabHelper. The constructor starts billing setup.
 * On success it queries the inventory and consumes any purchase in state 0. Only after those
 * consumes report back does it launch the purchase flow, which consumes the new purchase, logs its
 * price and reports the outcome to the OnResultListener. If setup fails, it shows a toast and
 * reports false. The host must forward activity results to handleActivityResult and call onDestroy
 * to dispose of the helper.
 */
package com.jalvedex.pay;

import android.app.Activity;
import android.content.Intent;

import com.jalvedex.R;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Papaya pay
 */
public class PapayaPay {

    private static final String APP_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private PayGoods payGoods;
    private OnResultListener onResultListener;
    private IabHelper iabHelper;

    /**
     * With a null activity nothing is stored or started, so iabHelper stays null;
     * handleActivityResult then returns false and onDestroy does nothing.
     */
    public PapayaPay(final Activity activity, PayGoods payGoods, OnResultListener onResultListener) {
        if (activity != null) {
            this.payGoods = payGoods;
            this.onResultListener = onResultListener;
            // The helper gets the application context; the activity is only captured by the
            // callbacks, for toasts and for launching the purchase flow.
            iabHelper = new IabHelper(activity.getApplicationContext(), APP_KEY);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        UIUtils.showToast(activity, activity.getString(R.string.no_in_app_billing));
                        fireResultListener(false);
                    } else {
                        checkOldPurchase(activity);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when a helper exists and reports that it handled the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null ? iabHelper.handleActivityResult(requestCode, resultCode, data) : false;
    }

    public void onDestroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        // Nulling the field makes later handleActivityResult calls return false.
        iabHelper = null;
    }

    private void startPay(final Activity activity) {
        // Request code 10 tags this flow's activity result, and the goods name is passed as the
        // product id.
        iabHelper.launchPurchaseFlow(activity, payGoods.getGoodsName(), 10,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isSuccess()) {
                            UIUtils.showToast(activity, activity.getString(R.string.pay_succ));
                            // The new purchase is consumed at once with an empty callback, so the
                            // listener is told of success without waiting for the consume to
                            // finish.
                            iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                }
                            });
                            LogEventUtils.logPurchaseEvent(BigDecimal.valueOf(payGoods.getGoodsPrice()));
                        }
                        else {
                            UIUtils.showToast(activity, activity.getString(R.string.pay_failed));
                        }
                        // Reported for both outcomes, after the matching toast.
                        fireResultListener(result.isSuccess());
                    }
                });
    }

    private void checkOldPurchase(final Activity activity) {
        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                List<Purchase> list = inv.getAllPurchases();
                LogUtils.w("checkOldPurchase  list %s", list);
                if (Utils.isNotEmpty(list)) {
                    // needPurchaseCount counts the consumes started and purchaseCount counts those
                    // finished. They are atomic holders so that the final references can be shared
                    // by every callback.
                    final AtomicInteger needPurchaseCount = new AtomicInteger();
                    final AtomicInteger purchaseCount = new AtomicInteger();
                    for (Purchase purchase : list) {
                        // Only purchases in state 0 are consumed; purchases in other states are
                        // skipped and do not delay payment.
                        if (purchase.getPurchaseState() == 0) {
                            needPurchaseCount.addAndGet(1);
                            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    // Example: two purchases in state 0 give needPurchaseCount 2;
                                    // the callback that brings purchaseCount to 2 calls startPay.
                                    if (purchaseCount.addAndGet(1) >= needPurchaseCount.get()) {
                                        startPay(activity);
                                    }
                                }
                            });
                        }
                    }
                    // When no listed purchase was in state 0, no consume callback will start
                    // payment, so it starts here.
                    if (needPurchaseCount.get() <= 0) {
                        startPay(activity);
                    }
                }
                else {
                    // An empty purchase list goes straight to payment.
                    startPay(activity);
                }
            }
        });
    }

    private void fireResultListener(boolean succ) {
        // The listener is optional; with none set, the result is dropped.
        if (onResultListener != null) {
            onResultListener.onFinish(succ);
        }
    }
}
