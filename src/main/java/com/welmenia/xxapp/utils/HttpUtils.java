/*
 * Performs one blocking HTTP exchange per call. get sends a plain GET, and post sends a JSON body
 * with a token header; both go through request. request returns the whole response body decoded as
 * UTF-8. It throws IOException when the connection fails or the status is 400 or higher.
 */
package com.welmenia.xxapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Blocking HTTP calls; run them off the UI thread. */
public class HttpUtils {
    public static String get(String url) throws IOException {
        return request(url, null, null);
    }

    public static String post(String url, String json, String token) throws IOException {
        return request(url, json, token);
    }

    private static String request(String url, String json, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // A non-null json selects POST. With null, the default GET is used and the token is
            // never sent.
            if (json != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("token", token);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The status is checked before reading because getInputStream itself throws on error
            // statuses. A 404, for example, becomes the message "HTTP 404" followed by the URL.
            if (conn.getResponseCode() >= 400) throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs after success and after failure, so each call releases its connection.
            conn.disconnect();
        }
    }
}
