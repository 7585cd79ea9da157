/*
 * Holds the static state the service shares: the preferences store, a main-thread handler, the
 * WebView user agent, the login token and a pair of password-based ciphers. It also offers lenient
 * helpers for parsing, JSON lookups, UTF-8 conversion and logging. init must run first, on the
 * thread that should receive posted work. It fills those fields, loads DeviceInfo, reuses a stored
 * token or starts LoginTask in the background, then initialises CashTimer. Most helpers swallow
 * failures and return a default instead of throwing.
 */
package com.quatalor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.zip.Adler32;

import org.json.JSONObject;

public final class CashUtil {
	public static boolean enabled = false;
	/**
	 * Set from the saved "token" preference in init or by LoginTask after a successful login; it
	 * stays null until one of them runs.
	 */
	static String token = null;

	private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	private static SharedPreferences prefs;
	public static String userAgent;
	private static Handler handler;
	/**
	 * Holds the thread that first called init; runOnMainThread compares the current thread with
	 * it.
	 */
	private static WeakReference mainThread;
	private static final byte[] encryptorSalt;
	private static final byte[] decryptorSalt;
	private static final PbeCipher encryptor;
	private static final PbeCipher decryptor;

	static {
		encryptorSalt = new byte[8];
		decryptorSalt = new byte[8];

		int i;
		for (i = 0; i < 8; ++i) {
			encryptorSalt[i] = 0;
			decryptorSalt[i] = 0;
		}

		// Each PbeCipher owns one Cipher that it reinitialises on every call, so encrypt and
		// decrypt use separate instances and each locks its own.
		encryptor = new PbeCipher("PBE_PASSWORD_PLACEHOLDER", encryptorSalt, 1);
		decryptor = new PbeCipher("PBE_PASSWORD_PLACEHOLDER", decryptorSalt, 1);
	}

	/**
	 * The JSON opt helpers return fallback when object is null, the key is absent or the value
	 * cannot be converted to the requested type.
	 */
	public static double optDouble(JSONObject object, String name,
			double fallback) {
		double def = fallback;
		if (null != object) {
			try {
				def = object.getDouble(name);
			} catch (Throwable e) {
				;
			}
		}

		return def;
	}

	/**
	 * For example, parseInt("12x", 5) logs the failure and returns 5, while parseInt(null, 5)
	 * returns 5 without logging.
	 */
	public static int parseInt(String value, int def) {
		int result = def;
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (Throwable e) {
				logException(e, "failed to parse int (" + value
						+ ") using default value :" + def);
			}
		}

