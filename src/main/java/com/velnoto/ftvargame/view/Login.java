/*
 * Lets the user sign in with Facebook, LINE or as a guest, and all three paths end in
 * loginWithApi. That call stores the returned token and profile in UserData, starts Home and
 * finishes this screen. The SDK results come back through onActivityResult: the Facebook callback
 * manager is tried first, then the LINE handler. Guests are identified by a Base64 HMAC-SHA1 of a
 * random UUID plus today's date. The main music plays while the screen is in front and pauses when
 * it leaves.
 */
package com.velnoto.ftvargame.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.velnoto.ftvargame.R;
import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.DeBugLog;
import com.velnoto.ftvargame.tool.FacebookLogin;
import com.velnoto.ftvargame.tool.LineLogin;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.StringContentJudgment;
import com.velnoto.ftvargame.tool.UserData;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

//登入畫面
public class Login extends AppCompatActivity {

    ImageView fbButton;
    ImageView lineButton;
    ImageView guestButton;

    /**
     * Created only when the Facebook button is pressed; until then onActivityResult skips it.
     */
    CallbackManager callbackManager;
    LineLogin lineLoginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        RecordActivity.getInstance().addActivity(Login.this);

        // Runs before the buttons are wired, opening the announcement with CLASS 1 when the stored
        // value passes the check.
        checkAnnouncement();

        bindViews();

        setupLoginButtons(fbButton);
        setupLoginButtons(lineButton);
        setupLoginButtons(guestButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        RecordActivity.getInstance().hide(Login.this);

        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).play();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MediaTool.getMediaTool(getApplicationContext(), MediaTool.KEY_MAIN_BGM).pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the Facebook manager handles the result, the result is not passed on to LINE.
        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (lineLoginHandler != null) {
            lineLoginHandler.onActivityResult(requestCode, data);
            return;
        }

        // If no LINE handler is held, a listener-only one is built here so the result still
        // reaches createLineListener.
        lineLoginHandler = new LineLogin(createLineListener());
        lineLoginHandler.onActivityResult(requestCode, data);
    }

    /**
     * The array order is fixed as type, id, name, photo, email and phone; LINE leaves email and
     * phone empty, and guest leaves everything but the id empty.
     */
    private void loginWithApi(String type, String id, String name, String photoUrl, String email, String phone) {
        ApiThreads.api_login(Login.this, new String[] {type, id,name, photoUrl,  email, phone}, new ApiTool.ApiCallback<ApiData.ObjectLogin>() {
            @Override
            public void success(ApiData apiData, ApiData.ObjectLogin result) {
                saveLogin(apiData, result);
            }

            @Override
            public void error(ApiData apiData, String errorMessage) {
                DeBugLog.e("api_login", errorMessage);
            }

            // Saves the user data before starting Home, because Home's checkAccess reads the token
            // to decide whether to send the user back here.
            public void saveLogin(ApiData apiData, ApiData.ObjectLogin loginObject) {

                UserData.setToken(loginObject.api_token);
                UserData.setName(loginObject.name);
                UserData.setPhotoUrl(loginObject.picture_url);
                UserData.setEmail(loginObject.email);
                UserData.setPhone(loginObject.phone_number);
                UserData.saveUserData(getApplicationContext());

                Intent intent = new Intent(getApplicationContext(), Home.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(Login.this);
        messageDialog.setMessage(message);
        messageDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                dialogInterface.dismiss();
                // Calls the same RecordActivity.hide used in onResume after the dialog closes.
                RecordActivity.getInstance().hide(Login.this);
            }
        });
        messageDialog.show();
    }

    private LineLogin.OnLineLoginListener createLineListener() {
        return new LineLogin.OnLineLoginListener() {
            @Override
            public void onLogin(String userId, String displayName, String pictureUrl) {
                loginWithApi("line", userId, displayName, pictureUrl, "", "");
            }

            @Override
            public void onError(String errorMessage) {
                DeBugLog.e("lineLogin", errorMessage);
                showErrorDialog("Line 登入失敗");
            }
        };
    }

    private void startFacebookLogin() {
        // A new manager is created on each press, replacing the one onActivityResult forwards to.
        callbackManager = CallbackManager.Factory.create();
        new FacebookLogin(Login.this, callbackManager, new FacebookLogin.OnFacebookLoginListener() {
            @Override
            public void onLogin(String facebookId, String name, String email, String picture) {
                loginWithApi("fb", facebookId, name, picture,  email, "");
            }

            @Override
            public void onError(String errorMessage) {
                DeBugLog.e("facebookLogin", errorMessage);
                showErrorDialog("Facebook 登入失敗");
            }
        });
    }

    private void startLineLogin() {
        lineLoginHandler = new LineLogin(Login.this,createLineListener());
    }

    //Hmac-sha1
    private byte[] computeHmacSha1(String value) {

        final String MAC_NAME = "HmacSHA1";
        final String ENCODING = "UTF-8";

        final String SALT = "YOUR_HMAC_KEY";

        try {
            //Get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = SALT.getBytes(ENCODING);
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, MAC_NAME);

            //Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(MAC_NAME);
            mac.init(signingKey);

            //Compute the hmac on input data bytes
            return mac.doFinal(value.getBytes(Charset.forName(ENCODING)));
        } catch (Exception e) {
            DeBugLog.e("getHmacSha1", e);
        }
        return null;
    }

    private String generateGuestId() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd"); //格式化对象
        Date date = new Date(System.currentTimeMillis());
        // A 36-character UUID plus an 8-digit date gives a 44-character input, so the value is
        // unique per call, not per day.
        String value = UUID.randomUUID().toString() + format.format(date);
        byte[] hmacSha1 =  computeHmacSha1(value);
        // SHA-1 output is 20 bytes, which Base64 with NO_WRAP turns into 28 characters ending in
        // one "=".
        return  new String(Base64.encode(hmacSha1, Base64.NO_WRAP), Charset.forName("UTF-8"));
    }

    private void setupLoginButtons(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundTool.getSoundTool(getApplicationContext(), SoundTool.KEY_BUTTON).play();
                switch (view.getId()) {
                    case R.id.ID_LOGIN_FB_IV:
                        startFacebookLogin();
                        break;
                    case R.id.ID_LOGIN_LINE_IV:
                        startLineLogin();
                        break;
                    case R.id.ID_LOGIN_GUEST_IV:
                        // The guest id is generated afresh on every press, so each guest login
                        // sends a different id.
                        loginWithApi("guest", generateGuestId(), "", "", "", "");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void bindViews() {
        fbButton = findViewById(R.id.ID_LOGIN_FB_IV);
        lineButton = findViewById(R.id.ID_LOGIN_LINE_IV);
        guestButton = findViewById(R.id.ID_LOGIN_GUEST_IV);
    }

    private void checkAnnouncement() {
        if (StringContentJudgment.contentJudgmentToBoolean(UserData.getAnnouncement())) {
            Intent intent = new Intent(getApplicationContext(), Announcement.class);
            intent.putExtra("CLASS", 1);
            startActivity(intent);
        }
    }
}
