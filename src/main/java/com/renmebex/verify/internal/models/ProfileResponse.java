/*
 * Holds the profile returned by getProfile. Unlike LoginResponse, data is the profile itself
 * rather than a wrapper with a token, and it adds last_login.
 */
package com.renmebex.verify.internal.models;

public class ProfileResponse {
    public boolean success;
    public String message;
    public Profile data;

    public static class Profile {
        public int id;
        public String username;
        public String email;
        public String full_name;
        public String user_type;
        public String role;
        public String last_login;
    }
}
