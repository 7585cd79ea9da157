package com.beltelix.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LogUtils2 {

    private static final String TAG = "beltelix";

    public static void error(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    public static void logError(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    /**
     * A cache file name for key: the hex MD5 of its UTF-8 bytes.
     */
    public static String toFileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            logError(e, "no MD5");
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * A placeholder DES key of eight zero bytes.
     */
    public static byte[] defaultKey() {
        return new byte[8];
    }

    /**
     * DES/CBC with PKCS5 padding; text is UTF-8 and the cipher text Base64. On failure the input
     * comes back unchanged.
     */
    public static final class Cipher {
        private final SecretKeySpec key;
        private final IvParameterSpec iv;

        public Cipher(byte[] key, String iv) {
            this.key = new SecretKeySpec(key, "DES");
            this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
        }

        public String encode(String text) {
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (Exception e) {
                logError(e, "failed to encode");
                return text;
            }
        }

        public String decode(String text) {
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, iv);
                return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                logError(e, "failed to decode");
                return text;
            }
        }
    }
}
