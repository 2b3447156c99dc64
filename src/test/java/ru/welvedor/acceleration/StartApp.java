/*
 * Drives one launch through Robolectric's activity setup and the Frames helper, then captures the
 * laid-out decor view by drawing it onto a bitmap-backed canvas.
 */
package ru.welvedor.acceleration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.welvedor.acceleration.activity.MainActivity;

/**
 * Not a test: starts the app in its host, Robolectric, on a 1080x1920 screen, lets its frames run
 * for a second and writes what the screen shows to a PNG. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Frames.run(1000);
        View view = activity.getWindow().getDecorView();
        // The decor view was sized by setupActivity from the qualifiers: 360dp and 640dp at xxhdpi
        // (3x) give a 1080 by 1920 pixel bitmap.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn here only because the class runs in native graphics mode.
        view.draw(new Canvas(shown));
        // The path is resolved against the working directory, and the target folder must already
        // exist or the stream constructor throws.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app shows: " + file);
    }
}
