/*
 * Lists the three purchasable items. Each pairs the product id sent to the purchase flow with a
 * price value, which PapayaPay logs after a successful purchase.
 */
package com.jalvedex.pay;

/**
 * Pay goods
 */
public enum PayGoods {

    FILTER_ID("com.jalvedex.camera.filter.0.99", 0.99),
    STICKER_ID("com.jalvedex.camera.sticker.1.99", 1.99),
    ADS_ID("com.jalvedex.camera.adsfree.9.99", 9.99);

    private String goodsName;
    private double goodsPrice;
    PayGoods(String goodsName, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
