// Stand-in for the Play billing v3 helper's Purchase: an owned item (only tests create one).
package com.jalvedex.pay;

public class Purchase {

    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
