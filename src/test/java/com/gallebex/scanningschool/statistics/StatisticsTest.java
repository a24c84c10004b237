/*
 * Checks that Statistics keeps touch counts, time spent per page and the last page's id in
 * SharedPreferences, and that these values can be read back after a simulated restart. It also
 * checks that page times recorded after the restart are merged with those stored before it.
 * Setting Statistics.instance to null stands for a new process, while launch, follow and waitFor
 * come from AppHarness.
 */
package com.gallebex.scanningschool.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.login.RegActivity;
import com.gallebex.scanningschool.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppHarness {

    @Test
    public void touchesPageTimesAndOpenCountAreReadBackAfterARestart() {
        Context app = RuntimeEnvironment.getApplication();
        Statistics.instance = null;                     // a new process
        launch();
        // Clicking guide_start on the follow screen leads the app to start LoginActivity, which
        // next then picks up.
        follow().findViewById(R.id.guide_start).performClick();
        ActivityController<LoginActivity> login = next(LoginActivity.class);
        // Two clicks on login_1 and one on show must come back below as the counts 2 and 1 under
        // the keys "1_1" and "1_7".
        login.get().findViewById(R.id.login_1).performClick();
        login.get().findViewById(R.id.login_1).performClick();
        login.get().findViewById(R.id.show).performClick();
        // The login screen is paused and stopped before the restart, so its visit is over when the
        // stored values are read back.
        login.pause().stop();

        Statistics.instance = null;                     // the app restarts
        launch();
        HashMap<String, Integer> touchs = new HashMap<>();
        touchs.put("1_1", 2);
        touchs.put("1_7", 1);
        // assertEquals on the whole map means any extra touch key recorded along the way would
        // fail the test.
        assertEquals(touchs, SpUtils.getHashMap(app, "touchs"));
        assertTrue(SpUtils.getHashMap(app, "page_remain_times").containsKey("1"));
        // terminate_pageid holds 1, the same id that keys the login page's entry in
        // page_remain_times.
        assertEquals(1, SpUtils.getInt(app, "terminate_pageid"));
        assertEquals(1, SpUtils.getInt(app, "open_seq"));

        // a page time after the restart is added to those kept before it
        next(LoginActivity.class).get().findViewById(R.id.login_toReg).performClick();
        // Pausing and stopping RegActivity ends a second page visit, whose id 2 must then appear
        // both in page_remain_times and as the new terminate_pageid.
        next(RegActivity.class).pause().stop();
        HashMap<String, Integer> times = SpUtils.getHashMap(app, "page_remain_times");
        // Key "1" from before the restart is still present next to "2", so the new time was merged
        // into the stored map rather than replacing it.
        assertTrue(times.containsKey("1") && times.containsKey("2"));
        assertEquals(2, SpUtils.getInt(app, "terminate_pageid"));
    }

    /** The next screen the app starts, created and shown, with its life cycle in the test's hands. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // A one-element array lets the lambda store the intent, because a lambda may only capture
        // effectively final locals.
        final Intent[] intent = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so each screen the
        // app starts is picked up only once.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        // The activity is built from the exact intent the app sent, so any extras it carries reach
        // the new screen; setup then takes it through create, start and resume and makes it
        // visible.
        return Robolectric.buildActivity(type, intent[0]).setup();
    }
}
