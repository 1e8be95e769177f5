/*
 * Drives the Game and GameResult screens end to end under Robolectric, through the server calls
 * made with ApiThreads. signIn stores a fresh guest token, and play spends daily plays with
 * api_start. open launches Game for a level and waits for its start panel, and startRound taps
 * start and waits until the canvas is falling. finished waits for a screen to finish and returns
 * the intent it started. Tests report a score by calling the canvas's private listener through
 * reflection rather than catching items. Music is turned off before each test and back on after
 * it.
 */
package com.velnoto.ftvargame;

import static com.velnoto.ftvargame.AlbumTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.tool.ar_tool.CatchGoldGame_Gyro;
import com.velnoto.ftvargame.view.Game;
import com.velnoto.ftvargame.view.GameResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

@GraphicsMode(GraphicsMode.Mode.LEGACY) // images are told apart by the resource they were made from
public class GameTest extends AppTest {

    /**
     * Music off while a test idles the clock: ShadowMediaPlayer's looping 250 ms clip costs more on
     * every loop, so a minute of game time would take many minutes. Turned back on afterwards.
     */
    static void musicOff(boolean off) {
        UserData.setSoundOpen(RuntimeEnvironment.getApplication(), !off);
        MediaTool.setUpMedia(RuntimeEnvironment.getApplication());
    }

    @Before
    public void quiet() {
        musicOff(true);
    }

    @After
    public void musicBack() {
        musicOff(false);
    }

