/*
 * Integration tests that run ApiThreads calls against the game server that AppTest starts. They
 * check the decoded results and what ApiTool shows on screen: an overlay while a call runs, and
 * alert dialogs for no network or a failing server, whose OK button sends the call again. Result
 * collects each callback's outcome, call runs one request and checks the overlay, and signIn
 * creates a guest who has won the given levels. getApiData is also given hand-made responses to
 * cover refusals, server errors, unparseable bodies and a null response.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiTest extends AppTest {

    /** One call's outcome: the success value, or the error message; apiData from either callback. */
    static class Result<T> implements ApiTool.ApiCallback<T> {
        /**
         * done is volatile because waitFor polls it from the test thread; each callback sets it
         * last, so once it reads true the other fields are visible too.
         */
        volatile boolean done;
        T value;
        String error;
        ApiData apiData;

        public void success(ApiData a, T t) { apiData = a; value = t; done = true; }

        public void error(ApiData a, String e) { apiData = a; error = e; done = true; }
    }

    /** A plain screen to call from; forgets an overlay an earlier test left up on its own screen. */
    static Activity screen() throws Exception {
        // Reflection reaches the private static field; it outlives every activity, so it has to be
        // cleared because each test builds a new one.
        Field overlay = ApiTool.class.getDeclaredField("progressBarView");
        overlay.setAccessible(true);
        overlay.set(null, null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static boolean overlayShown(Activity a) {
        // A bare Activity adds nothing to its content frame, so any child there is the overlay.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0;
    }

    /** Runs one call: the overlay is up while it is in flight (when checked) and gone once answered. */
    static <T> Result<T> call(Activity a, boolean checkOverlay, Consumer<Result<T>> api) throws Exception {
        Result<T> r = new Result<>();
        api.accept(r);
        assertTrue("overlay while in flight", !checkOverlay || overlayShown(a));
        waitFor(() -> r.done);
        assertTrue("overlay hidden after", !overlayShown(a));
        return r;
    }

    /** A fresh guest, signed in, who has won the given levels with the LBS bonus. */
    static void signIn(Activity a, String name, String... wins) throws Exception {
        // A random id makes each sign-in a new guest with no score, so score checks do not depend
        // on other tests.
        Result<ApiData.ObjectLogin> login = call(a, true, r -> ApiThreads.api_login(a,
                new String[]{"guest", UUID.randomUUID().toString(), name, "", "", ""}, r));
        UserData.setToken(login.value.api_token);
        UserData.setName(name);
        for (String level : wins) {
            assertNull(call(a, true, (Result<ApiData.ObjectEnd> r) -> ApiThreads.api_end(a, level, true, true, r)).error);
        }
    }

    static AlertDialog dialog(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void eachCallSendsAndDecodesWhatTheServerComputed() throws Exception {
        Activity a = screen();
        UserData.setToken("");
        // With an empty token the call is refused: the error callback receives the message and the
        // 401 code.
        Result<ApiData.ObjectValue> refused = call(a, true, r -> ApiThreads.api_value(a, r));
        assertEquals("missing token", refused.error);
        assertEquals("401", refused.apiData.code);

        String name = "walker-" + UUID.randomUUID();
        signIn(a, name);

        ApiData.ObjectValue value = call(a, true, (Result<ApiData.ObjectValue> r) -> ApiThreads.api_value(a, r)).value;
        assertEquals(0, value.totalscore);
        assertTrue(value.passed.isEmpty());
        // plays is kept so the end call can be checked to use up exactly one remaining play.
        int plays = value.times;

        ApiData.ObjectStart info = call(a, true, (Result<ApiData.ObjectStart> r) -> ApiThreads.api_levelinfo(a, "2-1", false, r)).value;
        assertEquals(160, info.targetscore);
        assertEquals(55, info.gametime);
        ApiData.ObjectStart start = call(a, true, (Result<ApiData.ObjectStart> r) -> ApiThreads.api_start(a, "4-3", true, r)).value;
        assertEquals(320, start.targetscore);

        ApiData.ObjectEnd end = call(a, true, (Result<ApiData.ObjectEnd> r) -> ApiThreads.api_end(a, "2-1", true, true, r)).value;
        assertEquals(300, end.score); // 200 points x 1.5 LBS bonus
        assertEquals(300, end.totalscore);
        assertEquals(plays - 1, end.times);

        ApiData.ObjectLeaderboard board = call(a, true, (Result<ApiData.ObjectLeaderboard> r) -> ApiThreads.api_leaderboard(a, r)).value;
        ApiData.ObjectUser self = null;
        // selfRank can hold several rows, so the player is found by matching rank against
        // selfRanking.
        for (ApiData.ObjectUser u : board.selfRank) if (u.rank == board.selfRanking) self = u;
        assertEquals(name, self.name);
        assertEquals(300, self.totalscore);

        ApiData.ObjectStock stock = call(a, true, (Result<ApiData.ObjectStock> r) -> ApiThreads.api_stock(a, r)).value;
        assertTrue(stock.stock1006 > 0 && stock.stock1007 > 0);
        ApiData.ObjectConcert concert = call(a, true, (Result<ApiData.ObjectConcert> r) -> ApiThreads.api_concert(a, r)).value;
        // At 300 points the account is below the ticket threshold, so concert returns no QR code
        // and a check-in for 1006 is refused.
        assertEquals("", concert.qrcode);
        assertEquals("分數尚未達到門檻", call(a, true, (Result<ApiData.ObjectCheckin> r) -> ApiThreads.api_checkin(a, 1006, r)).error);

        // api_push never calls initProgressDialog, so it opens no overlay: not checked
        Result<String> push = call(a, false, r -> ApiThreads.api_push(a, "push-" + name, r));
        assertEquals("push-" + name, push.value);
        assertEquals("registered", push.apiData.message);

        List<ApiData.ObjectAnnouncement> list = call(a, true, (Result<List<ApiData.ObjectAnnouncement>> r) -> ApiThreads.api_announcement(a, r)).value;
        assertEquals(2, list.size());
        assertTrue(list.get(1).content.startsWith("每天可挑戰5次"));
        // Image links use the server's loopback address and random port, so only their pattern is
        // checked.
        assertTrue(list.get(0).img.matches("http://127\\.0\\.0\\.1:\\d+/img/announcement\\.png"));
    }

    @Test
    public void withoutNetworkNothingIsSentUntilOkFindsOne() throws Exception {
        Activity a = screen();
        signIn(a, "offline");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The real network info is kept for restoring; setting it to null makes the device look
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        Result<ApiData.ObjectEnd> r = new Result<>();
        ApiThreads.api_end(a, "4-3", true, false, r);
        AlertDialog d = dialog("沒有網路連線");
        assertTrue(!overlayShown(a));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is restored before OK is tapped, so the resend goes through and is the only
        // request that completes r.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> r.done);
        assertEquals(500, r.value.totalscore); // sent once: only after "確定"
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        Activity a = screen();
        Field field = ApiTool.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit real = (Retrofit) field.get(null);
        int port;
        // Binding to port 0 picks a free port, and closing it at once leaves a port nothing
        // listens on, so connecting to it fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // A copy of ApiTool's private Retrofit with the dead base URL is swapped in, and finally
        // puts the real one back even if the call throws.
        field.set(null, real.newBuilder().baseUrl("http://127.0.0.1:" + port + "/").build());
        Result<List<ApiData.ObjectAnnouncement>> r;
        try {
            r = call(a, true, x -> ApiThreads.api_announcement(a, x));
        } finally {
            field.set(null, real);
        }
        assertTrue(r.error, r.error.contains("ConnectException"));
        AlertDialog d = dialog("伺服器忙碌中");

        // The same Result receives the retry's answer, so done is reset before waiting; the retry
        // runs after the real Retrofit is back and returns the two announcements.
        r.done = false;
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> r.done);
        assertEquals(2, r.value.size());
    }

    @Test
    public void getApiDataReportsRefusalsErrorsBrokenBodiesAndNothing() throws Exception {
        Activity a = screen();
        MediaType json = MediaType.parse("application/json");
        int[] retries = {0};
        ApiTool.OnDialogListener retry = () -> retries[0]++;

        Result<Object> r = new Result<>();
        // A parsed 403 reply is reported as an error with its message and code, and shows no
        // dialog.
        ApiTool.getApiData(a, Response.success(ResponseBody.create(json,
                "{\"status_code\":\"403\",\"message\":\"no\",\"data\":null}")), r, retry);
        assertEquals("no", r.error);
        assertEquals("403", r.apiData.code);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        r = new Result<>();
        // An HTTP 500 takes its message from the error body and its code from the HTTP status, and
        // also shows the busy dialog, whose OK runs the retry listener once.
        ApiTool.getApiData(a, Response.error(500, ResponseBody.create(json, "{\"message\":\"boom\"}")), r, retry);
        assertEquals("boom", r.error);
        assertEquals("500", r.apiData.code);
        dialog("伺服器忙碌中").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> retries[0] == 1);
        assertEquals(1, retries[0]);

        r = new Result<>();
        ShadowAlertDialog.reset();
        // A body that is not JSON fails to parse; the parser's exception text becomes the error
        // and the busy dialog appears.
        ApiTool.getApiData(a, Response.success(ResponseBody.create(json, "<html>")), r, retry);
        assertTrue(r.error, r.error.startsWith("org.json.JSONException"));
        dialog("伺服器忙碌中");

        r = new Result<>();
        ApiTool.getApiData(a, null, r, retry);
        assertEquals("沒有資料", r.error);
    }
}
