/*
 * Holds the server addresses and the SharedPreferences file and key names. API_BASE is derived
 * from BASE_URL, but SERVER_HOST is a separate literal, so changing the host means editing both.
 * VERIFY_BASE is the same string as API_BASE.
 */
package com.renmebex.verify.internal.utils;

public class Constants {
    public static final String BASE_URL    = "https://portal.example/";
    public static final String SERVER_HOST  = "portal.example";
    public static final String API_BASE     = BASE_URL + "api/v1/";
    public static final String VERIFY_BASE  = API_BASE;

    /**
     * SessionManager reads and writes under these names. Renaming a key means values already saved
     * under the old name are no longer found.
     */
    public static final String PREF_NAME    = "RenmebexVerifyInternal";
    public static final String KEY_TOKEN         = "token";
    public static final String KEY_USER_ID       = "user_id";
    public static final String KEY_USERNAME      = "username";
    public static final String KEY_FULL_NAME     = "full_name";
    public static final String KEY_ROLE          = "role";
    public static final String KEY_EMAIL         = "email";
    public static final String KEY_IS_LOGGED_IN  = "is_logged_in";

    public static final String APK_DOWNLOAD_URL = BASE_URL + "downloads/INTERNAL-debug.apk";
}
