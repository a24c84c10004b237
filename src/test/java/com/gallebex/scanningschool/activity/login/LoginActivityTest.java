/*
 * Exercises the login screen with the shared harness and fake server. It checks that a good login
 * sets the static MainActivity fields and saves the login, and that each refused login gets its
 * own toast. A wrong password offers a reset dialog that leads to MissRegActivity. The eye button
 * toggles the password's input type, the guest button opens home unsigned, and a login without
 * network says so. logIn fills both fields and taps the login button, and saved reads back the
 * stored login, which other tests in the package also use.
 */
package com.gallebex.scanningschool.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppHarness {

    @Test
    public void logInOpensHomeSignedInAndSavesTheLogin() {
        signIn("13800000001", "123456");
        assertEquals("true", MainActivity.sign);
        assertEquals("13800000001", MainActivity.phone_number);
        assertEquals("13800000001", saved("phone_number"));
    }

    @Test
    public void eachRefusedLoginGetsItsMessageAndAWrongPasswordOffersTheReset() {
        laterLaunch();
        LoginActivity login = followTo(LoginActivity.class);
        // The empty and the too-short password are refused before any request, so the latest toast
        // is read straight away; the two server-side refusals below need waitForToast.
        logIn(login, "13800000001", "");
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", "12345");
        assertEquals("密码应在6到20为之间", ShadowToast.getTextOfLatestToast());
        logIn(login, "13899999999", "123456");
        waitForToast("该手机号未注册");
        logIn(login, "13800000001", "654321");
        waitForToast("密码错误");
        // A wrong password also shows the reset dialog; its commit button opens MissRegActivity,
        // and no number has been saved.
        Dialog reset = ShadowDialog.getLatestDialog();
        assertTrue(reset.isShowing());
        reset.findViewById(R.id.bt_commit).performClick();
        assertTrue(follow() instanceof MissRegActivity);
        assertNull(saved("phone_number"));
    }

    @Test
    public void theEyeShowsAndHidesThePasswordAndGuestOpensHomeUnsigned() {
        laterLaunch();
        LoginActivity login = followTo(LoginActivity.class);
        EditText pass = login.findViewById(R.id.et_pass);
        login.findViewById(R.id.show).performClick();
        // In Android's InputType, 0x90 is the visible-password variation and 0x81 is the text
        // class with the password variation, so the second tap hides the text again.
        assertEquals(0x90, pass.getInputType());
        login.findViewById(R.id.show).performClick();
        assertEquals(0x81, pass.getInputType());
        login.findViewById(R.id.login_tourist).performClick();
        assertTrue(follow() instanceof MainActivity);
        assertEquals("false", MainActivity.sign);
    }

    @Test
    public void aLoginThatCannotReachTheServerSaysSo() throws Exception {
        laterLaunch();
        LoginActivity login = followTo(LoginActivity.class);
        // The network is cut only after the login screen is open, so the launch itself still had
        // its replies.
        noNetwork();
        logIn(login, "13800000001", "123456");
        waitForToast("网络不给力");
    }

    /**
     * Each call overwrites both fields, so one LoginActivity can be reused for attempt after
     * attempt.
     */
    private static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** The saved login that the next launch signs in with. */
    static String saved(String key) {
        // Returns null when the key is absent, which the tests use to show that a login was
        // cleared.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, null);
    }
}
