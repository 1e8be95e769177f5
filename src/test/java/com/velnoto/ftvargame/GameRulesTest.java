/*
 * Checks the game's rules under Robolectric, driving time with the main looper's fake clock. It
 * covers the per-stage FallSetUp and ResultSetUp tables, the canvas's private band lookup, and
 * catching, scoring, pausing and time-up on a real laid-out CatchGoldGame_Gyro. It also covers the
 * image progress bar's width steps and Home's distance check. canvas(score) builds a screen with
 * one coin kind and a 200x100 net and records every listener callback in events. Tests then move
 * the single falling item by reflection with place and itemX, and advance time with idle.
 * canvas(score) must run before anything that reads canvas, net or events, since it is what sets
 * them.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnoto.ftvargame.tool.ProgressBar_Image;
import com.velnoto.ftvargame.tool.ar_tool.CatchGoldGame_Gyro;
import com.velnoto.ftvargame.tool.ar_tool.FallSetUp;
import com.velnoto.ftvargame.tool.ar_tool.ResultSetUp;
import com.velnoto.ftvargame.view.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameRulesTest extends AppTest {
    /**
     * Four stages with three sub-stages each; the third character is the sub-stage digit that
     * picks the expected range and speed factors.
     */
    private static final String[] STAGES = {"1-1", "1-2", "1-3", "2-1", "2-2", "2-3", "3-1", "3-2", "3-3", "4-1", "4-2", "4-3"};

    /**
     * Filled only by the listener that canvas(score) installs, in callback order, so tests can
     * compare positions with indexOf.
     */
    private final List<String> events = new ArrayList<>(); // "timer 3", "score 5", "game 1" as the canvas reports them
    private CatchGoldGame_Gyro canvas;
    private ImageView net;

    /**
     * Advances the main looper's clock by millis and runs every task posted within that span, so
     * countdowns and fall updates proceed without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A laid-out canvas, 200x100 px net at its bottom left, items of one kind worth the given score. */
    private CatchGoldGame_Gyro canvas(int score) {
        // setup() takes the activity to resumed, so the content set below gets measured and laid
        // out once the looper idles.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout root = new ConstraintLayout(screen);
        canvas = new CatchGoldGame_Gyro(screen);
        root.addView(canvas, new ConstraintLayout.LayoutParams(-1, -1));
        net = new ImageView(screen);
        ConstraintLayout.LayoutParams at = new ConstraintLayout.LayoutParams(200, 100);
        // Anchors the net to the parent's bottom and start, so it spans x 0 to 200 along the
        // canvas bottom; place(10) lands inside it and place(250) lands to its right.
        at.bottomToBottom = at.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        root.addView(net, at);
        screen.setContentView(root);
        // One kind of item only: the coin bitmap, the given score, and a single probability band
        // of 10, so every pick yields kind 0.
        canvas.setFallBitmap(new int[]{R.mipmap.game_kh_coin}, new int[]{score}, new int[]{10});
        canvas.setCatchRange(net, 1);
        canvas.setOnArGameListener(new CatchGoldGame_Gyro.OnArGameListener() {
            public void onGame(CatchGoldGame_Gyro v, int type, int s) { events.add("game " + type); }
            public void onTimer(CatchGoldGame_Gyro v, int second) { events.add("timer " + second); }
            public void onScore(CatchGoldGame_Gyro v, int s) { events.add("score " + s); }
        });
        // Lets the layout pass run; the check below makes sure the canvas has a height and the net
        // its 200 px width before any test relies on that geometry.
        idle(100);
        assertTrue(canvas.getHeight() > 0 && net.getWidth() == 200);
        return canvas;
    }

    /** Puts the falling item at x (bottom edge 50 px above the canvas bottom), optionally rescoring it. */
    private void place(int x, Integer score) throws Exception {
        // Reads the private item array by reflection; only element 0 is moved, which is the one
        // item the tests steer.
        Field all = CatchGoldGame_Gyro.class.getDeclaredField("fallObjects");
        all.setAccessible(true);
        Object item = ((Object[]) all.get(canvas))[0];
        set(item, "fallBitmapX", x);
        set(item, "fallBitmapY", canvas.getHeight() - 50 - canvas.getHeight() / 6);
        // A null score leaves the value that setFallBitmap gave the item.
        if (score != null) set(item, "fallScore", score);
    }

    private int itemX() throws Exception {
        Field all = CatchGoldGame_Gyro.class.getDeclaredField("fallObjects");
        all.setAccessible(true);
        Object item = ((Object[]) all.get(canvas))[0];
        Field x = item.getClass().getDeclaredField("fallBitmapX");
        x.setAccessible(true);
        return x.getInt(item);
    }

    /**
     * getDeclaredField looks only at the item's own class, so this reaches private fields declared
     * there and not inherited ones.
     */
    private static void set(Object item, String name, int value) throws Exception {
        Field field = item.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(item, value);
    }

    @Test
    public void stageTablesAreParallelRisingAndScaledBySubStage() {
        // Expected range and speed factors for sub-stages 1, 2 and 3, in that order.
        float[] range = {1f, 0.9f, 0.8f}, speed = {1f, 1.2f, 1.8f};
        for (String stage : STAGES) {
            FallSetUp table = new FallSetUp(stage);
            int[] probability = table.getFallProbability();
            assertEquals(stage, table.getFallBitmapId().length, table.getFallScore().length);
            assertEquals(stage, table.getFallBitmapId().length, probability.length);
            // The bands must rise strictly, because probabilityIndex reads them as cumulative
            // upper bounds.
            for (int i = 1; i < probability.length; i++) assertTrue(stage, probability[i] > probability[i - 1]);
            // Maps the digit to an index, e.g. "2-3": '3' − '1' = 2, so the expected values are
            // range 0.8 and speed 1.8.
            int sub = stage.charAt(2) - '1';
            assertEquals(stage, range[sub], table.getRangeSizeMagnification(), 1e-6);
            assertEquals(stage, speed[sub], table.getSpeedMagnification(), 1e-6);
        }
    }

    @Test
    public void eachStageHasItsOwnThreePhotosAndAnUnknownStageNone() {
        // Shared across all stages; add returns false for a photo already seen, which fails the
        // assertion.
        Set<Integer> photos = new HashSet<>();
        for (String stage : STAGES) {
            int[] own = new ResultSetUp(stage).getPhoto();
            assertEquals(stage, 3, own.length);
            for (int photo : own) assertTrue(stage + " shares a photo", photos.add(photo));
        }
        assertEquals(R.mipmap.photo_red_three_3, new ResultSetUp("4-3").getPhoto()[2]);
        // A stage code that is not in the tables gives null instead of an array.
        assertNull(new ResultSetUp("5-1").getPhoto());
    }

    @Test
    public void probabilityPickFindsTheBandANumberFallsIn() throws Exception {
        Method pick = CatchGoldGame_Gyro.class.getDeclaredMethod("probabilityIndex", int[].class, int.class);
        pick.setAccessible(true);
        // The canvas is never attached or laid out, because the band lookup needs no view state.
        CatchGoldGame_Gyro canvas = new CatchGoldGame_Gyro(Robolectric.buildActivity(Activity.class).get());
        int[] bands = {10, 15, 30};
        // Pairs of number and expected index for bands 10, 15 and 30, whose upper bounds are
        // inclusive: 1–10 give 0, 11–15 give 1 and 16–30 give 2, while 0 and 31 fall outside every
        // band and give 0.
        int[][] numberToKind = {{1, 0}, {10, 0}, {11, 1}, {15, 1}, {16, 2}, {30, 2}, {0, 0}, {31, 0}};
        for (int[] pair : numberToKind) {
            assertEquals("number " + pair[0], pair[1], (int) (Integer) pick.invoke(canvas, bands, pair[0]));
        }
    }

    @Test
    public void catchesOnlyInsideTheNetAndScoreNeverGoesBelowZero() throws Exception {
        // A 60-second round, far longer than this test runs, so time-up never interferes.
        canvas(5).startFall(1, 60);
        place(250, null); // right of the net
        // 70 ms lets the canvas's posted updates run the catch check on the placed item at least
        // once.
        idle(70);
        assertEquals(0, canvas.getScore());
        place(10, null);
        idle(70);
        assertEquals(5, canvas.getScore());
        // Catching a −7 item at score 5 would give −2; the assertions show the score is held at 0
        // and reported as "score 0".
        place(10, -7);
        idle(70);
        assertEquals(0, canvas.getScore());
        assertEquals("score 0", events.get(events.size() - 1));
    }

    @Test
    public void pauseHoldsTheCountdownAndTimeUpEndsTheRound() {
        canvas(5).startFall(1, 3);
        // Moves the catch range far off the strip, so no randomly falling item scores while the
        // clock runs.
        canvas.rangeMobile(-100000); // nothing is caught
        canvas.gamePause();
        // 5 s paused is longer than the whole 3 s round; the missing "timer 2" shows the countdown
        // did not move.
        idle(5000);
        assertFalse(events.contains("timer 2"));
        canvas.gameContinue();
        idle(5000);
        int up = events.indexOf("timer 0");
        // up > 0 means the countdown's last tick was not the first event, and time-up must be
        // reported after it.
        assertTrue(events.toString(), up > 0 && events.indexOf("game " + CatchGoldGame_Gyro.TYPE_GAME_TIME_UP) > up);
        assertTrue(events.contains("game " + CatchGoldGame_Gyro.TYPE_GAME_OVER));
        assertFalse(canvas.isStartFall());
    }

    @Test
    public void aRoundStartedRightAfterTimeUpKeepsFallingAndCatching() throws Exception {
        // A one-second round; 2100 ms is enough to pass time-up.
        canvas(5).startFall(1, 1);
        canvas.rangeMobile(-100000);
        idle(2100);
        assertTrue(events.contains("game " + CatchGoldGame_Gyro.TYPE_GAME_TIME_UP));
        canvas.startFall(1, 60);
        idle(1500); // past the last round's one-second ending
        // Puts the range back; scoring 5 from the placed item shows that the new round still runs
        // its catch check.
        canvas.rangeMobile(0);
        place(10, null);
        idle(70);
        assertEquals(5, canvas.getScore());
    }

    @Test
    public void turningLeftWrapsItemsAroundTheStrip() throws Exception {
        canvas(5).startFall(1, 60);
        // Pausing keeps fall updates from moving the item between place and the read below.
        canvas.gamePause();
        place(0, null);
        // A left turn from x 0 wraps the item to the far end: the expected value is 10 px short of
        // a strip four canvas widths wide, e.g. 1910 for a 480 px canvas.
        canvas.setCoordinates(-1, 0);
        assertEquals(canvas.getWidth() * 4 - 10, itemX());
    }

    @Test
    public void stoppingWithAScoreEndsTheRoundAndTheClock() throws Exception {
        canvas(5).startFall(1, 3);
        place(10, null);
        idle(70);
        canvas.stopFall(); // what Game does once the target is reached
        // Idles well past the 3 s round, to show that stopping also stopped the countdown.
        idle(5000);
        assertTrue(events.contains("game " + CatchGoldGame_Gyro.TYPE_GAME_END));
        assertFalse(events.contains("game " + CatchGoldGame_Gyro.TYPE_GAME_TIME_UP));
        assertFalse(events.contains("timer 0"));
        assertFalse(canvas.isStartFall());
    }

    @Test
    public void specifiedSpeedsMustMatchTheItemKinds() {
        // Two specified speeds against one item kind; startFall must throw
        // IllegalArgumentException and leave the round unstarted.
        canvas(5).setSpeedType(CatchGoldGame_Gyro.TYPE_SPEED_SPECIFIED, 5, 8);
        try {
            canvas.startFall(1, 3);
            fail("two speeds for one kind of item");
        } catch (IllegalArgumentException expected) {
            assertFalse(canvas.isStartFall());
        }
    }

    @Test
    public void progressBarClampsAtZeroAndFillsAtMax() {
        // The controller is kept so the lifecycle can be advanced after the content and progress
        // bar are in place.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity screen = controller.get();
        RelativeLayout bar = new RelativeLayout(screen);
        ImageView body = new ImageView(screen), head = new ImageView(screen);
        body.setId(R.id.ID_PROGRESS_BAR_IMAGE_BODY_IV);
        head.setId(R.id.ID_PROGRESS_BAR_IMAGE_HEAD_IV);
        // The body starts at width 0 and the head sits to its right, so only the body's width
        // changes with the index.
        bar.addView(body, new RelativeLayout.LayoutParams(0, 30));
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(20, 20);
        right.addRule(RelativeLayout.RIGHT_OF, R.id.ID_PROGRESS_BAR_IMAGE_BODY_IV);
        bar.addView(head, right);
        FrameLayout root = new FrameLayout(screen);
        root.addView(bar, new FrameLayout.LayoutParams(300, 40));
        screen.setContentView(root);
        ProgressBar_Image progress = new ProgressBar_Image(bar);
        controller.start().resume().visible();
        idle(300);

        progress.setMax(7); // 300 / 7 = 42 px a step; 20 px head and 10 px margin come off
        // Index 3 gives 3×42 − 30 = 96. At the max of 7, the bar takes the full 300 − 30 = 270
        // rather than 7×42 − 30 = 264. Index 9 is held to that same width, and index 0 gives 0.
        int[][] indexToWidth = {{0, 0}, {3, 96}, {7, 270}, {9, 270}};
        for (int[] pair : indexToWidth) {
            progress.adjustment(pair[0]);
            assertEquals("index " + pair[0], pair[1], body.getLayoutParams().width);
        }
    }

    @Test
    public void distanceCheckTellsInsideFromOutsideTheRange() throws Exception {
        // The arguments are the first point's latitude and longitude, a radius in metres, then the
        // second point.
        Method within = Home.class.getDeclaredMethod("isWithinRange", double.class, double.class, int.class, double.class, double.class);
        within.setAccessible(true);
        Home home = Robolectric.buildActivity(Home.class).get();
        // 0.005° of latitude is about 556 m, which is inside 700 m; 0.007° is about 778 m, which
        // is outside.
        assertEquals(true, within.invoke(home, 22.776265, 120.285153, 700, 22.781265, 120.285153)); // about 550 m
        assertEquals(false, within.invoke(home, 22.776265, 120.285153, 700, 22.783265, 120.285153)); // about 775 m
        assertEquals(false, within.invoke(home, 0.0, 0.0, 0, 0.0, 0.0)); // a stage without a place never hints
    }
}
