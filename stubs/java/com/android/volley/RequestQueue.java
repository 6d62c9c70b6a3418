/*
 * Each added request runs at once on a shared daemon pool, with no cache and no start() call,
 * unlike Volley, whose queue serves nothing until started and checks its cache first.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: sends each added request with
 * HttpURLConnection on a worker thread and delivers the answer or the error on the main thread.
 * A non-2xx status is a VolleyError with that status; a timeout goes to the retry policy, which
 * sends the request again unless it throws.
 */
public class RequestQueue {

    // Shared by all queues.
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "volley");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Request add(final Request request) {
        EXECUTOR.execute(() -> {
            Runnable delivery = null;
            try {
                while (delivery == null) {
                    try {
                        final String response = perform(request);
                        delivery = () -> request.deliverResponse(response);
                    } catch (SocketTimeoutException e) {
                        if (request.getRetryPolicy() == null) throw new TimeoutError();
                        request.getRetryPolicy().retry(new TimeoutError());
                    }
                }
            } catch (VolleyError e) {
                delivery = () -> request.deliverError(e);
            } catch (Exception e) {
                final VolleyError error = new VolleyError(e);
                delivery = () -> request.deliverError(error);
            }
            mainHandler.post(delivery);
        });
        return request;
    }

    private String perform(Request request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy() != null ? request.getRetryPolicy().getCurrentTimeout() : 2500;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Any method code other than 1 goes out as GET here, while Volley also maps PUT,
            // DELETE, HEAD and the rest and sends a body for PUT and PATCH.
            connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());

            byte[] body = request.getMethod() == 1 ? request.getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new VolleyError(new NetworkResponse(status));

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    data.write(buffer, 0, n);
            }
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
