package com.android.volley;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: the HTTP status of an answer that was
 * not 2xx, as VolleyError.networkResponse.
 */
public class NetworkResponse {

    public final int statusCode;

    public NetworkResponse(int statusCode) {
        this.statusCode = statusCode;
    }
}
