/*
 * Base for the app's Robolectric tests: before each test it starts a WatchServer on a port the
 * system picks. It passes that server's base URL and a fresh temporary directory through the
 * system properties watch.server and oss.dir, and marks external storage mounted. After each test
 * it stops the server. The static helpers drive screens from the test thread: waitFor idles the
 * main looper and polls a condition, next builds the activity the app last asked to start, and the
 * others find views by id to type, click or read. A helper that acts must come before the one that
 * waits, because waiting is what lets queued main-thread work run.
 */
package com.torveren.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import watchservice.WatchServer;

/**
 * Runs the app under Robolectric against the watch-service stand-in, started on a free local port, on a phone
 * whose SD card is mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Made anew by startServer for every test; subclasses fill its maps to decide what the app
     * receives.
     */
    protected WatchServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl then carries whichever port was
        // chosen.
        server = new WatchServer(0).start();
        System.setProperty("watch.server", server.baseUrl());
        // A new directory for each test, so objects stored in one test never show up in the next;
        // deleteOnExit removes the directory only if it is empty by exit.
        File oss = Files.createTempDirectory("oss").toFile();
        oss.deleteOnExit();
        System.setProperty("oss.dir", oss.getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds: HTTP answers arrive
     * from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock deadline; the condition is checked before the deadline, so one
        // that holds after the last idle still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper clock on by 20 ms and runs what falls due, so delays posted inside
            // the app expire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Real sleep gives the server and the app's background threads time to answer
                // before the next poll.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views are laid out
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next screen that the app starts and brings it up. */
    protected static Activity next() {
        final Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda; getNextStartedActivity takes
        // it off the queue, so each start is brought up once and a second next waits for a further
        // start.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // The class comes from the intent's component name, and the same intent is handed over
            // so the new screen gets its extras.
            return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the latest toast shows this text. */
    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast hides an earlier match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // Searching from the decor view reaches ids in the title bar as well as the content.
        clickIn(screen.getWindow().getDecorView(), id);
    }

    /** Clicks a view inside a popup, a row or a screen. */
    protected static void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        // Idling lets work posted by the click handler run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        // Reads whichever popup window was created last, so it must follow the click that opens
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
