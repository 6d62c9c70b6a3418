package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: a request answered with the response
 * body as a UTF-8 string; callers override the body, its content type and the headers.
 */
public class StringRequest extends Request {

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
