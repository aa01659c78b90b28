/*
 * Builds the login body; the constructor fixes device_name, so every login sends the same device
 * label.
 */
package com.renmebex.verify.internal.models;

public class LoginRequest {
    private String username;
    private String password;
    private String device_name;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
        this.device_name = "RenmebexVerify Internal App";
    }
}
