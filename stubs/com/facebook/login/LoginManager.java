/*
 * Stand-in for the Facebook login SDK (sign-in services cannot be had here): only the members the
 * app calls. See the README.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Starts the sign-in screen for a result. The screen answers RESULT_OK with the signed-in profile
 * in the extras EXTRA_ID, EXTRA_NAME, EXTRA_EMAIL and EXTRA_PICTURE_URL, RESULT_CANCELED when the
 * user backs out, or any other result with EXTRA_ERROR.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PICTURE_URL = "picture_url";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // Starts whichever activity answers ACTION_LOGIN, with this request code, unlike the
        // Facebook SDK, which opens its own login activity or a browser tab.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) callbackManager).callback = callback;
    }

    public static class Callbacks implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) return false;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ID) != null) {
                // The token string is a random UUID that carries the profile built from the
                // extras, unlike the Facebook SDK, whose token comes from Facebook's servers.
                callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), profile(data))));
            } else {
                callback.onError(new FacebookException(data == null ? "no result" : String.valueOf(data.getStringExtra(EXTRA_ERROR))));
            }
            return true;
        }

        private static JSONObject profile(Intent data) {
            try {
                return new JSONObject()
                        .put("id", data.getStringExtra(EXTRA_ID))
                        .put("name", data.getStringExtra(EXTRA_NAME))
                        .put("email", data.getStringExtra(EXTRA_EMAIL))
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", data.getStringExtra(EXTRA_PICTURE_URL))));
            } catch (Exception e) {
                throw new FacebookException(e.toString());
            }
        }
    }
}
