package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Stand-in for the VolleyPlus API used by VolleyService and the IResult listeners: a failed
 * request; networkResponse holds the HTTP status when the server answered, else it is null.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
