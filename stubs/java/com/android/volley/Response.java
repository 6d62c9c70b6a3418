package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: the two listener types a request
 * reports to, always on the main thread.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
