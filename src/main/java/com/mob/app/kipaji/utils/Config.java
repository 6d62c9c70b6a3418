/*
 * Holds compile-time string constants shared across the app: gateway endpoint URLs built on one
 * private host prefix, short summary codes, field key names and folder name segments. Nothing here
 * sends requests or touches storage; the values take effect only where other classes read them.
 */
package com.mob.app.kipaji.utils;

public class Config {
    /**
     * Private, so endpoints are reached only through the full constants below. Each concatenation
     * is a compile-time constant that javac inlines into callers, so changing the host means
     * recompiling every class that uses these constants, not just this one.
     */
    private static final String BASE_URL = "https://gateway.example";
    /**
     * U_ and C_ constants mostly pair up for the same operation (login, signup, feedback, password
     * reset and update, profile) and differ only in path, so pick the constant by prefix rather
     * than by reading the path.
     */
    public static final String U_LOGIN_URL = BASE_URL + "/appsgateway/loginu";
    public static final String U_SIGNUP_URL = BASE_URL + "/appsgateway/registeruu";
    public static final String U_FEEDBACK_URL = BASE_URL + "/appsgateway/feedbacku";
    public static final String U_RESET_PWD_URL = BASE_URL + "/appsgateway/resetu";
    public static final String U_UPDATE_PWD_URL = BASE_URL + "/appsgateway/passwordcu";

    public static final String C_LOGIN_URL = BASE_URL + "/appsgateway/loginc";
    public static final String C_SIGNUP_URL = BASE_URL + "/appsgateway/registerc";
    public static final String C_FEEDBACK_URL = BASE_URL + "/appsgateway/feedbackc";
    public static final String PAYMENT_URL = BASE_URL + "/appsgateway/purchaseu";
    public static final String WALLET_BALANCE_URL = BASE_URL + "/appsgateway/userbalance";
    public static final String CONTRACT_URL = BASE_URL + "/appsgateway/contract";
    public static final String PRIVACY_POLICY_URL = BASE_URL + "/appsgateway/privacypolicy";
    public static final String TERMS_URL = BASE_URL + "/appsgateway/termsofuse";

    public static final String FETCH_CREATOR_URL = BASE_URL + "/appsgateway/fetchclist";
    public static final String C_RESET_PWD_URL = BASE_URL + "/appsgateway/resetc";
    /**
     * The password-update paths differ only in their last letter (passwordcu for U_, passwordcc
     * for C_), as do profilecu and profilecc below, so a one-letter typo silently targets the
     * other group.
     */
    public static final String C_UPDATE_PWD_URL = BASE_URL + "/appsgateway/passwordcc";
    public static final String C_MEDIA_CONTENT_URL = BASE_URL + "/appsgateway/uploadsc";
    public static final String C_MEDIA_UPLOAD_URL = BASE_URL + "/appsgateway/uploadc";
    public static final String C_MEDIA_UPDATE_URL = BASE_URL + "/appsgateway/updatec";
    public static final String C_PROFILE_URL = BASE_URL + "/appsgateway/fetchc";
    public static final String C_SUMMARY_URL = BASE_URL + "/appsgateway/summaryc";

    public static final String U_PROFILE_URL = BASE_URL + "/appsgateway/fetchu";
    public static final String C_UPDATE_PROFILE_URL = BASE_URL + "/appsgateway/profilecc";
    public static final String U_UPDATE_PROFILE_URL = BASE_URL + "/appsgateway/profilecu";

    /**
     * LIBRARY_URL and U_PURCHASES_URL concatenate to the identical string, so editing one path
     * without the other splits call sites that now reach the same endpoint.
     */
    public static final String LIBRARY_URL = BASE_URL + "/appsgateway/purchasesu";
    public static final String MEDIA_UPLOADS_URL = BASE_URL + "/appsgateway/uploads";
    public static final String U_PURCHASES_URL = BASE_URL + "/appsgateway/purchasesu";
    public static final String U_PAY_NOW_URL = BASE_URL + "/appsgateway/userpay";
    public static final String LOGIN_GOOGLE_URL = BASE_URL + "/appsgateway/users_login_google";
    public static final String LOGIN_FACEBOOK_URL = BASE_URL + "/appsgateway/users_login_facebook";
    public static final String LINK_GOOGLE_URL = BASE_URL + "/appsgateway/users_link_google";
    public static final String LINK_FACEBOOK_URL = BASE_URL + "/appsgateway/users_link_facebook";

