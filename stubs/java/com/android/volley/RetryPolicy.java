package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: getCurrentTimeout() is the connect and
 * read timeout of the request; retry() is told of a timeout on the worker thread. When it returns,
 * the request is sent again; when it throws, the error goes to the error listener.
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
