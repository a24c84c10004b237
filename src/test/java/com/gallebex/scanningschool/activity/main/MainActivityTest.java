/*
 * Checks under Robolectric that a guest's home screen holds no access token and that its scan and
 * mine buttons start ScanActivity and MineActivity. started() takes the next recorded start from
 * the application's shadow, so each click is checked before the next one is made.
 */
package com.gallebex.scanningschool.activity.main;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.mine.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    @Test
    public void homeOpensTheScannerAndMine() {
        MainActivity home = asGuest();
        assertNull(MainActivity.access_token);
        home.findViewById(R.id.main_scan).performClick();
        assertEquals(ScanActivity.class.getName(), started());
        home.findViewById(R.id.main_mine).performClick();
        assertEquals(MineActivity.class.getName(), started());
    }

    private static String started() {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, which makes this line throw a NullPointerException rather than fail an
        // assertion.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
