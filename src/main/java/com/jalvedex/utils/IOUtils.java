/*
 * Static helpers for reading, writing, copying and deleting files and for reading an HTTP response
 * body. The file helpers catch IOException and report failure as null or false, while
 * getInputStream lets it propagate to the caller. Every stream these helpers open is closed in a
 * finally block through close, which ignores null and swallows close errors. dataFromFile and
 * copyFile both move their data through the private copy loop, 8 KB at a time until the end of the
 * stream.
 */
package com.jalvedex.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class IOUtils {

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] dataFromFile(File file) {
        // isFile is false both for a directory and for a missing path, so both return null before
        // any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            // The file length is only a starting capacity for the buffer, so a file that grows
            // while it is read still comes back whole.
            ByteArrayOutputStream output = new ByteArrayOutputStream((int) file.length());
            copy(input, output);
            return output.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(input);
        }
    }

    public static boolean writeBytesToFile(File file, byte[] bytes) {
        if (file == null || bytes == null) {
            return false;
        }
        OutputStream output = null;
        try {
            // FileOutputStream creates the file or truncates an existing one, so a write that
            // fails part way leaves a shortened file and returns false.
            output = new FileOutputStream(file);
            output.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(output);
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(srcPath);
            // The destination is opened only after the source opened, so a missing source returns
            // false without creating or truncating dstPath.
            output = new FileOutputStream(dstPath);
            copy(input, output);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Each stream is closed on its own, and close skips null, so this also works when only
            // the source was opened.
            close(input);
            close(output);
        }
    }

    public static boolean deleteFile(File file) {
        // File.delete returns false for a missing file or a non-empty directory.
        return file != null && file.delete();
    }

    /**
     * The response body, unzipped when the server sent it gzip-encoded.
     */
    public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        InputStream input = connection.getInputStream();
        // getContentEncoding can be null; calling equalsIgnoreCase on the constant keeps that case
        // false instead of throwing.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            input = new GZIPInputStream(input);
        }
        return input;
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read blocks until some data arrives and returns -1 only at the end of the stream, which
        // ends the loop.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
    }
}
