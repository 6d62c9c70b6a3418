/*
 * Sends POST requests through one shared Volley queue and reports each outcome to the IResult
 * callback, tagged with the caller's requestType so one listener can tell requests apart.
 * sendStringRequest posts a JSON body; sendMultipartRequest builds a multipart form from a fixed
 * set of known keys. Both attach the same API-key header and the same retry policy. That policy
 * never retries and waits up to an hour; on a timeout it shows an alert dialog before the error
 * reaches the callback. The queue is made on the first send from any instance and reused after
 * that.
 */
package com.mob.app.kipaji.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mob.app.kipaji.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyService {

    // One queue for the app, so its dispatcher threads are started once.
    private static RequestQueue queue;
    /**
     * May be null; both listeners check it, so the request is still sent and its result is
     * dropped.
     */
    private IResult callback;
    /**
     * Used for the queue's application context and for the timeout dialog's window and strings.
     */
    private Context context;

    public VolleyService(IResult callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void sendStringRequest(final String requestType, String requestUrl, final JSONObject params) {

        try {
            // Built from the application context, so the static queue does not keep the first
            // caller's Activity alive.
            if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());

            // Method 1 is Volley's POST. Both listeners pass requestType on unchanged so the
            // callback can match each result to its request.
            StringRequest stringRequest = new StringRequest(1, requestUrl, response -> {
                if (callback != null)
                    callback.notifySuccess(requestType, response);
            }, error -> {
                if (callback != null)
                    callback.notifyError(requestType, error);
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    // params must not be null. It becomes JSON text only when Volley asks for the
                    // body on its network thread, so a failure there falls outside this method's
                    // try block.
                    return params.toString().getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The header name comes from Config.API_KEY and its value from Config.KEY; the
                    // multipart request sends the same pair.
                    headers.put(Config.API_KEY, Config.KEY);

                    return headers;
                }
            };

            // Each request gets its own policy instance, which applies the one-hour wait and the
            // no-retry rule.
            stringRequest.setRetryPolicy(new CustomRetryPolicy());
            queue.add(stringRequest);
        } catch (Exception e) {
            // Any exception while building or queuing is only printed; the callback gets neither
            // notifySuccess nor notifyError.
            e.printStackTrace();
        }
    }

    public void sendMultipartRequest(final String requestType, String requestUrl, final Map<String,String> params) {

        try {
            if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(1, requestUrl, response -> {
                if (callback != null)
                    callback.notifySuccess(requestType, response);
            }, error -> {
                if (callback != null)
                    callback.notifyError(requestType, error);
            }) {

                // The Content-Type header names this fixed boundary for every multipart request.
                final String boundary = "---KipajiApp---";

                @Override
                public String getBodyContentType() {
                    return "multipart/form-data; boundary=" + boundary;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(Config.API_KEY, Config.KEY);

                    return headers;
                }
            };

            // Only the keys checked below are sent. The first four are attached as files, using
            // the map value as the file path; the rest become text fields. Any other key is
            // ignored, and a null map throws here and is caught below.
            if(params.containsKey("certificate")){
                multiPartRequest.addFile("certificate", params.get("certificate"));
            }

            if(params.containsKey("photo")){
                multiPartRequest.addFile("photo", params.get("photo"));
            }

            if(params.containsKey("content_link")){
                multiPartRequest.addFile("content_link", params.get("content_link"));
            }

            if(params.containsKey("banner_link")){
                multiPartRequest.addFile("banner_link", params.get("banner_link"));
            }

            // Each text field is added only when its key is present, so an empty map gives a
            // request with no parts.
            if (params.containsKey("name")) {
                multiPartRequest.addStringParam("name", params.get("name"));
            }

            if (params.containsKey("phone")) {
                multiPartRequest.addStringParam("phone", params.get("phone"));
            }

            if (params.containsKey("email")) {
                multiPartRequest.addStringParam("email", params.get("email"));
            }

            if(params.containsKey("fcmtoken")){
                multiPartRequest.addStringParam("fcmtoken", params.get("fcmtoken"));
            }

            if(params.containsKey("country")){
                multiPartRequest.addStringParam("country", params.get("country"));
            }

            if(params.containsKey("city")){
                multiPartRequest.addStringParam("city", params.get("city"));
            }

            if(params.containsKey("address")){
                multiPartRequest.addStringParam("address", params.get("address"));
            }

            if(params.containsKey("category")){
                multiPartRequest.addStringParam("category", params.get("category"));
            }

            if(params.containsKey("content_type")){
                multiPartRequest.addStringParam("content_type", params.get("content_type"));
            }

            if(params.containsKey("password")){
                multiPartRequest.addStringParam("password", params.get("password"));
            }

            if(params.containsKey("service_provider")){
                multiPartRequest.addStringParam("service_provider", params.get("service_provider"));
            }

            if(params.containsKey("description")){
                multiPartRequest.addStringParam("description", params.get("description"));
            }

            if(params.containsKey("subcategory")){
                multiPartRequest.addStringParam("subcategory", params.get("subcategory"));
            }

            if(params.containsKey("price")){
                multiPartRequest.addStringParam("price", params.get("price"));
            }

            if(params.containsKey("id")){
                multiPartRequest.addStringParam("id", params.get("id"));
            }

            multiPartRequest.setRetryPolicy(new CustomRetryPolicy());
            queue.add(multiPartRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh instance goes with each request. It never allows a second attempt, because retry
     * always throws.
     */
    private class CustomRetryPolicy implements RetryPolicy{

        //constructor
        public CustomRetryPolicy(){

        }

        @Override
        public int getCurrentTimeout() {
            // 3600000 ms is one hour, so Volley waits up to an hour for a response before raising
            // a TimeoutError.
            return 3600000;
        }

        @Override
        public int getCurrentRetryCount() {
            // Reports that no retries were made, which matches retry never letting one happen.
            return 0;
        }

        /**
         * Runs on a network thread. Throwing the error ends the request, so it is not sent again and
         * the error listener is told.
         */
        @Override
        public void retry(VolleyError error) throws VolleyError {

            // The dialog needs a context that can show windows, so the constructor's context must
            // be an Activity, and the main thread.
            if(error instanceof TimeoutError){
                new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.timeout_error))
                        .setNegativeButton(context.getString(R.string.close), (dialog, which) -> {
                            dialog.dismiss();
                        }).show());
            }
            // Timeouts are rethrown as well, so a timed-out request shows the dialog and also
            // reaches notifyError.
            throw error;
        }
    }
}
