/*
 * Writes a byte array to a file and turns a string key into a fixed-length file name. Both methods
 * log their failures through LogUtils instead of throwing, so a caller sees only a false result or
 * a fallback name.
 */
package com.beltelix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

    /**
     * Replaces the file's content with data; false when it cannot be written.
     */
    public static boolean writeBytes(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a write that fails later can leave
            // the file partly written or empty.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.logError(e, "failed to write " + file);
            return false;
        } finally {
            // out stays null when the constructor throws, for example on a missing parent
            // directory, so only a stream that was opened gets closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logError(e, "failed to close " + file);
                }
            }
        }
    }

    /**
     * A cache file name for key: the hex MD5 of its UTF-8 bytes.
     */
    public static String toFileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff gives a value from 0 to 255, so every byte becomes exactly two
                // hex digits, and the 16 MD5 bytes make a 32-character name.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(e, "no MD5");
            // The fallback name is the decimal hashCode, which can be negative and can be the same
            // for two different keys.
            return String.valueOf(key.hashCode());
        }
    }
}
