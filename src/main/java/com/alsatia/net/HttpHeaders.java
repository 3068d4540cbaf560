package com.alsatia.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every authorised request carries.
 */
public class HttpHeaders {
    private static final Map<String, String> sHeaders = new HashMap<>();

    public static synchronized Map<String, String> getHeaders() {
        return new HashMap<>(sHeaders);
    }

    public static synchronized void addAccessToken(String token) {
        if (token == null || token.length() == 0) {
            sHeaders.remove("Authorization");
        } else {
            sHeaders.put("Authorization", "Bearer " + token);
        }
    }
}
