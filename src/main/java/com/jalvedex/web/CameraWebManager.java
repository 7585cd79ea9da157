/*
 * Lazily builds one process-wide holder for a single HttpPool, using double-checked locking on a
 * volatile field so that concurrent first calls create only one instance.
 */
package com.jalvedex.web;

public class CameraWebManager {
	private static volatile CameraWebManager mManager;
	private HttpPool httpPool;

	private CameraWebManager() {
		httpPool = new HttpPool();
	}

	public HttpPool getHttpPool() {
		return httpPool;
	}

	public static CameraWebManager getWebManager() {
		if (mManager == null) {
			synchronized (CameraWebManager.class) {
				if (mManager == null) {
					mManager = new CameraWebManager();
				}
			}
		}
		return mManager;
	}
}
