package com.jalvedex.pay;

/**
 * Test-side switch of the billing stand-in: paid(goods) makes it answer that goods as bought.
 */
public class TestBilling {
    public static void paid(PayGoods goods) {
        IabHelper.testPurchase = new Purchase(goods.getGoodsName(), 0);
    }

    public static void unpaid() {
        IabHelper.testPurchase = null;
    }
}
