/*
 * Captures build properties, the Settings ANDROID_ID, the package name and a persistent
 * 32-character id into static fields that LoginTask sends to the server. The id is read from the
 * "ppy_uuid" preference and is regenerated and saved when it is missing or malformed. CashUtil's
 * preferences must therefore be loaded before init runs.
 */
package com.quatalor.service;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {
	private static int sdkVersion;
	public static String osVersion;
	public static String brand;
	public static String model;
	public static String manufacturer;
	public static String display;
	public static String androidId;
	public static String uuid;
	public static String packageName;

	public static void init(Context context) {
		// Falls back to 3 when the SDK string does not parse.
		sdkVersion = CashUtil.parseInt(Build.VERSION.SDK, 3);
		model = Build.MODEL;
		brand = Build.BRAND;
		manufacturer = Build.MANUFACTURER;
		osVersion = Build.VERSION.RELEASE;
		display = Build.DISPLAY;
		// On releases before Froyo, HTTP keep-alive is switched off for the whole process.
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		try {
			androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
		}
		// Normalised to "" so later requests never send null.
		if (null == androidId) {
			androidId = "";
		}
		packageName = context.getPackageName();
		context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
		String uuidCache = CashUtil.getPreference("ppy_uuid");
		if (null != uuidCache && uuidCache.length() == 32) {
			uuid = uuidCache;
			CashUtil.logDebug("uuid is exsit in cache is " + uuid);
		}
		// A cached value is kept only if it has 32 characters and its first character lies between
		// '0' and 'z'. Anything else, or no cached value, produces a new id that is then saved.
		if (null == uuid || uuid.length() != 32 || uuid.charAt(0) < '0'
				|| uuid.charAt(0) > 'z') {
			uuid = CashUtil.generateUuid();
			CashUtil.logDebug("uuid is NOT exsit, generate it is " + uuid);
			if (!CashUtil.savePreference("ppy_uuid", uuid)) {
				CashUtil.logWarn("Can't write cache initially!");
			}
		}
	}
}
