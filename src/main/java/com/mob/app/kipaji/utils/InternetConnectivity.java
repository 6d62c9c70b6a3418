/*
 * Reports whether the system has an active network; it returns false when the connectivity service
 * is missing, and true for any active network without checking that it is connected.
 */
package com.mob.app.kipaji.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectivity {

    public static boolean isNetworkAvailable(Context mCon){
        ConnectivityManager conMgr = (ConnectivityManager)
                mCon.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }
}
