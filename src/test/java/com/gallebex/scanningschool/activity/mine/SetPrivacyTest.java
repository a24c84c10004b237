/*
 * Tests the privacy switches on the settings screen, which open or close a user's follows, fans
 * and favourites to others, and the log-out button there. Switch state is read through
 * SwitchView.isOpened once the server's answer has set it. Because a change may not show at once,
 * settingsOnceShown keeps leaving and reopening settings until the expected state appears. One
 * test then signs in as a follower to check that a closed list is refused on the owner's page.
 */
package com.gallebex.scanningschool.activity.mine;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.FollowActivity;
import com.gallebex.scanningschool.activity.main.PerDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.function.Predicate;

import ch.ielse.view.SwitchView;

import static com.gallebex.scanningschool.activity.mine.MessagesTest.rows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetPrivacyTest extends AppHarness {

    /**
     * Signs in with the given phone and password and opens my page.
     */
    private MineActivity mine(String phone, String password) {
        signIn(phone, password).findViewById(R.id.main_mine).performClick();
        return followTo(MineActivity.class);
    }

    private static boolean on(SetActivity set, int id) {
        return ((SwitchView) set.findViewById(id)).isOpened();
    }

    /** Opens my settings from my page and waits for the server's answer (each of them here has some list open). */
    private SetActivity settings(MineActivity mine) {
        mine.findViewById(R.id.linearLayout4).performClick();
        SetActivity set = followTo(SetActivity.class);
        // If an account had all three lists closed, this wait could not finish.
        waitFor(() -> on(set, R.id.switch_follow) || on(set, R.id.switch_fans) || on(set, R.id.switch_favorite));
        return set;
    }

    /** A switch's answer comes back with nothing to show: goes back and opens the settings again until they show it. */
    private SetActivity settingsOnceShown(MineActivity mine, SetActivity set, Predicate<SetActivity> shown) {
        // The array holds the current settings screen so the lambda can replace it each round: tap
        // back on the old one, open new settings and test them.
        SetActivity[] now = {set};
        waitFor(() -> {
            // im_back only leaves settings; the view with id back is the log-out button.
            now[0].findViewById(R.id.im_back).performClick();
            return shown.test(now[0] = settings(mine));
        });
        return now[0];
    }

    @Test
    public void closingMyFollowsClosesThemToOthers() {
        MineActivity mine = mine("13800000001", "123456");
        SetActivity set = settings(mine);
        assertTrue(on(set, R.id.switch_follow));
        set.findViewById(R.id.switch_follow).performClick();
        // Waits until reopened settings show the follows switch off.
        set = settingsOnceShown(mine, set, s -> !on(s, R.id.switch_follow));
        set.findViewById(R.id.back).performClick();                 // 小明 logs out
        followTo(LoginActivity.class);

        // 小刚, who follows 小明, opens 小明's page from his follows, then 小明's follows
        mine("13800000003", "111111").findViewById(R.id.tv_follow).performClick();
        // Signed in as 13800000003, whose follows list must show exactly the first user.
        MineFollowActivity follows = followTo(MineFollowActivity.class);
        waitFor(() -> rows(follows, R.id.recycler_follow, R.id.tv_name).equals(Collections.singletonList("小明")));
        ((RecyclerView) follows.findViewById(R.id.recycler_follow)).getChildAt(0).findViewById(R.id.tv_name).performClick();
        PerDataActivity page = followTo(PerDataActivity.class);
        // The first user's follow count still shows 1, so the count stays visible while the list
        // itself is closed.
        waitFor(() -> "1 关注".equals(((TextView) page.findViewById(R.id.tv_follow)).getText().toString()));
        page.findViewById(R.id.tv_follow).performClick();
        followTo(FollowActivity.class);
        // Opening the closed follows list shows the toast refusing it.
        waitForToast("该用户未开放关注列表");
    }

    @Test
    public void eachSwitchShowsAndSetsItsOwnList() {
        // 小红 keeps her follows and favourites closed, her fans open
        MineActivity mine = mine("13800000002", "654321");
        SetActivity set = settings(mine);
        assertFalse(on(set, R.id.switch_follow));
        assertTrue(on(set, R.id.switch_fans));
        assertFalse(on(set, R.id.switch_favorite));
        // Two switches are flipped before reopening; the predicate requires both changes, and the
        // untouched follows switch must stay off.
        set.findViewById(R.id.switch_fans).performClick();
        set.findViewById(R.id.switch_favorite).performClick();
        set = settingsOnceShown(mine, set, s -> on(s, R.id.switch_favorite) && !on(s, R.id.switch_fans));
        assertFalse(on(set, R.id.switch_follow));
    }

    @Test
    public void aSwitchOrLogOutThatDoesNotReachTheServerSaysSoAndChangesNothing() throws IOException {
        SetActivity set = settings(mine("13800000001", "123456"));
        // Three failures in turn: no network, then HTTP 500 with an empty body, then log out with
        // the 500 still in force; each shows the same toast and leaves the state as it was.
        noNetwork();
        set.findViewById(R.id.switch_follow).performClick();
        waitForToast("网络不给力");
        assertTrue(on(set, R.id.switch_follow));
        // Clearing the shown toasts keeps the earlier one from satisfying the next wait.
        ShadowToast.reset();
        replyToAll(500, "");
        set.findViewById(R.id.switch_fans).performClick();
        waitForToast("网络不给力");
        assertTrue(on(set, R.id.switch_fans));
        ShadowToast.reset();
        set.findViewById(R.id.back).performClick();
        waitForToast("网络不给力");
        // A failed log out keeps the settings screen open.
        assertFalse(set.isFinishing());
    }

    @Test
    public void aSwitchAfterASessionEndedElsewhereLeadsToLogin() throws IOException {
        SetActivity set = settings(mine("13800000001", "123456"));
        loginElsewhere();
        set.findViewById(R.id.switch_fans).performClick();
        waitForToast("该手机号正在其他地方登陆");
        followTo(LoginActivity.class);
        // Besides reaching login, the saved crypt_password must be gone.
        MessagesTest.assertLoginForgotten();
    }
}
