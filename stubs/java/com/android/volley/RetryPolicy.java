package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: getCurrentTimeout() is the connect and
 * read timeout of the request; retry() is told of a timeout on the main thread, before the error
 * listener. Nothing is sent again.
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error);
}
