/*
 * Stand-in for the LINE login SDK (sign-in services cannot be had here): only the members the app
 * calls. See the README.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR
}
