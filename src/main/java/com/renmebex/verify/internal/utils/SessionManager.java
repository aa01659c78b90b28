/*
 * Persists the login session in a private SharedPreferences file. saveLoginSession writes every
 * field in one apply, and the getters read them back with fallbacks when a key is missing. logout
 * and clearSession both wipe every key.
 */
package com.renmebex.verify.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private SharedPreferences prefs;
    /**
     * The constructor creates one editor that is reused. apply updates the in-memory preferences
     * at once and writes to disk asynchronously.
     */
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        prefs  = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void saveLoginSession(String token, int userId, String username,
                                 String fullName, String email, String role) {
        // The logged-in flag is written in the same batch as the token, so isLoggedIn becomes true
        // only once the whole session is stored.
        editor.putBoolean(Constants.KEY_IS_LOGGED_IN, true);
        editor.putString(Constants.KEY_TOKEN,    token);
        editor.putInt   (Constants.KEY_USER_ID,  userId);
        editor.putString(Constants.KEY_USERNAME, username);
        editor.putString(Constants.KEY_FULL_NAME,fullName);
        editor.putString(Constants.KEY_EMAIL,    email);
        editor.putString(Constants.KEY_ROLE,     role);
        editor.apply();
    }

    public boolean isLoggedIn()    { return prefs.getBoolean(Constants.KEY_IS_LOGGED_IN, false); }
    public String  getToken()      { return prefs.getString(Constants.KEY_TOKEN, null); }
    /**
     * With no saved token this still returns "Bearer " with nothing after it, whereas getToken
     * returns null in that case.
     */
    public String  getBearerToken(){ return "Bearer " + prefs.getString(Constants.KEY_TOKEN, ""); }
    public String  getFullName()   { return prefs.getString(Constants.KEY_FULL_NAME, ""); }
    /**
     * A missing role falls back to "staff" and a missing user id falls back to -1.
     */
    public String  getRole()       { return prefs.getString(Constants.KEY_ROLE, "staff"); }
    public int     getUserId()     { return prefs.getInt(Constants.KEY_USER_ID, -1); }
    public String  getUsername()   { return prefs.getString(Constants.KEY_USERNAME, ""); }
    public String  getEmail()      { return prefs.getString(Constants.KEY_EMAIL, ""); }

    /**
     * logout clears through the shared editor, while clearSession opens a fresh one. Both remove
     * every key, including is_logged_in.
     */
    public void logout()     { editor.clear(); editor.apply(); }
    public void clearSession(){ prefs.edit().clear().apply(); }
}
