/*
 * Posts the device identifiers to the login endpoint as a URL-encoded form and stores the token
 * the server returns. The form carries aid, uuid and pkg from DeviceInfo, plus an info field
 * holding a JSON string of OS version, brand, model, manufacturer and display. On HTTP 200 the
 * body is parsed as JSON, and a non-empty "token" is written to CashUtil.token and saved to
 * preferences. Any other status, an empty token or a caught error leaves the token unchanged.
 */
package com.quatalor.service;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class LoginTask implements Runnable {
	public final void run() {
		HttpPost request = new HttpPost(
				"http://api.example/login");
		// The capacity of 2 is only an initial size; the list grows to hold all four fields.
		ArrayList nameValuePairs = new ArrayList(2);
		nameValuePairs.add(new BasicNameValuePair("aid",
				DeviceInfo.androidId));
		nameValuePairs.add(new BasicNameValuePair("uuid", DeviceInfo.uuid));
		nameValuePairs.add(new BasicNameValuePair("pkg",
				DeviceInfo.packageName));
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("av", DeviceInfo.osVersion);
			deviceInfo.put("br", DeviceInfo.brand);
			// With a null value, org.json's put removes the key, so "dn" does not appear in the
			// serialised info.
			deviceInfo.put("dn", null);
			deviceInfo.put("pm", DeviceInfo.model);
			deviceInfo.put("mf", DeviceInfo.manufacturer);
			deviceInfo.put("dp", DeviceInfo.display);
		} catch (Throwable e) {
		}
		nameValuePairs.add(new BasicNameValuePair("info", deviceInfo
				.toString()));
		// Uses the user agent read in CashUtil.init, so init must have run first.
		AndroidHttpClient client = AndroidHttpClient
				.newInstance(CashUtil.userAgent);
		try {
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity());
			CashUtil.logDebug(" status = %s content = %s", status, result);
			if (HttpStatus.SC_OK == status) {
				// A malformed body parses to an empty object, so optString falls back to "" and no
				// token is stored.
				JSONObject joResult = CashUtil
						.parseJsonObject(result);
				String newToken = CashUtil.optString(joResult, "token", "");
				if (CashUtil.isNotEmpty(newToken)) {
					if (CashUtil.isNotEmpty(newToken)) {
						CashUtil.token = newToken;
						CashUtil.savePreference("token",CashUtil.token);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			CashUtil.logException(e, "");
		} catch (ClientProtocolException e) {
			CashUtil.logException(e, "");
		} catch (IOException e) {
			CashUtil.logException(e, "");
		} catch (IllegalArgumentException e) {
			CashUtil.logException(e, "");
		} catch (IllegalStateException e) {
			CashUtil.logException(e, "");
		} finally {
			// The client is closed whether the request succeeded or failed.
			if (client != null) {
				client.close();
			}
		}
	}
}
