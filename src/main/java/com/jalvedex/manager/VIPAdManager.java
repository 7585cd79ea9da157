/*
 * Tracks whether ads are turned off for this user, keeping the answer both in memory and in the
 * buy_ads_config_key preference, and syncs it with the server using SysUtils.ADVERTISER_ID as the
 * user id. The stored value is 2 for a local purchase still waiting to be reported and 1 once no
 * report is pending, and loadLocalData turns any positive value into noAd. syncUserPay pulls the
 * server's view until one request succeeds, while updateUserPay pushes a pending local purchase to
 * the server.
 */
package com.jalvedex.manager;

import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VIPAdManager {

    /**
     * Single lazily created instance; its constructor reads the stored state once.
     */
    private static VIPAdManager vipAdManager;
    // 本地内存使用
    private boolean noAd;

    private VIPAdManager() {
        loadLocalData();
    }

    public static synchronized VIPAdManager getVipAdManager() {
        if (vipAdManager == null) {
            vipAdManager = new VIPAdManager();
        }
        return vipAdManager;
    }

    public boolean isNoAd() {
        return noAd;
    }

    /**
     * Passing false only clears the in-memory flag and leaves the preference untouched.
     */
    public void setNoAd(boolean noAd, boolean systemConfig) {
        this.noAd = noAd;
        if (noAd) {
            // A local purchase (systemConfig false) stores 2 and immediately tries to report it; a
            // server-confirmed value stores 1 and is not reported back.
            SharedPreferencesUtils.saveInt("buy_ads_config_key", systemConfig ? 1 : 2);
            if (!systemConfig) {
                updateUserPay();
            }
        }
    }

    // 同步用户状态
    public void syncUserPay() {
        if (Utils.isEmpty(SysUtils.ADVERTISER_ID)) {
            // 更新标志
            SharedPreferencesUtils.saveBoolean("buy_ads_config_update_key", false);
        } else {
            // The flag defaults to true, so the first call with a user id queries the server;
            // success clears it so later calls do nothing, while failure keeps it set for a retry.
            boolean needUpdate = SharedPreferencesUtils.getBoolean("buy_ads_config_update_key", true);
            if (needUpdate) {
                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("user_id", SysUtils.ADVERTISER_ID);
                URLRequest request = new URLRequest(ApiUrl.requestCheckUserPayUrl(), mapParams);
                request.setDelegate(new URLRequest.RequestDelegate() {
                    @Override
                    public void requestFinished(URLRequest request) {
                        SharedPreferencesUtils.saveBoolean("buy_ads_config_update_key", false);
                        JSONObject jsonObject = Utils.parseJsonObject(request.getString());
                        // Passing true as systemConfig means a true answer is stored as 1 and
                        // never sent back through updateUserPay.
                        setNoAd(Utils.jsonBoolean(jsonObject, "data"), true);
                    }

                    @Override
                    public void requestFailed(URLRequest request, int reason) {
                        // 更新标志
                        SharedPreferencesUtils.saveBoolean("buy_ads_config_update_key", true);
                    }
                });
                request.start();
            }
        }
    }

    // 如果购买者未设置userid,则购买时记录同步状态
    public void updateUserPay() {
        // Only a pending local purchase (stored 2) is reported; any other stored value returns
        // without a request.
        if (SharedPreferencesUtils.getInt("buy_ads_config_key") == 2) {
            if (Utils.isEmpty(SysUtils.ADVERTISER_ID)) {
                // 更新标志
                SharedPreferencesUtils.saveInt("buy_ads_config_key", 1);
            } else {
                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("user_id", SysUtils.ADVERTISER_ID);
                URLRequest request = new URLRequest(ApiUrl.requestUserPayUrl(), mapParams);
                request.setDelegate(new URLRequest.RequestDelegate() {
                    @Override
                    public void requestFinished(URLRequest request) {
                        // Only success moves 2 to 1; on failure the value stays 2, so the next
                        // updateUserPay call retries.
                        SharedPreferencesUtils.saveInt("buy_ads_config_key", 1);
                    }

                    @Override
                    public void requestFailed(URLRequest request, int reason) {
                    }
                });
                request.start();
            }
        }
    }

    private void loadLocalData() {
        int buyConfig = SharedPreferencesUtils.getInt("buy_ads_config_key");
        // Any positive stored value, 1 or 2, means ads are off.
        noAd = buyConfig > 0;
        LogUtils.w("purchased 9.9 %s config %s", noAd, buyConfig);
    }

}
