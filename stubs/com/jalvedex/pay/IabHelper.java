// Stand-in for the Play billing v3 helper (IabHelper): Play billing is not served here, so it always answers unpaid.
package com.jalvedex.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    private static final String[] RESPONSE_DESC = {
            "0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
            "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"
    };
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Set only by tests (same package): when set, the inventory holds it and a purchase flow succeeds with it. */
    static Purchase testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Both arguments are ignored, while the real helper binds to Play billing and keeps the key to
     * verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        return code + ":Unknown";
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (testPurchase != null) {
            inventory.addPurchase(testPurchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * The real flow opens Play's purchase screen and answers through handleActivityResult. Here
     * the listener is called directly with the test purchase, or with billing unavailable, and
     * there are no setup or busy checks.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        final Purchase purchase = testPurchase;
        final IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Purchase of " + sku + " failed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = purchase != null && purchase == testPurchase
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming purchase");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Always false here, while the real helper returns true for its own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
