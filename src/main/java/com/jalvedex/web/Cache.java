/*
 * Stores byte arrays as files named by the MD5 of a string key, inside a directory on external
 * storage when it is writable, or otherwise an app-private directory.
 */
package com.jalvedex.web;

import android.content.Context;
import android.os.Environment;

import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.Utils;

import java.io.File;

public class Cache {

	private File dir;

	public Cache(String cacheDirName, Context context) {
		if (SysUtils.EXTERNAL_STORAGE_WRITABLE) {
			dir = new File(Environment.getExternalStorageDirectory(),
					cacheDirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			dir = context.getDir(cacheDirName, Context.MODE_PRIVATE);
		}

		// Creating the directory can fail; the failure is only logged, and later reads and writes
		// then go to a path that does not exist.
		if (!dir.exists()) {
			LogUtils.w(null, "cache dir " + dir.getAbsolutePath() + " init fail");
		}
	}

	public boolean saveBytesWithKey(String key, byte[] bytes) {
		return IOUtils.writeBytesToFile(getCacheFile(key), bytes);
	}

	public File getCacheFile(String key) {
		return new File(dir, Utils.md5(key));
	}

	public byte[] loadBytesWithKey(String key) {
		return IOUtils.dataFromFile(getCacheFile(key));
	}
}
