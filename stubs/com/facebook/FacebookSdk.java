/*
 * Stand-in for the Facebook login SDK (sign-in services cannot be had here): only the members the
 * app calls. See the README.
 */
package com.facebook;

import android.content.Context;

/** Keeps the application context, which the "me" request reads the network state from. */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
