/*
 * Stand-in for the LINE login SDK (sign-in services cannot be had here): only the members the app
 * calls. See the README.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

/**
 * The sign-in screen answers with an intent whose EXTRA_RESPONSE_CODE names a LineApiResponseCode;
 * on SUCCESS it carries the profile in EXTRA_USER_ID, EXTRA_DISPLAY_NAME and EXTRA_PICTURE_URL
 * (left out for a user without a picture, whose profile then has a null picture URL), otherwise a
 * message in EXTRA_ERROR.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PICTURE_URL = "picture_url";
    public static final String EXTRA_ERROR = "error";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, new LineApiError("no result intent"));
        }
        String code = intent.getStringExtra(EXTRA_RESPONSE_CODE);
        if (LineApiResponseCode.SUCCESS.name().equals(code)) {
            String picture = intent.getStringExtra(EXTRA_PICTURE_URL);
            LineProfile profile = new LineProfile(intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_DISPLAY_NAME),
                    picture == null ? null : Uri.parse(picture));
            return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, null);
        }
        if (LineApiResponseCode.CANCEL.name().equals(code)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, new LineApiError(intent.getStringExtra(EXTRA_ERROR)));
    }
}
