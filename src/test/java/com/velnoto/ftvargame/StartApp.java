/*
 * Walks the app screen by screen from its launch intent, photographing each screen and following
 * whatever it starts next.
 */
package com.velnoto.ftvargame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): opens the launcher activity from its launcher intent, lets the splash
 * run, prints each screen reached and writes a picture of each to target/screens/. Not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The walk ends when nextStarted returns null, that is, when a screen starts nothing.
        while (intent != null) {
            // The activity class is read from the intent's component, and the same intent is
            // passed in as its launch intent.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // One second on the fake clock lets layout and first frames settle before the picture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            picture(screen);
            // Three more seconds let timed moves such as the splash's three-second hand-off fire,
            // so nextStarted can see them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = nextStarted();
        }
    }

    private static void picture(Activity screen) throws Exception {
        View view = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pictures are named by simple class name, so a screen reached twice overwrites its
        // earlier picture.
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + file);
    }
}
