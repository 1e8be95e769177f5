/*
 * Stand-in for Firebase Cloud Messaging (a push service that cannot be had here): only the members
 * the app calls. See the README.
 */
package com.google.firebase.iid;

import java.util.UUID;

/** This install's push token: made on first use and kept. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