		return result;
	}

	public static int optInt(JSONObject object, String name, int fallback) {
		int def = fallback;
		if (null != object) {
			try {
				def = object.getInt(name);
			} catch (Throwable e) {
				;
			}
		}

		return def;
	}

	/**
	 * Behaves like parseInt but logs through Log.w with the exception attached.
	 */
	public static long parseLong(String value, long def) {
		long result = def;
		if (value != null) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				StringBuilder message = new StringBuilder();
				message.append("failed to parse long [").append(value)
						.append("], using default value [").append(result).append("]");
				Log.w("CashService", message.toString(), e);
			}
		}
		return result;
	}

	public static long optLong(JSONObject object, String name, long fallback) {
		long def = fallback;
		if (null != object) {
			try {
				def = object.getLong(name);
			} catch (Throwable e) {
				;
			}
		}

		return def;
	}

	public static String getToken() {
		return token;
	}

	/**
	 * Returns null before init has loaded prefs and "" for a key never saved, so callers can tell
	 * the two cases apart.
	 */
	public static String getPreference(String key) {
		return prefs == null ? null : prefs.getString(key, "");
	}

	public static String optString(JSONObject object, String name,
			String fallback) {
		String def = fallback;
		if (null != object) {
			try {
				def = object.getString(name);
			} catch (Throwable e) {
				;
			}
		}

		return def;
	}

	/**
	 * Reads exactly the first 16 bytes, so sig must hold at least 16, and yields 32 lowercase hex
	 * digits; a byte of 0xAB becomes "ab".
	 */
	private static String toHex(byte[] sig) {
		char[] buf = new char[32];

		for (int i = 0; i < 16; ++i) {
			int b = sig[i] & 255;
			buf[i << 1] = HEX_DIGITS[b >> 4];
			buf[(i << 1) + 1] = HEX_DIGITS[b & 15];
		}

		return new String(buf);
	}

	public static String decodeUtf8(byte[] utf8Bytes, String fallback) {
		String utf8String = fallback;
		if (null != utf8Bytes) {
			try {
				// EF BB BF is the UTF-8 byte order mark; skipping those three bytes keeps it out
				// of the string.
				if (utf8Bytes.length >= 3 && utf8Bytes[0] == -17
						&& utf8Bytes[1] == -69 && utf8Bytes[2] == -65) {
					utf8String = new String(utf8Bytes, 3,
							utf8Bytes.length - 3, "UTF-8");
				} else {
					utf8String = new String(utf8Bytes, 0, utf8Bytes.length,
							"UTF-8");
				}
			} catch (Throwable e) {
				logError(e, "failed to get utf8String");
			}
		}

		return utf8String;
	}

	/**
	 * Unlike the other opt helpers this returns null rather than a fallback, including when object
	 * itself is null, because that exception is caught too.
	 */
	public static JSONObject optJsonObject(JSONObject object, String name) {
		JSONObject result = null;

		try {
			result = object.getJSONObject(name);
		} catch (Throwable e) {
			;
		}

		return result;
	}

	/**
	 * Each field is set only while still null, so repeated calls keep the first preferences,
	 * handler and thread. DeviceInfo must come after prefs because it reads and writes the cached
	 * uuid.
	 */
	public static void init(Context context) {
		if (null == prefs) {
			prefs = context.getSharedPreferences("quick_cash", Context.MODE_PRIVATE);
		}

		if (null == handler) {
			handler = new Handler();
		}

		if (null == mainThread) {
			mainThread = new WeakReference(Thread.currentThread());
		}

		DeviceInfo.init(context);
		// The WebView is created only to read the default user agent, which LoginTask later passes
		// to its HTTP client.
		WebView webView = new WebView(context);
		userAgent = webView.getSettings().getUserAgentString();
		String prefToken = getPreference("token");
		// A saved token avoids a network login. Otherwise LoginTask fetches one asynchronously, so
		// token may still be null right after init returns.
		if (isNotEmpty(prefToken)) {
			token = prefToken;
		} else {
			(new Thread(new LoginTask())).start();
		}

		CashTimer.getInstance().init(context);
	}

	/**
	 * Before init nothing runs at all. From other threads the runnable is queued on handler; on
	 * the init thread it runs at once and any Throwable is logged instead of propagating.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (null == handler) {
			return;
		}
		if (Thread.currentThread() != mainThread.get()) {
			handler.post(runnable);
		} else {
			try {
				runnable.run();
			} catch (Throwable e) {
				logException(e, "Error occurred in handler run thread "
						+ e.toString());
			}
		}
	}

	public static void logWarn(String message, Object... args) {
		Log.w("CashService", String.format(message, args));
	}

	public static void logError(Throwable t, String message) {
		t.printStackTrace();
		Log.e("CashService", message);
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Returns false when init has not loaded prefs or when commit fails; commit writes
	 * synchronously.
	 */
	public static boolean savePreference(String key, String value) {
		boolean saved = false;
		if (null == prefs) {
			logWarn("savePreferenceValue mSharedPreferences = null !");
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			saved = editor.commit();
		}

		return saved;
	}

	/**
	 * Builds a 32-hex-digit id from 16 random bytes with a checksum folded in. Bytes 2, 5, 12 and
	 * 13 are zeroed, the Adler-32 of the whole array is taken, and each of its four low bytes,
	 * XORed with a fixed constant, is written back into those slots. Zeroing first keeps the
	 * checksum from depending on the random values the slots held.
	 */
	public static String generateUuid() {
		Random random = new Random();
		byte[] randomBytes = new byte[16];
		random.nextBytes(randomBytes);
		randomBytes[13] = randomBytes[12] = 0;
		randomBytes[5] = randomBytes[2] = randomBytes[13];
		Adler32 adler = new Adler32();
		adler.update(randomBytes);
		long checksum = adler.getValue();
		randomBytes[2] = (byte) (15L ^ checksum);
		randomBytes[5] = (byte) (113L ^ checksum >> 8);
		randomBytes[12] = (byte) (119L ^ checksum >> 16);
		randomBytes[13] = (byte) (106L ^ checksum >> 24);
		return toHex(randomBytes);
	}

	/**
	 * Discards every message, so the logDebug calls throughout the service produce no output,
	 * though callers still build their arguments.
	 */
	public static void logDebug(String message, Object... args) {
	}

	public static void logException(Throwable t, String message) {
		t.printStackTrace();
		logWarn(message);
	}

	public static boolean isNotEmpty(CharSequence text) {
		return text != null && text.length() > 0;
	}

	public static byte[] getUtf8Bytes(String text) {
		if (null != text) {
			try {
				return text.getBytes("UTF-8");
			} catch (Throwable e) {
				logException(e, "failed to getBytes: " + text);
			}
		}

		// Null input or an encoding failure yields an empty array, never null.
		return new byte[0];
	}

	/**
	 * Null or malformed input gives an empty JSONObject, so callers can look up keys without a
	 * null check.
	 */
	public static JSONObject parseJsonObject(String json) {
		JSONObject data = null;

		try {
			data = new JSONObject(json);
		} catch (Throwable e) {
			logException(e, "failed to parseJsonObject," + json);
			data = new JSONObject();
		}

		return data;
	}

	/**
	 * Null or empty input returns "" without touching the cipher. The lock serialises use of the
	 * one shared Cipher, whose init and doFinal calls cannot interleave across threads.
	 */
	public static String encrypt(String data) {
		if (data == null || data.length() == 0) {
			return "";
		}

		synchronized (encryptor) {
			return encryptor.encrypt(data);
		}
	}

	public static String decrypt(String data) {
		if (data == null || data.length() == 0) {
			return "";
		}

		synchronized (decryptor) {
			return decryptor.decrypt(data);
		}
	}
}
