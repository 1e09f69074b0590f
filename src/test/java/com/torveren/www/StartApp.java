/*
 * Starts the app the way a launcher does: it reads the package's launch intent, starts that
 * activity, then polls for activities the app starts by itself and moves to each one. Polling
 * stops once three seconds pass with no new screen. The last screen's decor view is then sized to
 * 480×800, drawn into a bitmap and written as a PNG, and its class name is printed.
 */
package com.torveren.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches the manifest's launcher screen through the app's own App, follows the
 * screens it opens by itself, prints the one that shows and saves a picture of it to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // The deadline is pushed back by 3000 ms after every new screen. A chain of redirect
        // screens is therefore followed as long as each hop comes within three seconds of the one
        // before.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
            // Each started intent is taken once, so a screen the app starts is only followed a
            // single time.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                screen = start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
                end = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // EXACTLY specs force the root to the bitmap's size, so the drawing fills the 480×800
        // picture with no part cut off or left empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("SHOWING: " + screen.getClass().getName() + " (picture: target/start.png)");
    }
}
