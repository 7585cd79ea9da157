/*
 * Keeps one process-wide cache directory, built by init and read through getInstance, and maps
 * string keys to files inside it. saveBytes writes a byte array to the file chosen for its key.
 */
package com.beltelix.io;

import android.content.Context;
import android.os.Environment;

import com.beltelix.util.DeviceInfo;
import com.beltelix.util.FileUtils;
import com.beltelix.util.LogUtils;

import java.io.File;

public final class DiskCache
{
	private static DiskCache instance;
	private File cacheDir;

	public static DiskCache getInstance()
	{
		return instance;
	}

	public static void init(Context context)
	{
		// Only the first call builds the instance, so later calls keep the existing directory
		// whatever Context they pass. getInstance returns null until then.
		if (instance == null)
			instance = new DiskCache("mvb", context);
	}

	private DiskCache(String dirName, Context context)
	{
		if (DeviceInfo.useExternalStorage)
		{
			this.cacheDir = new File(Environment.getExternalStorageDirectory(), dirName);
			if (!this.cacheDir.exists())
				this.cacheDir.mkdirs();
		}			
		else
		{
			this.cacheDir = context.getDir(dirName, Context.MODE_PRIVATE);
		}		
		if (!this.cacheDir.exists())
			LogUtils.error(null, "cache dir " + this.cacheDir.getAbsolutePath() + " init fail");
	}

	public final boolean saveBytes(String key, byte[] data)
	{
		return FileUtils.writeBytes(getCacheFile(key), data);
	}

	public final File getCacheFile(String key)
	{
		return new File(this.cacheDir, FileUtils.toFileName(key));
	}
}
