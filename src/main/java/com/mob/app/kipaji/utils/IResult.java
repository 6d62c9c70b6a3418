package com.mob.app.kipaji.utils;

import com.android.volley.error.VolleyError;

/**
 * Receives VolleyService results. requestType echoes the tag the caller passed, so one listener
 * can tell several requests apart.
 */
public interface IResult {

    /**
     * This method will be called when server returns the success response
     *
     * @param requestType tag identifying the request.
     * @param response    contains the response in string format.
     */
    void notifySuccess(String requestType, String response);

    /**
     * This method will be called when the request fails. It provides the info of error.
     *
     * @param requestType tag identifying the request.
     * @param error       contains the error.
     */
    void notifyError(String requestType, VolleyError error);


}
