/*
 * Robolectric tests for the album and photo screens. The album is started with a list of passed
 * level ids. Each image slot is judged by which drawable resource it shows and by whether tapping
 * it starts the photo screen. The photo screen is stepped through its images with the next button
 * until it closes.
 */
package com.velnoto.ftvargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velnoto.ftvargame.view.Album;
import com.velnoto.ftvargame.view.Photo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.LEGACY) // images are told apart by the resource they were made from
public class AlbumTest extends AppTest {

    /** The resource an image view shows (set directly or loaded by Picasso). */
    static int shown(ImageView view) {
        // Anything that is not a bitmap drawable, including no image yet, reads as 0, which
        // matches no resource, so a wait keeps polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        int res = shadowOf(view.getDrawable()).getCreatedFromResId();
        // A drawable set directly records its resource, but one Picasso decoded carries it only on
        // its bitmap, so the bitmap is checked when the first id is 0 or less.
        return res > 0 ? res : shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Lets Picasso's batched delivery run (it waits on the clock) until the view shows the resource. */
    static void waitShown(ImageView view, int res) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms so delayed deliveries can fire;
            // waitFor adds its own idle and its 10 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(view) == res;
        });
    }

    @Test
    public void passedStagesOpenTheirPhotosOthersDoNot() {
        // With "1-2" and "3-3" passed, the assertions expect the second green image to be open for
        // "1-2", the right yellow image to be open for "3-3", and the first green image to stay
        // locked.
        Album album = start(Album.class, new Intent().putStringArrayListExtra("PASSED", new ArrayList<>(Arrays.asList("1-2", "3-3"))));
        View green = album.findViewById(R.id.ID_ALBUM_ALBUM_A_LL);
        View yellow = album.findViewById(R.id.ID_ALBUM_ALBUM_C_LL);
        ImageView greenFirst = green.findViewById(R.id.ID_ALBUM_VIEW_LEFT_IV);
        ImageView greenSecond = green.findViewById(R.id.ID_ALBUM_VIEW_IN_IV);
        assertEquals(R.mipmap.album_green_heart, shown(greenSecond));
        assertEquals(R.mipmap.album_green_lock, shown(greenFirst));

        greenFirst.performClick();
        // A locked slot starts nothing, so the queue of started screens is still empty.
        assertNull(nextStarted());
        greenSecond.performClick();
        Intent photo = nextStarted();
        assertEquals(Photo.class.getName(), photo.getComponent().getClassName());
        assertEquals("1-2", photo.getStringExtra("LEVEL"));
        yellow.findViewById(R.id.ID_ALBUM_VIEW_RIGHT_IV).performClick();
        assertEquals("3-3", nextStarted().getStringExtra("LEVEL"));

        album.findViewById(R.id.ID_ALBUM_FINISH_IV).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void photoShowsTheStagesThreePhotosThenCloses() throws Exception {
        Photo photo = start(Photo.class, new Intent().putExtra("LEVEL", "2-2"));
        ImageView view = photo.findViewById(R.id.ID_PHOTO_IV);
        View next = photo.findViewById(R.id.ID_PHOTO_NEXT_IV);
        waitShown(view, R.mipmap.photo_blue_two_1);
        next.performClick();
        waitShown(view, R.mipmap.photo_blue_two_2);
        next.performClick();
        waitShown(view, R.mipmap.photo_blue_two_3);
        assertFalse(photo.isFinishing());
        next.performClick();
        assertTrue(photo.isFinishing());
    }
}
