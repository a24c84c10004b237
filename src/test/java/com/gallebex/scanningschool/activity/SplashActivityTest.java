package com.gallebex.scanningschool.activity;

import android.app.Activity;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHarness {

    @Test
    public void firstLaunchShowsTheGuideWhichLeadsToLogin() {
        launch();
        Activity guide = follow();
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(com.gallebex.scanningschool.R.id.guide_start).performClick();
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void laterLaunchWithNoServerOpensHomeAsGuest() {
        server.stop();
        laterLaunch();
        assertTrue(follow() instanceof MainActivity);
        assertEquals("false", MainActivity.sign);
    }
}
