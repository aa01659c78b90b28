/*
 * Carries the common success flag and message, with data as an untyped map for endpoints whose
 * payload varies.
 */
package com.renmebex.verify.internal.models;

import java.util.Map;

public class GenericResponse {
    public boolean success;
    public String message;
    public Map<String, Object> data;
}
