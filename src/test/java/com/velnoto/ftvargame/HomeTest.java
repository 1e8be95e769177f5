/*
 * Tests the Home screen's routing and its level board against the server. playLevel records a
 * level's start and end, then Home is opened and checked for score, hearts, stage images and a
 * location hint fed through the shadow location manager. The intents sent by its buttons are
 * checked as well. Before each test, music is turned off, the announcement is marked seen, the
 * stored push token is set to the current one, and camera and location permissions are granted;
 * single tests change these where they need otherwise.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velnoto.ftvargame.api.ApiData;
import com.velnoto.ftvargame.api.ApiThreads;
import com.velnoto.ftvargame.api.ApiTool;
import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.Album;
import com.velnoto.ftvargame.view.Announcement;
import com.velnoto.ftvargame.view.Concert;
import com.velnoto.ftvargame.view.Game;
import com.velnoto.ftvargame.view.Home;
import com.velnoto.ftvargame.view.Login;
import com.velnoto.ftvargame.view.Ranking;
import com.velnoto.ftvargame.view.SetUp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.LEGACY) // images are told apart by the resource they were made from
public class HomeTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void quiet() {
        GameTest.musicOff(true);
        UserData.setAnnouncement("seen"); // today's announcement is not opened first
        UserData.setFirebaseToken(FirebaseInstanceId.getInstance().getToken()); // no push call unless a test wants one
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void musicBack() {
        GameTest.musicOff(false);
    }

    /** Plays a level to the end through the server calls Game makes. */
    private static void playLevel(Activity host, String level, boolean passed) throws Exception {
        // Set only when api_end succeeds; a refused start or end leaves it false.
        boolean[] done = {false};
        ApiThreads.api_start(host, level, false, new ApiTool.ApiCallback<ApiData.ObjectStart>() {
            public void success(ApiData d, ApiData.ObjectStart s) {
                // The end is sent only from the start's success callback, so it never goes out
                // before the start is accepted.
                ApiThreads.api_end(host, level, passed, false, new ApiTool.ApiCallback<ApiData.ObjectEnd>() {
                    public void success(ApiData d, ApiData.ObjectEnd e) { done[0] = true; }
                    public void error(ApiData d, String e) { }
                });
            }
            public void error(ApiData d, String e) { }
        });
        waitFor(() -> done[0]);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the image view shows; a star with no hint reads 0.
     */
    private static int image(View board, int id) {
        return AlbumTest.shown(board.findViewById(id));
    }

    @Test
    public void withoutTokenOpensLogin() throws Exception {
        // An empty token sends Home straight to Login.
        UserData.setToken("");
        Home home = start(Home.class, new Intent());
        assertTrue(home.isFinishing());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        ViewGroup content = home.findViewById(android.R.id.content);
        waitFor(() -> content.getChildCount() == 1); // its refused api_value has come back
    }

    @Test
    public void showsProgressAndHintsAndStartsTheTappedLevel() throws Exception {
        playLevel(GameTest.signIn(), "1-2", true);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // GPS must be enabled for the simulated location below to reach Home.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Home home = start(Home.class, new Intent());
        waitFor(() -> text(home, R.id.ID_HOME_FRACTION_ST).equals("150"));
        // One play of the day is used, leaving 4 hearts.
        assertEquals("4", text(home, R.id.ID_HOME_HEART_ST));
        View green = home.findViewById(R.id.ID_HOME_LEVEL_A_CL);
        assertEquals(R.mipmap.green_stage_heart, image(green, R.id.ID_LEVEL_VIEW_IN_IV));
        assertEquals(R.mipmap.green_stage_lock, image(green, R.id.ID_LEVEL_VIEW_LEFT_IV));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.776300); // beside 岡山典寶溪滯洪池 (1-2)
        here.setLongitude(120.285100);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Only the 1-2 slot near the simulated position gets the location hint; the right star
        // stays empty.
        waitFor(() -> image(green, R.id.ID_LEVEL_VIEW_IN_STAR_IV) == R.mipmap.main_location_hint);
        assertEquals(0, image(green, R.id.ID_LEVEL_VIEW_RIGHT_STAR_IV));

        // Tapping the level shows the hint panel with the place name, and tapping the panel starts
        // Game with level, name and HAS_LBS set.
        green.findViewById(R.id.ID_LEVEL_VIEW_IN_IV).performClick();
        View hint = home.findViewById(R.id.ID_HOME_LOCATION_LL);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("岡山典寶溪滯洪池", text(home, R.id.ID_HOME_LOCATION_TV));
        hint.performClick();
        Intent game = nextStarted();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals("1-2", game.getStringExtra("LEVEL"));
        assertEquals("岡山典寶溪滯洪池", game.getStringExtra("NAME"));
        assertTrue(game.getBooleanExtra("HAS_LBS", false));
    }

    @Test
    public void asksForLocationWhenOnlyTheCameraIsGranted() throws Exception {
        GameTest.signIn();
        // Location is denied while the camera stays granted, so Home must ask for location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Home home = start(Home.class, new Intent());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void saysPlaysAreUsedUpWhenNoneLeft() throws Exception {
        Activity host = GameTest.signIn();
        // Four plays here plus one in playLevel use up all five.
        GameTest.play(host, 4);
        playLevel(host, "1-1", true);
        Home home = start(Home.class, new Intent());
        waitFor(() -> text(home, R.id.ID_HOME_FRACTION_ST).equals("100"));
        home.findViewById(R.id.ID_HOME_LEVEL_D_CL).findViewById(R.id.ID_LEVEL_VIEW_LEFT_IV).performClick();
        // The hint says today's limit has been reached, and tapping it opens nothing.
        assertEquals("今天次數已達上限", text(home, R.id.ID_HOME_LOCATION_TV));
        home.findViewById(R.id.ID_HOME_LOCATION_LL).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void menuOpensScreensAndPushTokenIsRegistered() throws Exception {
        GameTest.signIn();
        // An empty stored token makes Home register one; the wait ends once the stored token
        // equals the current one.
        UserData.setFirebaseToken("");
        Home home = start(Home.class, new Intent());
        waitFor(() -> text(home, R.id.ID_HOME_HEART_ST).equals("5")
                && UserData.getFirebaseToken().equals(FirebaseInstanceId.getInstance().getToken()));
        // Buttons and screens are paired by index.
        int[] buttons = {R.id.ID_HOME_CONCERT_IV, R.id.ID_HOME_ANC_IV, R.id.ID_HOME_OPTION_IV, R.id.ID_HOME_ALBUM_IV, R.id.ID_HOME_REDEEM_IV};
        Class<?>[] screens = {Concert.class, Announcement.class, SetUp.class, Album.class, Ranking.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // A fresh guest has passed no stage and has a total score of "0".
            if (screens[i] == Album.class) assertTrue(next.getStringArrayListExtra("PASSED").isEmpty());
            if (screens[i] == Ranking.class) assertEquals("0", next.getStringExtra("TOTALSCORE"));
        }
    }
}
