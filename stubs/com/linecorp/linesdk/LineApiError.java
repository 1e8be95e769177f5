/*
 * Stand-in for the LINE login SDK (sign-in services cannot be had here): only the members the app
 * calls. See the README.
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
