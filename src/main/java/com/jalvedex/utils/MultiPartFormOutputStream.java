/*
 * Builds a multipart/form-data request body on a stream supplied by the caller. The caller opens a
 * connection with createConnection, picks a boundary with createBoundary and sets the Content-Type
 * header from getContentType with that same boundary. Fields and files are then written in order,
 * and close is called once at the end. Each part is a "--" boundary line, its headers, a blank
 * line, the content and a CRLF. Close writes "--" boundary "--", which ends the body, so no part
 * may follow it.
 */
package com.jalvedex.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Writes a multipart/form-data request body: one part per field or file, each opened by the
 * boundary, and the closing boundary on close().
 */
public class MultiPartFormOutputStream {
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    private final OutputStream out;
    private final String boundary;

    public MultiPartFormOutputStream(OutputStream out, String boundary) {
        this.out = out;
        this.boundary = boundary;
    }

    /**
     * A connection ready for a POST body, not yet connected.
     */
    public static URLConnection createConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }

    public static String createBoundary() {
        // The boundary is the current time in hex, so two calls within the same millisecond give
        // the same string.
        return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, String value) throws IOException {
        write(PREFIX + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(LINE_END);
        // A null value is sent as empty content rather than the text "null".
        write(value == null ? "" : value);
        write(LINE_END);
    }

    public void writeFile(String name, String mimeType, String fileName, byte[] data) throws IOException {
        write(PREFIX + boundary + LINE_END);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END);
        write("Content-Type: " + mimeType + LINE_END);
        write(LINE_END);
        // File bytes go out raw, with no transfer encoding, between the part headers and the
        // trailing CRLF.
        out.write(data);
        write(LINE_END);
    }

    /**
     * Writes the closing boundary and closes the underlying stream.
     */
    public void close() throws IOException {
        write(PREFIX + boundary + PREFIX + LINE_END);
        out.flush();
        out.close();
    }

    private void write(String text) throws IOException {
        // All header and field text is sent as UTF-8 bytes.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