    /** Signs in a fresh guest through api_login and returns a screen to make calls from. */
    static Activity signIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback write the result. null means no answer
        // yet, and an error stores "" so the wait still ends, leaving an empty token.
        String[] token = {null};
        ApiThreads.api_login(host, new String[]{"guest", UUID.randomUUID().toString()}, new ApiTool.ApiCallback<ApiData.ObjectLogin>() {
            public void success(ApiData d, ApiData.ObjectLogin login) { token[0] = login.api_token; }
            public void error(ApiData d, String e) { token[0] = ""; }
        });
        // Blocks until either callback has run.
        waitFor(() -> token[0] != null);
        UserData.setToken(token[0]);
        return host;
    }

    /** Uses up plays with api_start; returns how many calls were refused. */
    static int play(Activity host, int times) throws Exception {
        // answers[0] counts accepted starts and answers[1] refused ones.
        int[] answers = {0, 0};
        for (int i = 0; i < times; i++) {
            ApiThreads.api_start(host, "1-1", false, new ApiTool.ApiCallback<ApiData.ObjectStart>() {
                public void success(ApiData d, ApiData.ObjectStart s) { answers[0]++; }
                public void error(ApiData d, String e) { answers[1]++; }
            });
            // A final copy for the lambda; waiting for each answer before the next call keeps the
            // calls strictly one after another.
            int n = i + 1;
            waitFor(() -> answers[0] + answers[1] == n);
        }
        return answers[1];
    }

    static Game open(String level, boolean lbs) throws Exception {
        // NAME, LEVEL and HAS_LBS are the extras these tests pass to Game, the same ones Home
        // sends.
        Game game = start(Game.class, new Intent().putExtra("NAME", "player").putExtra("LEVEL", level).putExtra("HAS_LBS", lbs));
        waitFor(() -> game.findViewById(R.id.ID_START_GAME_VIEW_IV) != null);
        return game;
    }

    static CatchGoldGame_Gyro startRound(Game game) throws Exception {
        CatchGoldGame_Gyro canvas = game.findViewById(R.id.ID_GAME_GG);
        // Falling does not begin on the click itself, so the helper waits for isStartFall before
        // handing back the canvas.
        game.findViewById(R.id.ID_START_GAME_VIEW_IV).performClick();
        waitFor(canvas::isStartFall);
        return canvas;
    }

    static Intent finished(Activity screen) throws Exception {
        waitFor(screen::isFinishing);
        return nextStarted();
    }

    @Test
    public void roundLostOnTimeAfterPauseThenResultCarriesOn() throws Exception {
        signIn();
        Game game = open("1-1", false);
        String panel = ((TextView) game.findViewById(R.id.ID_START_GAME_VIEW_ST)).getText().toString();
        // The start panel must mention the 60 s round, the 100-point target and the left/right
        // buttons.
        assertTrue(panel, panel.contains("60") && panel.contains("100") && panel.contains("左右按鈕"));
        CatchGoldGame_Gyro canvas = startRound(game);

        View net = game.findViewById(R.id.ID_GAME_AIMS_IV);
        float x = net.getX();
        assertTrue(net.getWidth() > 0);
        // Right moves the net by half its width, and left brings it back to where it started.
        game.findViewById(R.id.ID_GAME_RIGHT_IV).performClick();
        assertEquals(x + net.getWidth() / 2, net.getX(), 1);
        game.findViewById(R.id.ID_GAME_LEFT_IV).performClick();
        assertEquals(x, net.getX(), 1);

        game.findViewById(R.id.ID_GAME_STOP_IV).performClick();
        View carryOn = game.findViewById(R.id.ID_STOP_GAME_VIEW_CONTINUE_IV);
        assertTrue(carryOn.isShown());
        // 90 s is longer than the 60 s round; the screen not finishing shows that the pause holds
        // the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse(game.isFinishing());
        carryOn.performClick();
        assertFalse(carryOn.isShown());
        canvas.rangeMobile(-100000); // nothing random gets caught while the clock runs out
        // 62 s covers the full round plus its ending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));

        Intent result = finished(game);
        assertEquals(GameResult.class.getName(), result.getComponent().getClassName());
        // 4 is the result a round lost on time sends, while the won round below sends 3.
        assertEquals(4, result.getIntExtra("RESULT", 0));
        assertEquals(4, result.getIntExtra("TIMES", -1)); // api_start used one of five plays

        GameResult lost = start(GameResult.class, result);
        // Waits until the status image shows the four-heart failure picture.
        waitShown(lost.findViewById(R.id.ID_GAME_RESULT_STATUS_IV), R.mipmap.fail_four_heart);
        lost.findViewById(R.id.ID_GAME_RESULT_CARRY_ON_IV).performClick();
        // Carry on opens Game again with the same level.
        Intent again = nextStarted();
        assertEquals(Game.class.getName(), again.getComponent().getClassName());
        assertEquals("1-1", again.getStringExtra("LEVEL"));
        assertTrue(lost.isFinishing());
    }

    @Test
    public void endRefusedShowsTheStopViewToLeaveBy() throws Exception {
        signIn();
        Game game = open("1-1", false);
        CatchGoldGame_Gyro canvas = startRound(game);
        // Makes the following end call be refused by the server.
        UserData.setToken("no longer valid");
        Field listener = CatchGoldGame_Gyro.class.getDeclaredField("onArGameListener");
        listener.setAccessible(true);
        ((CatchGoldGame_Gyro.OnArGameListener) listener.get(canvas)).onScore(canvas, 100);
        waitFor(() -> game.findViewById(R.id.ID_STOP_GAME_VIEW_GO_AWAY_IV) != null);
        game.findViewById(R.id.ID_STOP_GAME_VIEW_GO_AWAY_IV).performClick();
        assertTrue(game.isFinishing());
        // Leaving this way starts no other screen.
        assertNull(nextStarted());
    }

    @Test
    public void gyroscopeListensOnlyWhileThePlayScreenIsShown() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Registers a gyroscope with the shadow sensor manager so Game has one to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        signIn();
        ActivityController<Game> screen = Robolectric.buildActivity(Game.class, new Intent(RuntimeEnvironment.getApplication(), Game.class)
                .putExtra("NAME", "player").putExtra("LEVEL", "1-1")).setup();
        // One listener after setup; pausing removes it and resuming adds it again.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        screen.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void noHeartsLeftHidesCarryOnAndFinishCloses() {
        // TIMES 0 means no plays left, so the carry-on button is hidden.
        GameResult lost = start(GameResult.class, new Intent().putExtra("RESULT", 4).putExtra("TIMES", 0).putExtra("LEVEL", "2-1"));
        assertEquals(View.GONE, lost.findViewById(R.id.ID_GAME_RESULT_CARRY_ON_IV).getVisibility());
        lost.findViewById(R.id.ID_GAME_RESULT_FINISH_IV).performClick();
        assertTrue(lost.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void resultScreenPausesItsMusicWhenLeft() throws Exception {
        // This test needs music on; the @After method turns it on again anyway.
        musicOff(false);
        ActivityController<GameResult> result = Robolectric.buildActivity(GameResult.class, new Intent(RuntimeEnvironment.getApplication(), GameResult.class)
                .putExtra("RESULT", 4).putExtra("TIMES", 2).putExtra("LEVEL", "2-1")).setup();
        // Gets the player that PushAndSoundTest keys as MAIN_BGM.
        MediaPlayer music = PushAndSoundTest.music("MAIN_BGM");
        assertTrue(music.isPlaying());
        result.pause();
        assertFalse(music.isPlaying());
    }

    @Test
    public void targetReachedWinsThenResultShowsPhotosAndPoints() throws Exception {
        signIn();
        // HAS_LBS true marks play on the spot, which the result scales by 1.5.
        Game game = open("1-1", true);
        CatchGoldGame_Gyro canvas = startRound(game);
        Field listener = CatchGoldGame_Gyro.class.getDeclaredField("onArGameListener");
        listener.setAccessible(true);
        ((CatchGoldGame_Gyro.OnArGameListener) listener.get(canvas)).onScore(canvas, 100);
        // Reaching the target stops the canvas at once, before the result screen opens.
        assertFalse(canvas.isStartFall());

        Intent result = finished(game);
        assertEquals(3, result.getIntExtra("RESULT", 0));
        assertEquals(150, result.getIntExtra("SCORE", 0)); // 100 points, 1.5 for playing on the spot

        GameResult won = start(GameResult.class, result);
        ImageView photo = won.findViewById(R.id.ID_GAME_RESULT_PHOTO_IV);
        View next = won.findViewById(R.id.ID_GAME_RESULT_NEXT_IV);
        View panel = won.findViewById(R.id.ID_GAME_RESULT_RESULT_CL);
        // The three green photos are shown one at a time; the points panel stays hidden until next
        // has been tapped after the third.
        for (int res : new int[]{R.mipmap.photo_green_1, R.mipmap.photo_green_2, R.mipmap.photo_green_3}) {
            waitShown(photo, res);
            assertFalse(panel.isShown());
            next.performClick();
        }
        assertTrue(panel.isShown());
        assertEquals("+150", ((TextView) won.findViewById(R.id.ID_GAME_RESULT_ADD_POINTS_ST)).getText().toString());
        // The line says the stage was passed on site and bonus points were earned.
        assertEquals("於當地闖關成功，獲得加成點數", ((TextView) won.findViewById(R.id.ID_GAME_RESULT_DOUBLE_TV)).getText().toString());
        waitShown(won.findViewById(R.id.ID_GAME_RESULT_LBS_IV), R.mipmap.main_location_hint);
        won.findViewById(R.id.ID_GAME_RESULT_FINISH_IV).performClick();
        assertTrue(won.isFinishing());
    }

    @Test
    public void leavingFromPauseClosesWithoutResult() throws Exception {
        signIn();
        Game game = open("2-1", false);
        startRound(game);
        game.findViewById(R.id.ID_GAME_STOP_IV).performClick();
        game.findViewById(R.id.ID_STOP_GAME_VIEW_GO_AWAY_IV).performClick();
        assertTrue(game.isFinishing());
        // A minute of idling shows that no delayed result screen starts after leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(nextStarted());
    }

    /** Issue 7: the stage's speed factor reaches the canvas, so sub-stage 3 falls faster than 1. */
    @Test
    public void subStageThreeFallsFasterThanSubStageOne() throws Exception {
        signIn();
        // Reads the private speed factor that Game gives the canvas for its stage.
        Field speed = CatchGoldGame_Gyro.class.getDeclaredField("speedMagnification");
        speed.setAccessible(true);
        // Each open launches a separate Game, so the two values come from different canvases.
        float first = speed.getFloat(open("1-1", false).findViewById(R.id.ID_GAME_GG));
        float third = speed.getFloat(open("1-3", false).findViewById(R.id.ID_GAME_GG));
        assertEquals(1.8f, third, 0.001f);
        assertTrue(third > first);
    }

    @Test
    public void startWithNoPlaysLeftIsRefusedAndNoRoundRuns() throws Exception {
        Activity host = signIn();
        // All five daily plays are accepted and a sixth is refused.
        assertEquals(0, play(host, 5));
        assertEquals(1, play(host, 1));
        Game game = open("1-1", false);
        ViewGroup content = game.findViewById(android.R.id.content);
        game.findViewById(R.id.ID_START_GAME_VIEW_IV).performClick();
        waitFor(() -> content.getChildCount() == 1); // the loading overlay goes once the answer is in
        // Two more seconds show that no round starts late after the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((CatchGoldGame_Gyro) game.findViewById(R.id.ID_GAME_GG)).isStartFall());
    }
}
