/*
 * Describes one HTTP GET or multipart POST that runs as a task on the shared HttpPool. start
 * queues it, and the pool may answer at once from the disk cache; otherwise a pool thread calls
 * run, which connects, follows http 301/302 redirects by recursion, and either buffers the body
 * into data or, for downloads, streams it into the cache file. Results go to a RequestDelegate, or
 * to the download listener when isDownload is set, and each network completion path tells the pool
 * to free the slot. Cache files are keyed by the original url, never the redirect target.
 */
package com.jalvedex.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.jalvedex.bitmap.DownloadManager;
import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.MultiPartFormOutputStream;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class URLRequest implements Runnable {
	public interface RequestDelegate {
		public void requestFailed(URLRequest request, int statusCode);

		public void requestFinished(URLRequest request);
	}

	private URL url;
	/**
	 * Redirect target that run connects to instead of url; the cache key stays url.
	 */
	private URL url302;
	/**
	 * Response body or bytes loaded from the cache; null until either happens, and it stays null
	 * for downloads.
	 */
	private byte[] data;
	private RequestDelegate delegate = null;
	/**
	 * Zero or less means the defaults in run: 45 s to connect and 180 s to read.
	 */
	protected int connectTimeout = -1;
	protected int readTimeout = -1;
	protected boolean cacheable = false;
	private boolean isDownload = false;
	/**
	 * Maps each name to its field kind and value; a non-null map makes run send a multipart POST.
	 */
	protected HashMap<String, Pair<Integer, Object>> postParams;
	private DownloadManager.OnDownloadListener mDownloadListener;

	public URLRequest(String url) {
		this.url = WebUtils.createURL(url);
	}

	public URLRequest(String url, Map<String, Object> args) {
		this.url = WebUtils.createURL(url, args);
	}

	public URLRequest(String url, boolean cacheable) {
		this.url = WebUtils.createURL(url);
		this.cacheable = cacheable;
	}

	public URLRequest setDelegate(RequestDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public URL getURL() {
		return url;
	}

	/**
	 * Downloads are made cacheable, so a file already on disk counts as a finished download.
	 */
	public void setDownload(boolean isDownload, DownloadManager.OnDownloadListener listener) {
		cacheable = isDownload;
		this.isDownload = isDownload;
		mDownloadListener = listener;
	}

	public byte[] getData() {
		return data;
	}

	public String getString() {
		return Utils.getString(data, "");
	}

	/**
	 * run writes only FIELD_STRING and FIELD_BYTES entries; other kinds are stored but skipped.
	 */
	public static final int FIELD_STRING = 0;
	public static final int FIELD_CACHE_URL = 1;
	public static final int FIELD_BYTES = 2;

	public void addPostParam(String name, String value) {
		addPostParam(name, value, FIELD_STRING);
	}

	/**
	 * A null name or value is ignored, and a repeated name replaces the earlier value.
	 */
	public void addPostParam(String name, Object value, int field) {
		if (name != null && value != null) {
			if (postParams == null) {
				postParams = new HashMap<String, Pair<Integer, Object>>();
			}
			postParams.put(name, new Pair<Integer, Object>(field, value));
		}
	}

	/**
	 * Returns null when data cannot be decoded or is null, because the exception is caught.
	 */
	public Bitmap getBitmap() {
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Throwable e) {
			LogUtils.w(e, "broken image");
		}
		return bmp;
	}

	/**
	 * For downloads it only checks that the file exists and does not read it into data.
	 */
	public boolean findInCache() {
		File file = getCache().getCacheFile(url.toString());
		if (!file.exists()) {
			return false;
		}
		// 如果是下载文件不需要读取byte
		if (!isDownload) {
			data = IOUtils.dataFromFile(file);
		}
		return true;
	}

	/**
	 * addToCache is true only when called from run after a network fetch; only then is the body
	 * saved and the pool slot freed, whereas cache hits from the pool pass false.
	 */
	protected void fireRequestFinished(boolean addToCache) {
		if (isDownload) {
			if (mDownloadListener != null) {
				mDownloadListener.onFinish(url.toString(), true, 0);
			}
		} else {
			if (addToCache && cacheable && data != null) {
				getCache().saveBytesWithKey(url.toString(), data);
			}
			if (delegate != null) {
				delegate.requestFinished(this);
			}
		}
		if (addToCache) {
			// notify that the worker is finished.
			getHttpPool().connectionFinished(this);
		}
	}

	/**
	 * The pool is told of every failure, so the slot is freed whichever callback is set.
	 */
	protected void fireRequestFailed(int errorCode) {
		if (isDownload) {
			if (mDownloadListener != null) {
				mDownloadListener.onFinish(url.toString(), false, errorCode);
			}
		} else {
			if (delegate != null) {
				delegate.requestFailed(this, errorCode);
			}
		}
		getHttpPool().connectionFailed(this, errorCode);
	}

	@Override
	public void run() {
		final byte[] buf = new byte[1024];
		try {
			InputStream input = null;
			OutputStream output;
			HttpURLConnection con;
			String boundary = null;
			if (postParams != null) {
				con = (HttpURLConnection) MultiPartFormOutputStream.createConnection(url302 != null ? url302 : url);
				boundary = MultiPartFormOutputStream.createBoundary();
				con.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(boundary));
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Cache-Control", "no-cache");
			} else {
				con = (HttpURLConnection) (url302 != null ? url302 : url).openConnection();
			}
			// Both read-timeout branches for an unset readTimeout give 180 s.
			con.setConnectTimeout(connectTimeout > 0 ? connectTimeout : 45000);
			if (readTimeout > 0) {
				con.setReadTimeout(readTimeout);
			} else {
				if (!cacheable) {
					con.setReadTimeout(180000);
				} else {
					con.setReadTimeout(180000);
				}
			}

			if (postParams == null) {
				con.connect();
			} else {
				MultiPartFormOutputStream out = new MultiPartFormOutputStream(con.getOutputStream(), boundary);
				Set<Entry<String, Pair<Integer, Object>>> set = postParams.entrySet();
				for (Entry<String, Pair<Integer, Object>> entry : set) {
					if (entry.getKey() != null) {
						Pair<Integer, Object> pair = entry.getValue();
						if (pair.first == FIELD_STRING) {
							out.writeField(entry.getKey(), (String) pair.second);
						} else if (pair.first == FIELD_BYTES) {
							out.writeFile(entry.getKey(), "binary", entry.getKey(), (byte[]) pair.second);
						}
					}
				}
				out.close();
			}
			int status = con.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				if (isDownload) {
					FileOutputStream fos = null;
					boolean isSucc = false;
					// Written under a temporary name and renamed when complete, so a partial file
					// never counts as a cache hit.
					File file = getCache().getCacheFile(url.toString());
					// The file being written is renamed into place only after the download
					// completes.
					File part = new File(file.getPath() + ".part");
					try {
						input = IOUtils.getInputStream(con);
						fos = new FileOutputStream(part);
						// -1 when the server sends no length; it is passed to onProgress
						// unchanged.
						int nMax = con.getContentLength();
						int nSize = 0;
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = input.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
							nSize += len;
							if (null != mDownloadListener) {
								mDownloadListener.onProgress(url.toString(), nSize, nMax);
							}
						}
						isSucc = true;
					} catch (Throwable e) {
						LogUtils.e(e, "failed to download file from  " + url);
					} finally {
						IOUtils.close(input);
						IOUtils.close(fos);
					}
					// A failed read or rename deletes the partial file and reports error -2.
					if (isSucc && part.renameTo(file)) {
						fireRequestFinished(true);
					} else {
						part.delete();
						fireRequestFailed(-2);
					}
				} else {
					boolean isSucc = false;
					input = null;
					output = null;
					try {
						input = IOUtils.getInputStream(con);
						// Presizes the buffer to the declared length, or to 1024 bytes when none
						// is given.
						output = new ByteArrayOutputStream((con.getContentLength() == -1) ? 1024 : con.getContentLength());
						while (true) {
							int len = input.read(buf);
							if (len == -1) {
								break;
							}
							output.write(buf, 0, len);
						}
						isSucc = true;
					} catch (Throwable e) {
						LogUtils.e(e, "failed to get data from  " + url);
					} finally {
						IOUtils.close(input);
						IOUtils.close(output);
					}
					if (isSucc) {
						data = ((ByteArrayOutputStream) output).toByteArray();
						fireRequestFinished(true);
					} else {
						fireRequestFailed(-2);
					}
				}
			} else if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {
				String location = con.getHeaderField("Location");
				Uri uri = Uri.parse(location);
				if (uri != null) {
					String scheme = uri.getScheme();
					if (scheme != null) {
						// For this redirect form the referrer query value becomes the result and
						// nothing more is fetched.
						if (location.contains("details?effectId=") && location.contains("referrer=")) {
							String referrer = uri.getQueryParameter("referrer");
							data = referrer.getBytes();
							fireRequestFinished(true);
						} else {
							if (scheme.startsWith("http")) {
								// Follows the redirect on the same thread and in the same pool
								// slot by running again with url302 set.
								url302 = WebUtils.createURL(location);
								run();
							} else {
								// A market link, or any scheme not followed here, fails.
								fireRequestFailed(-1);
							}
						}
					} else {
						fireRequestFailed(-1);
					}
				} else {
					fireRequestFailed(-1);
				}
			} else {
				// Other HTTP statuses are passed on as the error code, apart from the -1 and -2
				// used here.
				con.disconnect();
				fireRequestFailed(status);
			}
		} catch (Throwable e) {
			LogUtils.w(e, "falied exception " + e);
			fireRequestFailed(-1);
			NetWorkManager.setNetWorkMode(NetWorkManager.NetWorkMode.NET_WORK_MODE_OFFLINE);
		}
	}

	/**
	 * insert true puts the request at the head of the queue.
	 */
	public void start(boolean insert) {
		if (insert) {
			getHttpPool().insertRequest(this);
		} else {
			getHttpPool().appendRequest(this);
		}
	}

	public void start() {
		if (getHttpPool() != null) {
			getHttpPool().appendRequest(this);
		}
	}

	public void start(final View view, final boolean rotate) {
		start(view, rotate, false);
	}

	/**
	 * Replaces any existing delegate. Decoding, a 90 degree rotation and the 9-pixel corner
	 * rounding run on the thread that reports completion, and only setting the view is posted
	 * through UIUtils.runInHandlerThread.
	 */
	public void start(final View view, final boolean rotate, final boolean roundCorner) {
		setDelegate(new RequestDelegate() {
			@Override
			public void requestFailed(URLRequest request, int statusCode) {
				LogUtils.w("UI image download failed. statuscode = " + statusCode);
			}

			@Override
			public void requestFinished(URLRequest request) {
				Bitmap b = request.getBitmap();
				if (rotate) {
					b = UIUtils.rotate(b, 90);
				}
				if (roundCorner && b != null) {
					b = UIUtils.getRoundedCornerBitmap(b, 9.0F);
				}
				final Bitmap bitmap = b;
				UIUtils.runInHandlerThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							} else {
								view.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						} catch (Throwable e) {
							LogUtils.e(e, "set view image failed!");
						}
					}
				});
			}
		});
		start();
	}

	private CacheManager getCache() {
		return CacheManager.getCacheManager();
	}

	private HttpPool getHttpPool() {
		return CameraWebManager.getWebManager().getHttpPool();
	}

	/**
	 * The delegate is cleared first so a request already running reports to no one; a download
	 * listener is left in place.
	 */
	public void cancel() {
		setDelegate(null);
		try {
			CameraWebManager.getWebManager().getHttpPool().removeRequest(this);
		} catch (Exception e) {
			LogUtils.e("Failed to cancel request");
		}
	}
}
