/*
 * Tests the comment panel of VideoActivity through VideoHarness. It covers the comment list and
 * pull-to-refresh, sending with its empty and length checks, and like, dislike, favourite and
 * share with the texts that float up. It also covers the login prompt for guests, replies and
 * likes in CommentActivity, and how replies that fail or are not JSON leave the screen. Helpers
 * open a video, send through the pop-up box, record floating texts, open a comment and pull to
 * refresh. Expected values come from the fake server's data and from requests sent straight to it
 * with call.
 */
package com.gallebex.scanningschool.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends VideoHarness {

    /** Video 1 loaded; the bar of its comment tab. */
    private View video1(boolean signedIn) {
        // Book 101, section 1; the start view turning visible is taken as the video having loaded.
        VideoActivity v = open(signedIn, 101, 1);
        waitFor(() -> v.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        return v.findViewById(R.id.linearLayout_comment1);
    }

    /** Writes in the box that the small one opens, and sends. */
    private void comment(View c, String text) {
        c.findViewById(R.id.et_comment_small).performClick();
        // The large comment box opens in a window of its own, and the last view in the window
        // manager's list is taken as the newest window, that box.
        List<View> w = ((ShadowWindowManagerImpl) Shadow.extract(c.getContext().getSystemService("window"))).getViews();
        View box = w.get(w.size() - 1);
        ((TextView) box.findViewById(R.id.et_comment_big)).setText(text);
        box.findViewById(R.id.im_send).performClick();
    }

    /** The texts that float up over the screen from now on. */
    private static List<String> floating(View c) {
        // Each leaf view later added under the root is recorded by its text, and nested groups get
        // the same listener so their children count too; a leaf that is not a TextView would throw
        // ClassCastException.
        List<String> got = new ArrayList<>();
        ((ViewGroup) c.getRootView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ViewGroup) ((ViewGroup) child).setOnHierarchyChangeListener(this);
                else got.add(((TextView) child).getText().toString());
            }

            public void onChildViewRemoved(View parent, View child) { }
        });
        return got;
    }

    @Test
    public void commentsRefreshAndNew() throws Exception {
        View c = video1(true), root = c.getRootView();
        assertEquals("阳光那一段我看了三遍", text(row(root, R.id.hot_recycler, 2, 0), R.id.text_comment));
        // The comment tab's title carries the comment count, 2 for this video.
        assertEquals("评 论 (2)", ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString().trim());
        // 小明 comments from another device too; pulling the list down shows it
        call("resource/video_comment/", "book_index=101&section_index=1&video_index=1&comment_content=讲得好&phone_number=13800000001&access_token="
                + MainActivity.access_token);
        View pull = root.findViewById(R.id.refresh);
        // Each triple is action and y at x=100: down at y=10, move and release at y=400, a drag of
        // 390 pixels downward.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        assertEquals("讲得好", text(row(root, R.id.hot_recycler, 3, 0), R.id.text_comment));
        comment(c, "");
        waitForToast("您还没有输入评论");
        // 101 copies of one character, one more than the 100-character limit.
        comment(c, new String(new char[101]).replace('\0', '长'));
        waitForToast("评论字数要在100字以内哦");
        comment(c, "好视频");
        assertEquals("好视频", text(row(root, R.id.hot_recycler, 4, 0), R.id.text_comment));
    }

    @Test
    public void votesFavouriteAndShare() throws Exception {
        View c = video1(true);
        // The listener is set before any tap so that every floating text is caught.
        List<String> floats = floating(c);
        c.findViewById(R.id.im_zan).performClick();
        waitFor(() -> image(c, R.id.im_zan) == R.mipmap.zan_check);
        c.findViewById(R.id.im_cai).performClick();
        waitFor(() -> image(c, R.id.im_cai) == R.mipmap.cai_check && image(c, R.id.im_zan) == R.mipmap.zan_no);
        assertEquals(R.mipmap.collection_check, image(c, R.id.im_favorite));   // in 小明's favourites
        c.findViewById(R.id.im_favorite).performClick();
        waitFor(() -> image(c, R.id.im_favorite) == R.mipmap.collection_no);
        // One float for the like, one for the dislike, and the favourite-removed text, in tap
        // order.
        assertEquals(Arrays.asList("+1", "+1", "取消收藏"), floats);
        String row = call("resource/video_list/", "book_index=101&section_index=1&phone_number=13800000001&access_token=" + MainActivity.access_token);
        // The server's own row shows the final state: this user's vote is the dislike, and the
        // favourite is gone.
        assertTrue(row, row.contains("\"up\":2,\"down\":1,\"comment\":2,\"up_status\":0,\"down_status\":1,\"collect_status\":0}"));
        c.findViewById(R.id.im_share).performClick();
        // Item 1 of the share dialog picks the target, and the share is logged under the tag
        // "ShareAction".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitForToast("成功了");
        assertEquals("微信: 阳光与植物 单词讲解 " + PAGE1, ShadowLog.getLogsForTag("ShareAction").get(0).msg);
    }

    @Test
    public void guestIsAskedToLogIn() {
        View c = video1(false);
        // Each action by a guest brings up the login prompt; cancelling it before the next tap
        // keeps the latest dialog the new one.
        for (int id : new int[]{R.id.im_zan, R.id.im_cai, R.id.im_favorite, R.id.im_share, R.id.et_comment_small}) {
            c.findViewById(id).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("当前为游客状态，请先登录", text(d.getWindow().getDecorView(), R.id.text));
            d.findViewById(R.id.bt_cancel).performClick();
        }
        // The prompt's commit button leads to the login screen.
        c.findViewById(R.id.im_zan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        followTo(LoginActivity.class);
    }

    /** 小明's comment (the second row), opened from the list. */
    private View comment1(View list) {
        row(list, R.id.hot_recycler, 2, 1).findViewById(R.id.bt_comment).performClick();
        // The decor view is returned so that lookups search the whole CommentActivity window.
        return followTo(CommentActivity.class).getWindow().getDecorView();
    }

    @Test
    public void repliesAddAndUpvote() {
        View list = video1(true).getRootView(), r = comment1(list), reply = row(r, R.id.recycler_view_bottom, 2, 0);
        assertEquals("这个视频讲得很清楚", text(r, R.id.text_comment));
        assertEquals("回复小刚:同意", text(reply, R.id.text_comment));
        r.findViewById(R.id.im_zan).performClick();
        // The like raises the comment's count from 2 to 3.
        waitFor(() -> text(r, R.id.tv_zan).equals("3"));
        reply.findViewById(R.id.zan).performClick();
        waitFor(() -> text(reply, R.id.tv_zan).equals("1"));
        ((EditText) r.findViewById(R.id.et_comment_big)).setText("谢谢大家");
        r.findViewById(R.id.im_send).performClick();
        waitForToast("评论已发送");
        // Reopening the comment shows that the reply and both likes were stored on the server.
        View d = comment1(list);
        assertEquals("谢谢大家", text(row(d, R.id.recycler_view_bottom, 3, 0), R.id.text_comment));
        assertEquals("1", text(row(d, R.id.recycler_view_bottom, 3, 1), R.id.tv_zan));
        assertEquals("3", text(d, R.id.tv_zan));
    }

    @Test
    public void aReplyThatFailsOrIsNotJsonIsToldAndKeptAndALikeStays() throws Exception {
        row(video1(true).getRootView(), R.id.hot_recycler, 2, 1).findViewById(R.id.bt_comment).performClick();
        CommentActivity a = followTo(CommentActivity.class);
        View r = a.getWindow().getDecorView();
        waitFor(() -> text(r, R.id.tv_zan).equals("2"));
        noNetwork();
        ((EditText) r.findViewById(R.id.et_comment_big)).setText("谢谢大家");
        r.findViewById(R.id.im_send).performClick();
        waitForToast("网络不给力");
        replyToAll(200, "not json");
        // Clears the earlier no-network toast, so the one awaited next must come from the non-JSON
        // replies.
        ShadowToast.reset();
        r.findViewById(R.id.im_zan).performClick();
        r.findViewById(R.id.im_send).performClick();
        waitForToast("网络不给力");
        // After pending work has run, the screen is still open, the typed text is kept and the
        // like count is still 2.
        settle();
        assertFalse(a.isFinishing());
        assertEquals("谢谢大家", text(r, R.id.et_comment_big));
        assertEquals("2", text(r, R.id.tv_zan));
    }

    @Test
    public void upvotesAnsweredWithoutJsonChangeNothing() throws Exception {
        View list = video1(true).getRootView(), comment = row(list, R.id.hot_recycler, 2, 1), r = comment1(list),
                reply = row(r, R.id.recycler_view_bottom, 2, 0);
        // Both the comment in the list and the reply in CommentActivity must keep their counts
        // when the answers are not JSON.
        replyToAll(200, "<html>busy</html>");
        comment.findViewById(R.id.im_zan).performClick();
        reply.findViewById(R.id.zan).performClick();
        settle();
        assertEquals("2", text(comment, R.id.tv_zan));
        assertEquals("0", text(reply, R.id.tv_zan));
    }

    @Test
    public void repliesThatAreNotJsonChangeNothing() throws Exception {
        View c = video1(true);
        replyToAll(200, "<html>请稍后再试</html>");
        // Each tap waits for its loading dialog to close before the next, so the requests never
        // overlap.
        for (Runnable tap : new Runnable[]{() -> c.findViewById(R.id.im_zan).performClick(), () -> c.findViewById(R.id.im_cai).performClick(),
                () -> c.findViewById(R.id.im_favorite).performClick(), () -> comment(c, "好视频")}) {
            tap.run();
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        }
        // All three icons are as they were before: not liked, not disliked, still a favourite.
        assertEquals(R.mipmap.zan_no, image(c, R.id.im_zan));
        assertEquals(R.mipmap.cai_no, image(c, R.id.im_cai));
        assertEquals(R.mipmap.collection_check, image(c, R.id.im_favorite));
    }

    /** Pulls the comment list down and lets go, and waits until the refresh has ended, its spinner gone. */
    private void pullToRefresh(View root) {
        ViewGroup pull = root.findViewById(R.id.refresh);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // The refresh layout's second child is taken as its spinner, which must show during the
        // refresh and be gone when it ends.
        View spinner = pull.getChildAt(1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void refreshEndsWhateverComes() throws Exception {
        VideoActivity v = open(true, 101, 3);   // its first video, 7, has no comments yet
        waitFor(() -> v.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        View root = v.getWindow().getDecorView();
        pullToRefresh(root);
        call("resource/video_comment/", "book_index=101&section_index=3&video_index=7&comment_content=第一条&phone_number=13800000001&access_token="
                + MainActivity.access_token);
        pullToRefresh(root);
        assertEquals("第一条", text(row(root, R.id.hot_recycler, 1, 0), R.id.text_comment));
        // A reply with status "2" ends the refresh with the system-error toast rather than leaving
        // the spinner up.
        replyToAll(200, "{\"status\":\"2\",\"comments\":[]}");
        pullToRefresh(root);
        waitForToast("系统错误");
        noNetwork();
        pullToRefresh(root);
        waitForToast("网络不给力");
    }

    /** From here on requests go through a proxy of the test's own, which holds back each section list until the latch opens. */
    private void holdSections(CountDownLatch open) throws IOException {
        // Requests for a section list block on the latch; an interrupt becomes IOException, and
        // every request is then forwarded.
        proxy(x -> {
            try {
                if (x.getRequestURI().getPath().contains("section_list")) open.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            forward(x);
        });
    }

    @Test
    public void votesAndFavouriteMarkTheVideoPlayed() throws Exception {
        VideoActivity unit3 = open(true, 101, 3);   // video 7: neither voted nor kept by 小明
        waitFor(() -> unit3.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        CountDownLatch sections = new CountDownLatch(1);
        holdSections(sections);   // another book, whose section list comes after its videos
        // Opens book 201, section 4, with the current sign, while its section list is still held
        // back.
        VideoActivity v = (VideoActivity) start(new Intent(unit3, VideoActivity.class).putExtra("sign", MainActivity.sign)
                .putExtra("book_index", 201).putExtra("section_index", 4).putExtra("video_action", 1));
        View root = v.getWindow().getDecorView(), c = v.findViewById(R.id.linearLayout_comment1);
        // Video 12 is chosen before the section list has arrived.
        row(root, R.id.cat_recyclerView, 3, 2).performClick();   // video 12
        // Releases the held section list so that the left list can fill.
        sections.countDown();
        row(root, R.id.cat_recycleLef, 3, 0);
        c.findViewById(R.id.im_favorite).performClick();
        waitFor(() -> image(c, R.id.im_favorite) == R.mipmap.collection_check);
        c.findViewById(R.id.im_zan).performClick();
        waitFor(() -> image(c, R.id.im_zan) == R.mipmap.zan_check);
        // Switching videos resets the like icon to the new video's own state, and coming back
        // shows that the like on video 12 was kept.
        row(root, R.id.cat_recyclerView, 3, 0).performClick();   // video 10: kept by 小明 before, not voted
        waitFor(() -> image(c, R.id.im_zan) == R.mipmap.zan_no);
        assertEquals(R.mipmap.collection_check, image(c, R.id.im_favorite));
        row(root, R.id.cat_recyclerView, 3, 2).performClick();
        waitFor(() -> image(c, R.id.im_zan) == R.mipmap.zan_check);
        assertEquals(R.mipmap.collection_check, image(c, R.id.im_favorite));
    }

    @Test
    public void votesSwitchBetweenLikeAndDislike() throws Exception {
        View c = video1(true);
        // Dislike, like, dislike, like: each tap must check its own icon, and the run ends liked
        // with the dislike cleared.
        for (int id : new int[]{R.id.im_cai, R.id.im_zan, R.id.im_cai, R.id.im_zan}) {
            int want = id == R.id.im_zan ? R.mipmap.zan_check : R.mipmap.cai_check;
            c.findViewById(id).performClick();
            waitFor(() -> image(c, id) == want);
        }
        assertEquals(R.mipmap.cai_no, image(c, R.id.im_cai));
        String row = call("resource/video_list/", "book_index=101&section_index=1&phone_number=13800000001&access_token=" + MainActivity.access_token);
        assertTrue(row, row.contains("\"up_status\":1,\"down_status\":0"));
        View root = c.getRootView();   // video 2, which another has disliked: liking it leaves that dislike
        row(root, R.id.cat_recyclerView, 3, 1).performClick();
        waitFor(() -> image(c, R.id.im_zan) == R.mipmap.zan_no);
        c.findViewById(R.id.im_zan).performClick();
        waitFor(() -> image(c, R.id.im_zan) == R.mipmap.zan_check);
        row(root, R.id.cat_recyclerView, 3, 1).performClick();
        // Going back to video 2 shows its dislike count still at 1, so liking it did not remove
        // the other user's dislike.
        assertEquals("1", text(row(root, R.id.cat_recyclerView, 3, 1), R.id.tv_cai));
    }
}
