/*
 * Checks that logging out from the settings screen returns to the login screen, clears the saved
 * phone number, stops the old session's token from being accepted and keeps the next launch from
 * signing in by itself. Each step uses followTo to take the screen the previous click opened.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Context;
import android.content.Intent;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppHarness {

    @Test
    public void logOutEndsTheSessionAndTheNextLaunchDoesNotSignIn() {
        signIn("13800000001", "123456").findViewById(R.id.main_mine).performClick();
        followTo(MineActivity.class).findViewById(R.id.linearLayout4).performClick();
        // On the settings screen the view with id back is the log-out button; the login screen
        // that follows and the cleared phone_number show that it logged out.
        followTo(SetActivity.class).findViewById(R.id.back).performClick();
        followTo(LoginActivity.class);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("phone_number", null));

        // the old session's token no longer answers
        start(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        waitForToast("该手机号正在其他地方登陆");
        followTo(LoginActivity.class);

        // A fresh launch must land on the login screen, because no saved login remains to sign in
        // with.
        launch();
        assertTrue(follow() instanceof LoginActivity);
    }
}
