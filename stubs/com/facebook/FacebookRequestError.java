/*
 * Stand-in for the Facebook login SDK (sign-in services cannot be had here): only the members the
 * app calls. See the README.
 */
package com.facebook;

/** Why a Graph request failed. */
public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
