/*
 * Tests the three message lists reached from my page through NewCommentActivity: likes
 * (GetActivity), replies (ReplyActivity) and system notices (SystemActivity), each filled from the
 * server's answer. It also checks that a session ended elsewhere sends the user to log in and
 * drops the saved login. The static helpers rows and assertLoginForgotten are shared with
 * SetPrivacyTest, which imports and calls them.
 */
package com.gallebex.scanningschool.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppHarness {

    /** The texts of one view in each shown row of the screen's list. */
    static List<String> rows(Activity a, int list, int id) {
        RecyclerView view = a.findViewById(list);
        List<String> out = new ArrayList<>();
        // Reads only the children the RecyclerView has laid out, not the adapter's items, so an
        // empty result means nothing is shown yet; callers therefore poll with waitFor until the
        // expected count appears.
        for (int i = 0; i < view.getChildCount(); i++) {
            // Each row must contain a TextView with the given id; otherwise findViewById gives
            // null and reading its text throws.
            out.add(((TextView) view.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The login this phone saved for the next start is gone. */
    static void assertLoginForgotten() {
        // Checks the crypt_password entry of the login preferences, where LogoutTest checks
        // phone_number in the same file.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("crypt_password", null));
    }

    /**
     * Signs in as 13800000001, opens my page and taps linearLayout3 to reach NewCommentActivity,
     * the hub the three lists are opened from.
     */
    private NewCommentActivity messages() {
        signIn("13800000001", "123456").findViewById(R.id.main_mine).performClick();
        followTo(MineActivity.class).findViewById(R.id.linearLayout3).performClick();
        return followTo(NewCommentActivity.class);
    }

    @Test
    public void messagesListWhatTheServerHoldsForMe() {
        NewCommentActivity messages = messages();
        messages.findViewById(R.id.linearLayout2).performClick();
        GetActivity got = followTo(GetActivity.class);
        // The rows arrive after an asynchronous server call, so the test polls until both are
        // shown before reading them.
        waitFor(() -> rows(got, R.id.recycler, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("小红", "小刚"), rows(got, R.id.recycler, R.id.tv_name));
        assertEquals("点赞了你的评论", rows(got, R.id.recycler, R.id.tv_comment).get(0));
        assertEquals("阳光与植物 单词讲解", rows(got, R.id.recycler, R.id.tv_title).get(0));
        // The date is shown as month-day, two spaces, then hour:minute.
        assertEquals("03-03  08:30", rows(got, R.id.recycler, R.id.tv_date).get(0));

        // The same hub activity is used for each list, so no back navigation is needed between
        // them.
        messages.findViewById(R.id.linearLayout1).performClick();
        ReplyActivity replies = followTo(ReplyActivity.class);
        waitFor(() -> rows(replies, R.id.recycler, R.id.tv_comment).size() == 2);
        // The first reply is addressed to another user and shows that user's name before a colon;
        // the second is a plain comment.
        assertEquals(Arrays.asList("回复小刚:同意", "我也觉得"), rows(replies, R.id.recycler, R.id.tv_comment));
        assertEquals(Arrays.asList("小红", "小刚"), rows(replies, R.id.recycler, R.id.tv_name));

        messages.findViewById(R.id.linearLayout3).performClick();
        SystemActivity notices = followTo(SystemActivity.class);
        waitFor(() -> rows(notices, R.id.recycler, R.id.textView).size() == 2);
        assertEquals(Arrays.asList("你的反馈已收到，谢谢！", "欢迎使用扫描学堂，扫一扫课本就能看讲解视频。"),
                rows(notices, R.id.recycler, R.id.textView));
    }

    @Test
    public void aSessionEndedElsewhereLeadsToLogin() throws IOException {
        NewCommentActivity messages = messages();
        // With the session taken over elsewhere, opening a list must show the toast, lead to login
        // and clear the saved login.
        loginElsewhere();
        messages.findViewById(R.id.linearLayout2).performClick();
        followTo(GetActivity.class);
        waitForToast("该手机号正在其他地方登陆");
        followTo(LoginActivity.class);
        assertLoginForgotten();
    }
}
