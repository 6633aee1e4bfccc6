// Stand-in for the network library's call implementation: HttpURLConnection on a background thread, answer on the main thread.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import g.main.ApiCallback;
import g.main.ApiResponse;
import g.main.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpCall<T> implements Call<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "retrofit-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static class Request {
        String method;
        String baseUrl;
        String target;
        String query;
        final List<NameValuePair> headers = new ArrayList<>();
        String contentType;
        byte[] body;
    }

    private final Request request;
    private final Type responseType;

    HttpCall(Request request, Type responseType) {
        this.request = request;
        this.responseType = responseType;
    }

    @Override
    public void enqueue(final ApiCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                final T body = convert(execute());
                MAIN_HANDLER.post(() -> callback.onResponse(this, new ApiResponse<>(body)));
            } catch (final Exception e) {
                MAIN_HANDLER.post(() -> callback.onFailure(this, e));
            }
        });
    }

    private String execute() throws IOException {
        String url = resolve(request.baseUrl, request.target).toString();
        if (request.query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + request.query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (NameValuePair header : request.headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            if ("POST".equals(request.method)) {
                connection.setDoOutput(true);
                if (request.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.contentType);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    if (request.body != null) {
                        out.write(request.body);
                    }
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + request.method + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static URL resolve(String base, String target) throws MalformedURLException {
        try {
            return new URL(target);
        } catch (MalformedURLException e) {
            return new URL(new URL(base), target);
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(String text) {
        if (responseType == String.class) {
            return (T) text;
        }
        return new Gson().fromJson(text, responseType);
    }
}
