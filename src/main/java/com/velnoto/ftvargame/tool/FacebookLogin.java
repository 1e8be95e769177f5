/*
 * Starts a Facebook login as soon as it is constructed and reports the profile through
 * OnFacebookLoginListener. The constructor requests public_profile and email and registers a
 * callback on the caller's CallbackManager. On success it issues a Graph me request, and Gson
 * reads the resulting JSON into the private ObjectFacebook, ObjectPicture and ObjectData classes.
 * Cancel, SDK errors and failed Graph requests all end in onError with a text cause. hashKey
 * separately logs a digest of each app signing certificate.
 */
package com.velnoto.ftvargame.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin {

    /**
     * Results reach the callback only through callbackManager, so the activity must forward its
     * activity results to that manager.
     */
    public FacebookLogin(final Activity activity, CallbackManager callbackManager, final OnFacebookLoginListener onFacebookLoginListener) {
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // A failed request brings no profile, only the response's error.
                        if (jsonObject == null) {
                            onFacebookLoginListener.onError(String.valueOf(response.getError()));
                            return;
                        }
                        Gson gson = new Gson();
                        Type profileType = new TypeToken<ObjectFacebook>() {
                        }.getType();
                        ObjectFacebook objectFacebook = gson.fromJson(jsonObject.toString(), profileType);

                        // Gson leaves absent fields null, so email is null when the user did not
                        // share one; picture.data.url comes from the picture.type(large) field
                        // requested below.
                        onFacebookLoginListener.onLogin(objectFacebook.id, objectFacebook.name, objectFacebook.email, objectFacebook.picture.data.url);
                    }
                });
                Bundle parameters = new Bundle();
                // Only id, name, email and the picture url are mapped; Gson skips the other
                // requested fields.
                parameters.putString("fields", "id, name, link, email, gender, picture.type(large), location");
                request.setParameters(parameters); // 參數
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                onFacebookLoginListener.onError("取消登入");
            }

            @Override
            public void onError(FacebookException e) {
                // DeBugLog does nothing, so only the listener receives the error text.
                DeBugLog.e("onError", e);
                onFacebookLoginListener.onError(e.toString());
            }
        });
    }

    //get 目前手機的 hash key
    public static void hashKey(Context context) {
        // Uses android.util.Log directly, so the output appears even though DeBugLog is silent.
        // Each signature is hashed with a fresh SHA digest and printed Base64-encoded under the
        // hashKey tag, and any failure goes to the silent DeBugLog.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.e("hashKey", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }

        } catch (Exception e) {
            DeBugLog.e("hashKey", e.toString());
        }
    }

    public interface OnFacebookLoginListener {
        void onLogin(String id, String name, String email, String headShot);

        void onError(String cause);
    }

    private class ObjectFacebook {
        public String id;
        public String name;
        public String email;
        public ObjectPicture picture;
    }

    private class ObjectPicture {
        public ObjectData data;
    }

    private class ObjectData {
        public String url;
    }


}
