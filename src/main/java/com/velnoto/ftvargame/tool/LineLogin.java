/*
 * Starts a LINE login screen and turns its result into calls on an OnLineLoginListener. The
 * Activity constructor launches the login intent with request code 3921 and sends any launch
 * exception to onError. The host activity must then pass its result to onActivityResult on a
 * LineLogin that holds the same kind of listener. That method reports the profile through onLogin
 * or the error data through onError.
 */
package com.velnoto.ftvargame.tool;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.LineLoginApi;

/**
 * 使用 Line 進行登入以及其他方法。
 */
public class LineLogin {

    /**
     * Set by both constructors. A launch failure in the constructor and every result handled in
     * onActivityResult both reach it.
     */
    private OnLineLoginListener onLineLoginListener;

    public interface OnLineLoginListener {
        void onLogin(String userId, String displayName, String pictureUrl);

        void onError(String error);
    }

    public LineLogin(OnLineLoginListener onLineLoginListener) {
        this.onLineLoginListener = onLineLoginListener;
    }

    public LineLogin(Activity context, OnLineLoginListener onLineLoginListener) {
        this.onLineLoginListener = onLineLoginListener;
        try {
            // The application context goes to getLoginIntent. Request code 3921 must stay equal to
            // the value checked in onActivityResult, or every result is dropped.
            context.startActivityForResult(LineLoginApi.getLoginIntent(context.getApplicationContext(), getChannelId()), 3921);
        } catch (Exception e) {
            DeBugLog.e("LineLogin", e);
            onLineLoginListener.onError(e.toString());
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        // Results for other request codes are only logged and ignored, so the host can forward all
        // of its results here.
        if (requestCode != 3921) {
            DeBugLog.e("3921");
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        switch (result.getResponseCode()) {
            case SUCCESS:
                // Each field becomes "" when contentJudgmentToBoolean reports true for it, so the
                // listener gets "" instead of that value; a profile without a picture gives "".
                String user = StringContentJudgment.contentJudgmentToBoolean(result.getLineProfile().getUserId()) ? "" : result.getLineProfile().getUserId();
                String name = StringContentJudgment.contentJudgmentToBoolean(result.getLineProfile().getDisplayName()) ? "" : result.getLineProfile().getDisplayName();
                String head = StringContentJudgment.contentJudgmentToBoolean(String.valueOf(result.getLineProfile().getPictureUrl())) ? "" : result.getLineProfile().getPictureUrl().toString();
                onLineLoginListener.onLogin(user, name, head);
                break;
            // Every response code other than SUCCESS goes to onError with the text of the error
            // data.
            default:
                onLineLoginListener.onError(result.getErrorData().toString());
        }
    }

    private String getChannelId() {
        return "YOUR_LINE_CHANNEL_ID";
    }
}
