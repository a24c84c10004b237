/*
 * Covers resetting a password from the login screen's link. MissRegActivity requests a code, which
 * is read from the fake server, and NewPassActivity sets the new password. That path ends signed
 * in, with the profile in MineActivity. After the saved login is removed, a different password is
 * refused and the new one logs in. Other tests check a wrong code and the shared password rules, a
 * code reply that is not JSON, and a reset with no network. Each test starts with resetScreen,
 * which launches the app and taps the login screen's reset link.
 */
package com.gallebex.scanningschool.activity.login;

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

import static com.gallebex.scanningschool.activity.login.RegActivityTest.assertPasswordRules;
import static com.gallebex.scanningschool.activity.login.RegActivityTest.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AppHarness {

    /**
     * The fake server knows this number: a wrong password gets the wrong-password toast, not the
     * unregistered one.
     */
    private static final String PHONE = "13800000003";

    @Test
    public void resetThePasswordSignsInAndOnlyTheNewOneLogsIn() {
        MissRegActivity miss = resetScreen();
        type(miss, R.id.ed_phone, PHONE);
        miss.findViewById(R.id.bt_obtain).performClick();
        waitForToast("验证码发送成功");
        type(miss, R.id.ed_ma, server.lastCode(PHONE));
        miss.findViewById(R.id.commit).performClick();
        NewPassActivity pass = followTo(NewPassActivity.class);
        // Six characters, the shortest length the password rules accept.
        type(pass, R.id.ed_pass, "222222");
        type(pass, R.id.ed_secondpass, "222222");
        pass.findViewById(R.id.commit).performClick();
        followTo(MainActivity.class).findViewById(R.id.main_mine).performClick();
        assertEquals("true", MainActivity.sign);
        TextView name = followTo(MineActivity.class).findViewById(R.id.tv_name);
        waitFor(() -> "小刚".equals(name.getText().toString()));   // the profile comes with the session's token
        assertEquals(PHONE, LoginActivityTest.saved("phone_number"));

        // With the saved login removed, the launch stops at the login screen instead of signing
        // in.
        ActivityCollector.deletePass(RuntimeEnvironment.getApplication());
        laterLaunch();
        LoginActivity login = followTo(LoginActivity.class);
        type(login, R.id.et_phone, PHONE);
        // A password other than the one just set must be refused.
        type(login, R.id.et_pass, "111111");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("密码错误");
        type(login, R.id.et_pass, "222222");
        login.findViewById(R.id.bt_login).performClick();
        followTo(MainActivity.class);
        assertEquals(PHONE, MainActivity.phone_number);
    }

    @Test
    public void aWrongCodeAndBadPasswordsGetTheirMessages() {
        MissRegActivity miss = resetScreen();
        type(miss, R.id.ed_phone, PHONE);
        miss.findViewById(R.id.bt_obtain).performClick();
        waitForToast("验证码发送成功");
        String code = server.lastCode(PHONE);
        // The same choice of a code that surely differs from the issued one.
        type(miss, R.id.ed_ma, code.equals("000000") ? "111111" : "000000");
        miss.findViewById(R.id.commit).performClick();
        // The reset screen has its own wrong-code toast, distinct from the one on the registration
        // screen.
        waitForToast("表示验证码错误");

        type(miss, R.id.ed_ma, code);
        miss.findViewById(R.id.commit).performClick();
        NewPassActivity pass = followTo(NewPassActivity.class);
        assertPasswordRules(pass);
    }

    /** A code reply that isn't JSON is dropped as a failed request is; a reset that can't reach the server says so. */
    @Test
    public void aCodeReplyThatIsNotJsonAndAResetWithNoNetwork() throws Exception {
        MissRegActivity miss = resetScreen();
        type(miss, R.id.ed_phone, PHONE);
        replyToAll(200, "not json");
        miss.findViewById(R.id.bt_obtain).performClick();
        // The one non-JSON answer has arrived and been dropped without opening another screen.
        waitFor(() -> ownAnswers.get() == 1);
        online();
        // Asks the server for a code directly, so that lastCode has one to type whatever the
        // replaced reply did.
        call("users/revalidate/", "phone_number=" + PHONE);
        type(miss, R.id.ed_ma, server.lastCode(PHONE));
        miss.findViewById(R.id.commit).performClick();
        NewPassActivity pass = followTo(NewPassActivity.class);
        // The network is cut only after the code was accepted, so only the new password's request
        // fails.
        noNetwork();
        type(pass, R.id.ed_pass, "222222");
        type(pass, R.id.ed_secondpass, "222222");
        pass.findViewById(R.id.commit).performClick();
        waitForToast("网络不给力");
    }

    private MissRegActivity resetScreen() {
        laterLaunch();
        followTo(LoginActivity.class).findViewById(R.id.login_miss).performClick();
        return followTo(MissRegActivity.class);
    }
}
