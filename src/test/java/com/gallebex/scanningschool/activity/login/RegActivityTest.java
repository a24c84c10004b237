/*
 * Walks the registration flow: RegActivity requests a code, the code is read back from the fake
 * server and entered, PassActivity takes the password and RegDataActivity the profile. The flow
 * ends signed in on MainActivity, with the profile shown in MineActivity. Other tests cover a
 * taken number, a malformed number, a wrong code, refused passwords and a code reply that is not
 * JSON. The login field keeps the LoginActivity that the first regScreen call opened, so later
 * calls in one test reopen registration from that same screen. assertPasswordRules and type are
 * also used by ResetPasswordTest.
 */
package com.gallebex.scanningschool.activity.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.mine.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest extends AppHarness {

    private static final String PHONE = "13900000009";

    @Test
    public void registerANewNumberSignsInAndItCanLogInLater() {
        RegActivity reg = regScreen();
        askCode(reg, PHONE);
        waitForToast("验证码发送成功");
        // lastCode returns the code the fake server issued for this number, so the test never has
        // to know its value.
        type(reg, R.id.ed_ma, server.lastCode(PHONE));
        reg.findViewById(R.id.commit).performClick();
        PassActivity pass = followTo(PassActivity.class);
        type(pass, R.id.ed_pass, "abc123");
        type(pass, R.id.ed_secondpass, "abc123");
        pass.findViewById(R.id.commit).performClick();
        RegDataActivity data = followTo(RegDataActivity.class);
        type(data, R.id.ed_nickname, "小新");
        type(data, R.id.ed_area0, "江苏省");
        type(data, R.id.ed_area1, "南京市");
        data.findViewById(R.id.commit).performClick();
        followTo(MainActivity.class).findViewById(R.id.main_mine).performClick();
        assertEquals("true", MainActivity.sign);
        TextView name = followTo(MineActivity.class).findViewById(R.id.tv_name);
        waitFor(() -> "小新".equals(name.getText().toString()));   // the profile comes with the session's token
        assertEquals(PHONE, LoginActivityTest.saved("phone_number"));

        // With the saved password removed, signIn proves that the new number and password log in
        // through the login screen.
        ActivityCollector.deletePass(RuntimeEnvironment.getApplication());
        signIn(PHONE, "abc123");
        assertEquals(PHONE, MainActivity.phone_number);
    }

    @Test
    public void aTakenOrMalformedNumberAWrongCodeAndBadPasswordsGetTheirMessages() {
        RegActivity reg = regScreen();
        askCode(reg, "13800000001");
        waitForToast("手机号码已经被注册");
        // A number that is already taken gets no code from the server.
        assertNull(server.lastCode("13800000001"));
        reg.findViewById(R.id.back).performClick();
        reg = regScreen();                              // a second tap within a second is not sent
        askCode(reg, "23800000001");
        waitForToast("手机号格式有误");
        reg.findViewById(R.id.back).performClick();

        reg = regScreen();
        askCode(reg, PHONE);
        waitForToast("验证码发送成功");
        String code = server.lastCode(PHONE);
        // Picks a code that surely differs from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        type(reg, R.id.ed_ma, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.commit).performClick();
        waitForToast("验证失败");

        type(reg, R.id.ed_ma, code);
        reg.findViewById(R.id.commit).performClick();
        PassActivity pass = followTo(PassActivity.class);
        assertPasswordRules(pass);
        // Both refusals keep PassActivity open: no next activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A reply to "send the code" that isn't JSON is dropped as a failed request is, and the screen sends the next one. */
    @Test
    public void aCodeReplyThatIsNotJsonLeavesTheScreenWorking() throws Exception {
        RegActivity reg = regScreen();
        replyToAll(200, "not json");
        askCode(reg, PHONE);
        long sent = System.currentTimeMillis();
        waitFor(() -> ownAnswers.get() == 1 && System.currentTimeMillis() - sent > 1100);   // past the one-second guard
        // Normal replies come back before the second request, which must then succeed.
        online();
        askCode(reg, PHONE);
        waitForToast("验证码发送成功");
    }

    /**
     * Null until the first regScreen call in a test; JUnit makes a new instance for each test, so
     * it never carries over between tests.
     */
    private LoginActivity login;

    /** The login screen's link to register (the app launched once). */
    private RegActivity regScreen() {
        // Only the first call launches the app; later calls tap the register link on the login
        // screen already open.
        if (login == null) {
            laterLaunch();
            login = followTo(LoginActivity.class);
        }
        login.findViewById(R.id.login_toReg).performClick();
        return followTo(RegActivity.class);
    }

    private static void askCode(RegActivity reg, String phone) {
        type(reg, R.id.ed_phone, phone);
        reg.findViewById(R.id.bt_obtain).performClick();
    }

    /** PassActivity and NewPassActivity both refuse two different passwords, then one under 6 characters. */
    static void assertPasswordRules(Activity pass) {
        // "abc123" and "abc124" differ only in the last character; "abc12" has 5 characters, one
        // fewer than the minimum of 6.
        type(pass, R.id.ed_pass, "abc123");
        type(pass, R.id.ed_secondpass, "abc124");
        pass.findViewById(R.id.commit).performClick();
        assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.ed_pass, "abc12");
        type(pass, R.id.ed_secondpass, "abc12");
        pass.findViewById(R.id.commit).performClick();
        assertEquals("密码应在6到20位之间", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The id must name an EditText, or the cast throws ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
