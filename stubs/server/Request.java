// Part of the app's server replacement (stubs/server): one parsed request. Parameters come from the
// query string, a urlencoded form body (LoginTask) or a multipart/form-data body (URLRequest's
// MultiPartFormOutputStream); file parts are kept as bytes.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class Request {
    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        // Taken from the request text, as "//api/x" would parse as a URI with the host "api".
        String target = ex.getRequestURI().toString();
        int q = target.indexOf('?');
        String rawPath = q < 0 ? target : target.substring(0, q);
        path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/+", "/");
        parseForm(q < 0 ? null : target.substring(q + 1), StandardCharsets.UTF_8);

        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            String boundary = attribute(type, "boundary");
            if (boundary != null) {
                parseMultipart(body, boundary);
            }
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            String charset = attribute(type, "charset");
            Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
            parseForm(new String(body, StandardCharsets.ISO_8859_1), cs);
        }
    }

    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    private void parseForm(String raw, Charset cs) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
        }
    }

    /**
     * Each part lies between two "--boundary" lines: headers, a blank line, then the content,
     * whose last line break belongs to the next delimiter.
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = skipLineBreak(body, start + delimiter.length);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int partEnd = next;
            if (partEnd > partStart && body[partEnd - 1] == '\n') {
                partEnd--;
                if (partEnd > partStart && body[partEnd - 1] == '\r') {
                    partEnd--;
                }
            }
            readPart(body, partStart, partEnd);
            start = next;
        }
    }

    private void readPart(byte[] body, int from, int to) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        int contentStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > to) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), from);
            contentStart = headerEnd + 2;
            if (headerEnd < 0 || headerEnd > to) {
                return;
            }
        }
        String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
        String name = null;
        boolean isFile = false;
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = attribute(line, "name");
                isFile = attribute(line, "filename") != null;
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, to - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        if (isFile) {
            files.put(name, content);
        } else {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** The value of `key=value` or `key="value"` in a header, or null. */
    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] b, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (b[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
