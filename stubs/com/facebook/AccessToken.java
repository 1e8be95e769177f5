/*
 * Stand-in for the Facebook login SDK (sign-in services cannot be had here): only the members the
 * app calls. See the README.
 */
package com.facebook;

import org.json.JSONObject;

/** A signed-in token and the profile it was issued for. */
public class AccessToken {
    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }
}
