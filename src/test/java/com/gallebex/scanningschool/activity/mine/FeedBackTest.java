/*
 * Tests the feedback screen reached from my page after signing in: a sent message appears at the
 * top of my list and clears the input, empty or over-long text is refused before sending, and a
 * session ended elsewhere leads to login. feedback() returns only once the one existing message is
 * listed, so each test starts from a loaded list.
 */
package com.gallebex.scanningschool.activity.mine;

import android.widget.EditText;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import static com.gallebex.scanningschool.activity.mine.MessagesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends AppHarness {

    private FeedBackActivity feedback() {
        signIn("13800000001", "123456").findViewById(R.id.main_mine).performClick();
        followTo(MineActivity.class).findViewById(R.id.linearLayout5).performClick();
        FeedBackActivity feed = followTo(FeedBackActivity.class);
        waitFor(() -> rows(feed, R.id.recycler, R.id.textView).size() == 1);
        return feed;
    }

    private static void send(FeedBackActivity feed, String text) {
        ((EditText) feed.findViewById(R.id.et_feed)).setText(text);
        feed.findViewById(R.id.im_send).performClick();
    }

    @Test
    public void sentFeedbackShowsInMyList() {
        FeedBackActivity feed = feedback();
        assertEquals("希望多一些语法视频", rows(feed, R.id.recycler, R.id.textView).get(0));
        send(feed, "视频能不能下载");
        waitForToast("反馈发送成功");
        // The list is reloaded after the success toast, with the newest message first.
        waitFor(() -> rows(feed, R.id.recycler, R.id.textView).size() == 2);
        assertEquals(Arrays.asList("视频能不能下载", "希望多一些语法视频"), rows(feed, R.id.recycler, R.id.textView));
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) feed.findViewById(R.id.et_feed)).getText().toString());
    }

    @Test
    public void emptyOrOverlongFeedbackIsNotSent() {
        FeedBackActivity feed = feedback();
        send(feed, "");
        assertEquals("您好没有填写反馈", ShadowToast.getTextOfLatestToast());
        // 101 characters, built by replacing each NUL of a new char array; the limit is 100, so
        // this is the shortest length refused.
        String overlong = new String(new char[101]).replace('\0', '好');
        send(feed, overlong);
        assertEquals("反馈字数不能超过100字", ShadowToast.getTextOfLatestToast());
        assertEquals(overlong, ((EditText) feed.findViewById(R.id.et_feed)).getText().toString());   // kept, to be shortened
        // Neither refused text was ever followed by the success toast.
        assertFalse(ShadowToast.showedToast("反馈发送成功"));
    }

    @Test
    public void feedbackAfterASessionEndedElsewhereLeadsToLogin() throws IOException {
        FeedBackActivity feed = feedback();
        loginElsewhere();
        send(feed, "视频能不能下载");
        waitForToast("该手机号正在其他地方登陆");
        followTo(LoginActivity.class);
        MessagesTest.assertLoginForgotten();
    }
}
