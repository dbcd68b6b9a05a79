/*
 * Gson target for the login reply, whose key becomes the stored token.
 */
package com.telrovik.mobileincome.api.model;

public class Token {

    private String key;

    public String getKey() {
        return key;
    }
}
