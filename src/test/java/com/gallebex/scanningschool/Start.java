package com.gallebex.scanningschool;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn test -Dtest=Start`. Runs the server stand-in, launches the manifest's launcher
 * activity as Android would (a first run, then a later one), follows each screen it opens, and writes
 * the screen where the app comes to rest to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        Activity screen = rest(launch());
        System.out.println("first run rests on " + screen.getClass().getSimpleName());
        screen.finish();
        screen = rest(launch());
        System.out.println("later run rests on " + screen.getClass().getSimpleName());
        File png = new File("target/start.png");
        screenshot(screen, png);
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /** Follows the screens that the app opens until none comes for three seconds. */
    private Activity rest(Activity screen) throws InterruptedException {
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = start(next);
                quiet = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        return screen;
    }
}
