/*
 * Stand-in for the Facebook login SDK (sign-in services cannot be had here): only the members the
 * app calls. See the README.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
