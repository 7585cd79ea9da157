/*
 * Encrypts and decrypts strings with a DES key and an IV that are fixed at construction. encode
 * and decode each build a fresh Cipher from those two final fields, so neither call depends on an
 * earlier one. Any failure is logged and the input is returned as it is, so a caller cannot tell a
 * failed decode from text that was never encrypted by looking at the result alone.
 */
package com.beltelix.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC with PKCS5 padding; text is UTF-8 and the cipher text Base64. On failure the input
 * comes back unchanged.
 */
public final class DesCipher {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public DesCipher(byte[] key, String iv) {
        this.key = new SecretKeySpec(key, "DES");
        // The IV is the UTF-8 bytes of the string, and DES/CBC needs exactly eight of them; any
        // other length makes init throw, and both methods then fall back to returning their input.
        this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A placeholder DES key of eight zero bytes.
     */
    public static byte[] defaultKey() {
        return new byte[8];
    }

    public String encode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // NO_WRAP keeps the Base64 output on one line with no trailing newline, and decode
            // reads it back with the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.logError(e, "failed to encode");
            return text;
        }
    }

    public String decode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.logError(e, "failed to decode");
            return text;
        }
    }
}
