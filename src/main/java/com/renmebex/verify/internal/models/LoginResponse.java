/*
 * Holds the login result. The token and the User fields line up with the arguments of
 * SessionManager.saveLoginSession, which has no slot for user_type.
 */
package com.renmebex.verify.internal.models;

public class LoginResponse {
    public boolean success;
    public String message;
    public Data data;

    public static class Data {
        public String token;
        public String expires_at;
        public User user;
    }

    public static class User {
        public int id;
        public String username;
        public String email;
        public String full_name;
        public String role;
        public String user_type;
    }
}
