/*
 * Public entry point that sets up all shared service state by delegating to CashUtil.init.
 */
package com.quatalor.service;

import android.content.Context;

public class CashServiceManager {

	public static void initService(Context context) {
		CashUtil.init(context);
	}
}
