/*
 * Plain holder of a title and a boxed Integer icon_url, which can be null.
 */
package com.jalvedex.setting.model;

public class CoinsResponse {
    public String str_title;
    public Integer icon_url;
}
