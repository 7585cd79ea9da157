package com.beltelix.io;

import android.content.Context;
import android.os.Environment;

import com.beltelix.util.DeviceInfo;
import com.beltelix.util.FileUtils;
import com.beltelix.util.LogUtils2;

import java.io.File;

/**
 * Process-wide cache directory. getInstance returns null until init has run; later init calls keep
 * the first instance.
 */
public final class DiskCache
{
	private static DiskCache instance;
	private File cacheDir;

	public static DiskCache getInstance()
	{
		return instance;
	}

	public static void init(Context paramContext)
	{
		if (instance == null)
			instance = new DiskCache("mvb", paramContext);
	}

	private DiskCache(String paramString, Context paramContext)
	{
		if (DeviceInfo.useExternalStorage)
		{
			this.cacheDir = new File(Environment.getExternalStorageDirectory(), paramString);
			if (!this.cacheDir.exists())
				this.cacheDir.mkdirs();
		}			
		else
		{
			this.cacheDir = paramContext.getDir(paramString, 0);
		}		
		// A directory that could not be created is only logged, and the instance is kept anyway.
		if (!this.cacheDir.exists())
			LogUtils2.error(null, "cache dir " + this.cacheDir.getAbsolutePath() + " init fail");
	}

	public final boolean saveBytes(String paramString, byte[] paramArrayOfByte)
	{
		return FileUtils.writeBytes(getCacheFile(paramString), paramArrayOfByte);
	}

	public final File getCacheFile(String paramString)
	{
		return new File(this.cacheDir, LogUtils2.toFileName(paramString));
	}
}
