/*
 * Stand-in for the Facebook login SDK (sign-in services cannot be had here): only the members the
 * app calls. See the README.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
