/*
 * Checks the settings screen and the help page. The sound toggle must store the setting and stop
 * or restart MAIN_BGM and the BUTTON effect through the same shared tools PushAndSoundTest reads.
 * The other settings buttons must open the guide, help and system app-details screens. The help
 * WebView must load its question page and keep links inside itself. KeyWebView records the key
 * code passed to the WebView so the back-key test can check that Problem forwards it.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.FrontPage;
import com.velnoto.ftvargame.view.Problem;
import com.velnoto.ftvargame.view.SetUp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 12 (settings) and 13 (help page). */
public class SettingsTest extends AppTest {

    @Test
    public void soundToggleIsStoredAndMusicAndEffectsFollowItThenCloseFinishes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sound starts on so MAIN_BGM is playing when SetUp opens.
        PushAndSoundTest.sound(true);
        SetUp setUp = start(SetUp.class, new Intent());
        MediaPlayer music = PushAndSoundTest.music("MAIN_BGM");
        ShadowSoundPool button = shadowOf(PushAndSoundTest.effect("BUTTON"));
        assertTrue(music.isPlaying());
        View sound = setUp.findViewById(R.id.ID_SET_UP_SOUND_IV);

        sound.performClick();
        assertFalse(UserData.getSoundOpen(app));
        assertFalse(music.isPlaying());
        // Clearing here lets the next check see only what the turning-on tap plays.
        button.clearPlayed();

        sound.performClick();
        // The button effect is checked before sound comes back on, so the tap that turns sound on
        // makes no sound.
        assertFalse("the tap made while sound was off is silent", button.wasResourcePlayed(R.raw.button));
        assertTrue(UserData.getSoundOpen(app));
        assertTrue(music.isPlaying());

        setUp.findViewById(R.id.ID_SET_UP_FINISH_IV).performClick();
        // With sound on again, the close tap plays the button effect.
        assertTrue(button.wasResourcePlayed(R.raw.button));
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void guideHelpAndSystemButtonsOpenTheirScreens() {
        SetUp setUp = start(SetUp.class, new Intent());
        setUp.findViewById(R.id.ID_SET_UP_DESCRIPTION_IV).performClick();
        Intent guide = nextStarted();
        assertEquals(FrontPage.class.getName(), guide.getComponent().getClassName());
        // The CLASS extra tells FrontPage it came from settings. StartupTest shows that this makes
        // the guide close after two taps.
        assertEquals("SetUp", guide.getStringExtra("CLASS"));

        setUp.findViewById(R.id.ID_SET_UP_PROBLEM_IV).performClick();
        assertEquals(Problem.class.getName(), nextStarted().getComponent().getClassName());

        setUp.findViewById(R.id.ID_SET_UP_SYSTEM_IV).performClick();
        Intent system = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        // The system button opens this app's details page by package URI.
        assertEquals("package:" + setUp.getPackageName(), system.getDataString());
        assertFalse(setUp.isFinishing());
    }

    @Test
    public void helpPageLoadsQuestionPageAndKeepsLinksInside() {
        Problem problem = start(Problem.class, new Intent());
        WebView web = problem.findViewById(R.id.ID_PROBLEM_WV);
        assertEquals("https://game.example/doc/qa", shadowOf(web).getLastLoadedUrl());
        String link = "https://game.example/doc/qa/login";
        // Returning true, with the link then recorded as the last loaded URL, shows the screen
        // loads the link in its own WebView instead of handing it off.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    /** A WebView that also records the keys handed to it. */
    @Implements(WebView.class)
    public static class KeyWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the shadow ran. It is reset to 0 before each use.
         */
        static int lastKey;

        @Implementation
        protected boolean onKeyDown(int keyCode, KeyEvent event) {
            lastKey = keyCode;
            // Reports the key as unhandled, so a true result from Problem comes from Problem
            // itself.
            return false;
        }
    }

    @Test
    @Config(shadows = KeyWebView.class)
    public void backKeyGoesToTheWebViewToo() {
        Problem problem = start(Problem.class, new Intent());
        KeyWebView.lastKey = 0;
        // Problem must take the back key and also pass it to the WebView.
        assertTrue(problem.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(KeyEvent.KEYCODE_BACK, KeyWebView.lastKey);
    }
}
