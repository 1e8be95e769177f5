/*
 * Checks that a push message becomes a notification which opens the splash screen. It also checks
 * that effects and background music follow the stored sound setting. The music and effect helpers
 * read the private player or pool behind a key through reflection. sound() stores the setting and
 * then re-runs both tools' setup. The tests rely on getMediaTool and getSoundTool handing back the
 * same object for a key on every call, because a player captured once is checked after later
 * lookups.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velnoto.ftvargame.service.FirebaseService;
import com.velnoto.ftvargame.tool.MediaTool;
import com.velnoto.ftvargame.tool.SoundTool;
import com.velnoto.ftvargame.tool.UserData;
import com.velnoto.ftvargame.view.EnterApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

/** Jobs 14 (push message) and 15 (sounds and music). */
public class PushAndSoundTest extends AppTest {

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() {
        Intent message = new Intent().putExtra("title", "New stage").putExtra("sub_title", "Kaohsiung awaits");
        // The message travels as the start intent. Flags 0 and start id 1 stand for a single plain
        // delivery.
        Robolectric.buildService(FirebaseService.class, message).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification must be posted for one message.
        assertEquals(1, manager.size());
        Notification shown = manager.getAllNotifications().get(0);
        assertEquals("New stage", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Kaohsiung awaits", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must launch an activity, namely EnterApp, not a service or
        // broadcast.
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        assertEquals(EnterApp.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The player behind a music key (MediaTool keeps it private). */
    static MediaPlayer music(String key) throws Exception {
        return field(MediaTool.getMediaTool(RuntimeEnvironment.getApplication(), key), "mediaPlayer");
    }

    /** The pool behind an effect key (SoundTool keeps it private). */
    static SoundPool effect(String key) throws Exception {
        return field(SoundTool.getSoundTool(RuntimeEnvironment.getApplication(), key), "soundPool");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so the field must be declared
        // there and not inherited. A wrong type shows up as a ClassCastException at the caller,
        // not here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Sets the stored sound setting and has the tools pick it up, as the settings screen does. */
    static void sound(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        UserData.setSoundOpen(app, on);
        SoundTool.setUpSound(app);
        MediaTool.setUpMedia(app);
    }

    @Test
    public void effectsAndLoopingMusicPlayOnlyWhileSoundIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Captured once and checked after later lookups, which holds only if the tool returns the
        // same player for the key.
        MediaPlayer player = music("GAME_BGM");
        // Shared tools may still be playing from an earlier test, so playback is paused first to
        // make the off-state checks meaningful.
        if (player.isPlaying()) player.pause();
        // Clearing the pool's play record lets the checks below see only this test's plays.
        shadowOf(effect("FAIL")).clearPlayed();
        sound(false);
        SoundTool.getSoundTool(app, "FAIL").play();
        MediaTool.getMediaTool(app, "GAME_BGM").play();
        assertFalse(shadowOf(effect("FAIL")).wasResourcePlayed(R.raw.fail));
        assertFalse(player.isPlaying());
        sound(true);
        SoundTool.getSoundTool(app, "FAIL").play();
        MediaTool.getMediaTool(app, "GAME_BGM").play();
        assertTrue(shadowOf(effect("FAIL")).wasResourcePlayed(R.raw.fail));
        assertTrue(player.isPlaying());
        // Background music must loop, not stop after one pass.
        assertTrue(player.isLooping());
        sound(false); // turned off while the music plays: leaving the screen still pauses it
        MediaTool.getMediaTool(app, "GAME_BGM").pause();
        assertFalse(player.isPlaying());
    }
}
