/*
 * Default HttpURLConnection transport, plus a static slot holding whichever INetwork the client
 * uses. initWithDefault installs this class, init installs any other, and inst returns null until
 * one of them has run. Both requests demand a 200 reply, throw IOException with the code and url
 * otherwise, and disconnect in finally.
 */
package com.bytedance.ies.geckoclient.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkClient implements INetwork {
    /**
     * Static slot that Api reads through inst on every request.
     */
    private static INetwork sNetwork;

    public static void initWithDefault() {
        sNetwork = new NetworkClient();
    }

    public static void init(INetwork network) {
        sNetwork = network;
    }

    public static INetwork inst() {
        return sNetwork;
    }

    @Override
    public String doPost(String url, String body, long timeoutMillis) throws Exception {
        HttpURLConnection connection = open(url, timeoutMillis);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and the stream closed before the response code is read, because
            // getResponseCode is what completes the request and waits for the reply.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            checkCode(connection, url);
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            copy(connection.getInputStream(), result);
            // Decoded as UTF-8 whatever charset the server declares.
            return result.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void downloadFile(String url, File file, long timeoutMillis) throws Exception {
        HttpURLConnection connection = open(url, timeoutMillis);
        try {
            // The code is checked before the file is opened, so a non-200 reply creates no file.
            checkCode(connection, url);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                copy(connection.getInputStream(), out);
            } finally {
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, long timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The long timeout is narrowed to int, so it must stay within Integer.MAX_VALUE
        // milliseconds, about 24.8 days, to keep its value.
        connection.setConnectTimeout((int) timeoutMillis);
        connection.setReadTimeout((int) timeoutMillis);
        return connection;
    }

    private static void checkCode(HttpURLConnection connection, String url) throws IOException {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("http " + code + ": " + url);
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Only the input stream is closed here; the
     * caller owns and closes the output.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
