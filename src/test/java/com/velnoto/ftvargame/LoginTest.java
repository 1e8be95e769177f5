/*
 * Drives the Login screen through each sign-in path and checks what ends up in UserData and which
 * screen opens next. The signIn helper taps a button, checks the request code of the sign-in
 * activity it started and feeds back a chosen result, so no real sign-in screen runs.
 * assertHomeWith then waits for Login to finish and checks Home, the token and the saved name.
 * Successful paths must leave a non-empty token and open Home. Cancelled or failed paths must show
 * an error dialog, keep Login open and leave the token empty.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.Home;
import com.velnoto.ftvargame.view.Login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

public class LoginTest extends AppTest {

    @Test
    public void guestLoginStoresTokenAndOpensHome() throws Exception {
        // Guest sign-in starts no sign-in activity, so the test only taps the button and waits for
        // Login to finish.
        Login login = start(Login.class, new Intent());
        login.findViewById(R.id.ID_LOGIN_GUEST_IV).performClick();
        waitFor(() -> login.isFinishing());
        assertFalse(UserData.getToken().isEmpty());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps a sign-in button and answers the sign-in screen it started, as that screen would. */
    private static Login signIn(int button, int expectedRequestCode, int resultCode, Intent data) {
        // Clearing the token first means a later non-empty check proves this sign-in set it, and
        // the cancel test's empty check proves nothing did.
        UserData.setToken("");
        Login login = start(Login.class, new Intent());
        login.findViewById(button).performClick();
        // The sign-in activity Login asked for is taken from the shadow and answered directly,
        // standing in for whatever screen would have replied.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(expectedRequestCode, asked.requestCode);
        shadowOf(login).receiveResult(asked.intent, resultCode, data);
        return login;
    }

    /**
     * Shared success check: Login finishes, Home opens, a token is held, and the profile name
     * survives a save and load cycle.
     */
    private static void assertHomeWith(Login login, String name) throws Exception {
        waitFor(() -> login.isFinishing());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserData.getToken().isEmpty());
        // Blanking the in-memory name and then reloading from storage makes the next equality hold
        // only if sign-in saved the name, not just set it.
        UserData.setName("");
        UserData.loadAllData(RuntimeEnvironment.getApplication());
        assertEquals(name, UserData.getName());
    }

    @Test
    public void facebookLoginStoresProfileNameAndOpensHome() throws Exception {
        // A random suffix keeps the name unique, so a name left over from an earlier test cannot
        // make the check pass.
        String name = "FB " + UUID.randomUUID();
        Login login = signIn(R.id.ID_LOGIN_FB_IV, LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ID, UUID.randomUUID().toString())
                .putExtra(LoginManager.EXTRA_NAME, name)
                .putExtra(LoginManager.EXTRA_EMAIL, "fb@example.com")
                .putExtra(LoginManager.EXTRA_PICTURE_URL, "https://example.com/fb.png"));
        assertHomeWith(login, name);
        // The picture URL from the Facebook result must come through as the stored photo URL.
        assertEquals("https://example.com/fb.png", UserData.getPhotoUrl());
    }

    private static Intent lineProfile(String name) {
        return new Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS")
                .putExtra(LineLoginApi.EXTRA_USER_ID, UUID.randomUUID().toString())
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, name)
                .putExtra(LineLoginApi.EXTRA_PICTURE_URL, "https://example.com/line.png");
    }

    @Test
    public void lineLoginOpensHome() throws Exception {
        String name = "LINE " + UUID.randomUUID();
        // The LINE button is expected to start its activity with request code 3921; a different
        // code fails inside signIn.
        Login login = signIn(R.id.ID_LOGIN_LINE_IV, 3921, Activity.RESULT_OK, lineProfile(name));
        assertHomeWith(login, name);
    }

    @Test
    public void lineLoginWithoutPictureOpensHome() throws Exception {
        String name = "LINE " + UUID.randomUUID();
        Intent noPicture = lineProfile(name);
        // Dropping the picture extra covers a LINE profile that has no photo.
        noPicture.removeExtra(LineLoginApi.EXTRA_PICTURE_URL);
        Login login = signIn(R.id.ID_LOGIN_LINE_IV, 3921, Activity.RESULT_OK, noPicture);
        assertHomeWith(login, name);
        // A missing picture is stored as an empty string, not null.
        assertEquals("", UserData.getPhotoUrl());
    }

    @Test
    public void lineAfterCancelledFacebookStillSignsIn() throws Exception {
        String name = "LINE " + UUID.randomUUID();
        // A cancelled Facebook attempt leaves the same Login activity open and usable for a second
        // sign-in.
        Login login = signIn(R.id.ID_LOGIN_FB_IV, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.ID_LOGIN_LINE_IV).performClick();
        // This answers the LINE request directly and skips signIn, because signIn would start a
        // fresh Login and clear the token.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, lineProfile(name));
        assertHomeWith(login, name);
    }

    @Test
    public void cancelledSignInShowsErrorDialogAndStaysOnLogin() {
        // Cancelling Facebook and then LINE on two separate Login activities checks that each one
        // shows its own failure message.
        Login fb = signIn(R.id.ID_LOGIN_FB_IV, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook 登入失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Login line = signIn(R.id.ID_LOGIN_LINE_IV, 3921, Activity.RESULT_CANCELED,
                new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "CANCEL"));
        assertEquals("Line 登入失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The LINE failure dialog is the latest one and is still on screen, not dismissed by the
        // cancel.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(fb.isFinishing() || line.isFinishing());
        // signIn cleared the token and neither cancelled attempt set it, so it is still empty.
        assertEquals("", UserData.getToken());
    }

    @Test
    public void facebookProfileThatCannotBeFetchedShowsErrorDialog() throws Exception {
        // With no active network, an OK answer from Facebook must still end in the failure dialog
        // rather than in Home.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Login fb = signIn(R.id.ID_LOGIN_FB_IV, LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ID, UUID.randomUUID().toString())
                .putExtra(LoginManager.EXTRA_NAME, "FB"));
        // The dialog does not exist right after the result arrives, so the test polls until one
        // appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Facebook 登入失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(fb.isFinishing());
    }
}
