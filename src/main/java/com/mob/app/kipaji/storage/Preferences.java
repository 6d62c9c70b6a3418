/*
 * Wraps one private SharedPreferences file, "kipaji_prefs", with a getter and a setter for each
 * stored setting. Every setter writes through apply(), so a getter called right after it already
 * sees the new value while the disk write finishes later in the background. Any number of
 * instances can be built from any context, and all of them read and write the same file under the
 * same key constants. The login flow stores the session through these setters, and the tests read
 * it back through the getters.
 */
package com.mob.app.kipaji.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and settings kept between launches, in the app's private SharedPreferences.
 * A value never set reads as its default: logged out, spectator (user type 1), empty texts,
 * no access status (null), rate and password status 0, notifications on.
 */
public class Preferences {
    /**
     * These key names are what is saved on disk. Renaming one leaves the value stored under the
     * old name unread, so that setting falls back to its default.
     */
    private static final String LOGIN_STATUS = "login_status";
    private static final String USER_TYPE = "user_type";
    private static final String USER_ID = "user_id";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String CERTIFICATE = "certificate_availability";
    private static final String PASSWORD_STATUS = "password_status";
    private static final String USER_NAME = "user_name";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PHOTO_URL = "photo_url";
    private static final String NAV_HEADER_TITLE = "nav_header_title";
    private static final String ACCESS_STATUS = "access_status";
    private static final String CONTRACT_RATE = "contract_rate";
    private static final String RECEIVE_NOTIFICATION = "receive_notification";

    /**
     * Holds the file for the whole life of this object. Edits are made through it on each call,
     * not batched.
     */
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        // MODE_PRIVATE limits the file to this app. The file name must stay the same, or a saved
        // session and settings are no longer found on the next launch.
        prefs = context.getSharedPreferences("kipaji_prefs", Context.MODE_PRIVATE);
    }

    public boolean getLoginStatus() { return prefs.getBoolean(LOGIN_STATUS, false); }

    /**
     * apply() returns before the write reaches disk. If the process ends at once, the value may
     * not survive to the next launch.
     */
    public void setLoginStatus(boolean status) { prefs.edit().putBoolean(LOGIN_STATUS, status).apply(); }

    public int getUserType() { return prefs.getInt(USER_TYPE, 1); }

    public void setUserType(int type) { prefs.edit().putInt(USER_TYPE, type).apply(); }

    public String getUserId() { return prefs.getString(USER_ID, ""); }

    public void setUserId(String id) { prefs.edit().putString(USER_ID, id).apply(); }

    public String getFCMTokenId() { return prefs.getString(FCM_TOKEN, ""); }

    public void saveFCMTokenId(String token) { prefs.edit().putString(FCM_TOKEN, token).apply(); }

    public boolean getCertificateAvailability() { return prefs.getBoolean(CERTIFICATE, false); }

    public void setCertificateAvailability(boolean available) { prefs.edit().putBoolean(CERTIFICATE, available).apply(); }

    public int getPasswordStatus() { return prefs.getInt(PASSWORD_STATUS, 0); }

    public void setPasswordStatus(int status) { prefs.edit().putInt(PASSWORD_STATUS, status).apply(); }

    public String getUserName() { return prefs.getString(USER_NAME, ""); }

    public void setUserName(String name) { prefs.edit().putString(USER_NAME, name).apply(); }

    public String getUserPhoneNumber() { return prefs.getString(PHONE_NUMBER, ""); }

    public void setUserPhoneNumber(String phone) { prefs.edit().putString(PHONE_NUMBER, phone).apply(); }

    public String getPhotoURL() { return prefs.getString(PHOTO_URL, ""); }

    public void setPhotoURL(String url) { prefs.edit().putString(PHOTO_URL, url).apply(); }

    public String getNavHeaderTitle() { return prefs.getString(NAV_HEADER_TITLE, ""); }

    public void setNavHeaderTitle(String title) { prefs.edit().putString(NAV_HEADER_TITLE, title).apply(); }

    /**
     * "1" means the creator's account is active.
     */
    public String getAccessStatus() { return prefs.getString(ACCESS_STATUS, null); }

    /**
     * Passing null to putString removes the key, so a later read returns the null default again.
     */
    public void setAccessStatus(String status) { prefs.edit().putString(ACCESS_STATUS, status).apply(); }

    public int getContractRate() { return prefs.getInt(CONTRACT_RATE, 0); }

    /**
     * Stored as an int, so a rate with a fraction cannot be kept here.
     */
    public void setContractRate(int rate) { prefs.edit().putInt(CONTRACT_RATE, rate).apply(); }

    public boolean getReceiveNotificationStatus() { return prefs.getBoolean(RECEIVE_NOTIFICATION, true); }

    public void setReceiveNotificationStatus(boolean status) { prefs.edit().putBoolean(RECEIVE_NOTIFICATION, status).apply(); }
}