    public static final String DELETE_CONTENT_URL = BASE_URL + "/appsgateway/deletec";
    public static final String MEDIA_CATEGORY_URL = BASE_URL + "/appsgateway/fetchcat";
    public static final String MEDIA_SUB_CATEGORY_URL = BASE_URL + "/appsgateway/fetchsubcat";
    public static final String UPLOAD_FETCH_URL = BASE_URL + "/appsgateway/uploadfetch";
    
    /**
     * Plain short codes, not URLs, so they carry no BASE_URL prefix.
     */
    public static final String AUDIO_SUMMARY = "upaudio";
    public static final String VIDEO_SUMMARY = "upvideo";
    public static final String BOOK_SUMMARY = "upbook";
    public static final String REVENUE_SUMMARY = "collections";

    public static final String SUBSC_AUDIO_SUMMARY = "spaudio";
    public static final String SUBSC_VDEO_SUMMARY = "spvideo";
    public static final String SUBSC_BOOK_SUMMARY = "spbook";
    public static final String ACTIVE_SUBSC_SUMMARY = "sbactive";
    public static final String INACTIVE_SUBSC__SUMMARY = "sbinactive";
    /**
     * Array order fixes each type's index: 0 is audio, 1 is video and 2 is book. The singular book
     * here differs from the books folder name further down.
     */
    public static final String[] MEDIA_TYPE = {"audio", "video", "book"};

    /**
     * No access modifier, so only classes in this utils package can read these two values.
     */
    static final String API_KEY = "X-api-key";
    static final String KEY = "YOUR_API_KEY";

    /**
     * Key names: match on the string value, because several constant names differ from it; for
     * example CERT_PATH is certificate, MEDIA_URL is url, CONTENT_PRICE is price, SP_ID is
     * service_provider and NOTIFICATION_CONTENT is notification_subtitle.
     */
    public static final String USER_ID = "user_id";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";
    public static final String BODY = "body";
    public static final String DESCRIPTION = "description";
    public static final String PASSWORD = "password";
    public static final String OLD_PASSWORD = "oldpassword";
    public static final String NEW_PASSOWRD = "newpassword";
    public static final String PHONE = "phone";
    public static final String CATEGORY = "category";
    public static final String SUBCATEGORY = "subcategory";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String ADDRESS = "address";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String CERT_PATH = "certificate";
    public static final String TIMESTAMP = "timestamp";
    public static final String MEDIA_URL = "url";
    public static final String STATUS = "status";
    public static final String RATE = "rate";
    public static final String REASON = "reason";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String GOOGLE_ID = "google_id";
    public static final String PASSWORD_STATUS = "password_status";
    public static final String USER_REF = "user_ref";
    public static final String SP_ID = "service_provider";
    public static final String CERT_STATUS = "certificate_status";
    public static final String S_STATUS = "s_status";
    public static final String FCMTOKEN = "fcmtoken";
    public static final String DATE = "date";
    public static final String PHOTO = "photo";
    public static final String MNO = "mno";
    public static final String MSISDN = "msisdn";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_PRICE = "price";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_CONTENT = "notification_subtitle";
    public static final String CONTENT_LINK = "content_link";
    public static final String BANNER_LINK = "banner_link";
    public static final String BALANCE = "balance";
    public static final String AMOUNT = "amount";

    public static final String PURCHASE_START = "purchase_start";
    public static final String PURCHASE_END = "purchase_end";

    public static final String CREATOR_NAME = "creator_name";
    public static final String MEDIA_TAG = "media_tag";

    /**
     * Folder name segments with kipaji as the parent. They are separate literals, so
     * BOOK_FOLDER_NAME cannot be built from MEDIA_TYPE.
     */
    public static final String PARENT_FOLDER_NAME = "kipaji";
    public static final String AUDIO_FOLDER_NAME = "audio";
    public static final String VIDEO_FOLDER_NAME = "video";
    public static final String BOOK_FOLDER_NAME = "books";
    public static final String LIBRARY_FOLDER_NAME = "library";
    public static final String UPLOAD_FOLDER_NAME = "uploads";
}
