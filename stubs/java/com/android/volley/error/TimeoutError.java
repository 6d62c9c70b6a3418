package com.android.volley.error;

/**
 * Stand-in for the VolleyPlus API used by VolleyService: the request timed out (connect or
 * read, after the retry policy's timeout).
 */
public class TimeoutError extends VolleyError {
}
