/*
 * Checks the splash screen and the story pages. The splash helper stores an announcement day,
 * opens EnterApp and steps the fake clock so nothing opens at 2.9 s and something has by 3.1 s. It
 * returns the intent that was started. Which screen opens depends on whether first() has been
 * consumed, and a stored day different from today is cleared. FrontPage's page count and where it
 * goes at the end depend on the CLASS extra. shownResource polls the clock to read which mipmap
 * the story image shows.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.velnoto.ftvargame.tool.RecordActivity;
import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.EnterApp;
import com.velnoto.ftvargame.view.FrontPage;
import com.velnoto.ftvargame.view.Home;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Jobs 1 (splash) and 2 (story). */
public class StartupTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String day(long millis) {
        // Only the two-digit day of the month is kept, so a stored day is compared by day of the
        // month alone.
        return new SimpleDateFormat("dd").format(new Date(millis));
    }

    /** Sets the stored announcement day, runs the splash and returns what it opened after 3 s. */
    private Intent splash(String announcementDay) {
        UserData.setAnnouncement(announcementDay);
        UserData.saveAnnouncement(app);
        // The in-memory value is blanked after saving, so any value seen afterwards was loaded by
        // the splash.
        UserData.setAnnouncement("");
        EnterApp enter = start(EnterApp.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // Nothing may open at 2.9 s.
        assertNull("opened before 3 s", nextStarted());
        // By 3.1 s the splash must have finished and started its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(enter.isFinishing());
        return nextStarted();
    }

    @Test
    public void firstRunOpensStoryAfterThreeSecondsAndClearsStaleAnnouncement() {
        // Yesterday's day counts as stale. The first run still has first() unconsumed, so the
        // story opens.
        Intent next = splash(day(System.currentTimeMillis() - 86400000L));
        assertEquals(FrontPage.class.getName(), next.getComponent().getClassName());
        assertEquals("EnterApp", next.getStringExtra("CLASS"));
        UserData.setAnnouncement("x");
        // After setting a dummy value, a fresh load returning empty proves the splash cleared the
        // stored announcement.
        UserData.loadAllData(app);
        assertEquals("", UserData.getAnnouncement());
    }

    @Test
    public void laterRunOpensHomeAndKeepsTodaysAnnouncement() {
        // Consuming the first-run flag makes the splash go to Home.
        UserData.first(app);
        String today = day(System.currentTimeMillis());
        Intent next = splash(today);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(today, UserData.getAnnouncement());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        EnterApp enter = start(EnterApp.class, new Intent());
        // Back cancels the pending move: even four seconds later nothing has opened.
        enter.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(nextStarted());
    }

    @Test
    public void finishedSplashLeavesTheActivityList() throws Exception {
        EnterApp enter = start(EnterApp.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The next screen must actually start before the splash drops out of RecordActivity's
        // private list.
        start(FrontPage.class, nextStarted());
        Field list = RecordActivity.class.getDeclaredField("activityList");
        list.setAccessible(true);
        assertFalse(((List<?>) list.get(RecordActivity.getInstance())).contains(enter));
    }

    private static void tap(FrontPage page, int times) {
        for (int i = 0; i < times; i++) page.findViewById(R.id.ID_FRONT_PAGE_NEXT_IV).performClick();
    }

    @Test
    public void storyFromSplashTapsThroughToHome() {
        FrontPage page = start(FrontPage.class, new Intent().putExtra("CLASS", "EnterApp"));
        // Four taps stay on the story. The fifth finishes it and opens Home.
        tap(page, 4);
        assertFalse(page.isFinishing());
        assertNull(nextStarted());
        tap(page, 1);
        assertTrue(page.isFinishing());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideFromSettingsStartsOnIntroAndClosesAfterTwoTaps() throws Exception {
        // From settings the guide starts on the first intro image and shows the second after one
        // tap.
        FrontPage page = start(FrontPage.class, new Intent().putExtra("CLASS", "SetUp"));
        ImageView story = page.findViewById(R.id.ID_FRONT_PAGE_IV);
        waitFor(() -> shownResource(story) == R.mipmap.story_intro_one);
        tap(page, 1);
        waitFor(() -> shownResource(story) == R.mipmap.story_intro_two);
        assertFalse(page.isFinishing());
        tap(page, 1);
        assertTrue(page.isFinishing());
        // The second tap closes the guide without opening any screen.
        assertNull(nextStarted());
    }

    private static int shownResource(ImageView view) {
        // Each poll moves the clock 50 ms so image loading can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Returns the resource id the shown bitmap was decoded from, or 0 while no BitmapDrawable
        // is showing.
        return view.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }
}
