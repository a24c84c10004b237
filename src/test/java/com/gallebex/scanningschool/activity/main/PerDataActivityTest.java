/*
 * Drives another user's profile screen, reached from my own follows or fans lists on MineActivity:
 * its counts and comment history, following and unfollowing, lists that person closed or left
 * open, an ended session, and replies that are not JSON. page() and pageOf() click through to a
 * row's profile and return only once its name is filled. next() and assertOpensVideo() read
 * started intents from the application's shadow. Follow state carries across screens, so a page
 * opened later from my lists shows what an earlier click changed, and tests reopen pages to see
 * it.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.mine.MineActivity;
import com.gallebex.scanningschool.activity.mine.MineFansActivity;
import com.gallebex.scanningschool.activity.mine.MineFollowActivity;
import com.gallebex.scanningschool.activity.mine.MineHarness;
import com.gallebex.scanningschool.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerDataActivityTest extends MineHarness {

    /** From my page, the page of the person in row i of my follows (tv_follow) or my fans (tv_fans). */
    private PerDataActivity page(MineActivity mine, int list, int i) {
        // Opens MineFollowActivity or MineFansActivity from my page; any list id other than
        // tv_follow is taken as the fans list.
        mine.findViewById(list).performClick();
        // The expected row count is 1 for my follows and 2 for my fans, so i can only be 0 for
        // follows and 0 or 1 for fans.
        RecyclerView rows = rows(list == R.id.tv_follow ? followTo(MineFollowActivity.class) : followTo(MineFansActivity.class),
                R.id.recycler_follow, list == R.id.tv_follow ? 1 : 2);
        row(rows, i).findViewById(R.id.tv_name).performClick();
        PerDataActivity page = followTo(PerDataActivity.class);
        // The name field stays empty until the profile has loaded, so without this wait the
        // asserts that follow would read blank counts and labels.
        waitFor(() -> !text(page, R.id.tv_name).isEmpty());
        return page;
    }

    /** The screen the app starts next, not started (VideoActivity is another job's). */
    private Intent next() {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept at the moment it is
        // read instead of being fetched again after the wait.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertOpensVideo(View row, int book, int section, int video) {
        row.performClick();
        Intent i = next();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        // The -1 defaults make a missing extra fail each check unless -1 itself is expected.
        assertEquals(book, i.getIntExtra("book_index", -1));
        assertEquals(section, i.getIntExtra("section_index", -1));
        assertEquals(video, i.getIntExtra("video_index", -1));
    }

    @Test
    public void othersPageShowsThemAndFollowsAndUnfollows() {
        MineActivity mine = mine(true);
        PerDataActivity hong = page(mine, R.id.tv_follow, 0);
        assertEquals("小红", text(hong, R.id.tv_name));
        assertEquals("喜欢读书", text(hong, R.id.tv_autograph));
        assertEquals("2 关注", text(hong, R.id.tv_follow));
        assertEquals("1 粉丝", text(hong, R.id.tv_fans));
        assertEquals("2 收藏", text(hong, R.id.tv_favorite));
        assertEquals("已关注", text(hong, R.id.bt_follow));
        // Her comment history is expected to hold two rows; the first is checked for its text,
        // video title and short date.
        RecyclerView comments = rows(hong, R.id.recycler_history, 2);
        View first = row(comments, 0);
        assertEquals("狐狸的故事真有趣", text(first, R.id.textcomment));
        assertEquals("勇敢的狐狸 单词讲解", text(first, R.id.tv_title));
        assertEquals("03-05", text(first, R.id.tv_date));
        // The first comment leads to book 201, section 4, video 10.
        assertOpensVideo(first, 201, 4, 10);
        hong.findViewById(R.id.bt_follow).performClick();
        // The follow reply is handled asynchronously, so the label is waited for: the followed
        // label turns to the not-following one once the unfollow is answered.
        waitFor(() -> text(hong, R.id.bt_follow).equals("+关注"));
        // she still follows me, so she is in my fans: her page now shows that I no longer follow her
        PerDataActivity again = page(mine, R.id.tv_fans, 0);
        assertEquals("+关注", text(again, R.id.bt_follow));
        assertEquals("0 粉丝", text(again, R.id.tv_fans));
        again.findViewById(R.id.tv_fans).performClick();
        // With zero fans, tapping the count shows a toast instead of opening a list.
        waitForToast("他还没有粉丝");
        again.findViewById(R.id.bt_follow).performClick();
        // Following again from this page shows a different label from the one a freshly loaded
        // page uses for the same state, which the next line checks on a reopened page.
        waitFor(() -> text(again, R.id.bt_follow).equals("取消关注"));
        assertEquals("已关注", text(page(mine, R.id.tv_fans, 0), R.id.bt_follow));
    }

    @Test
    public void listsAreClosedWhereThatPersonClosedThem() {
        MineActivity mine = mine(true);
        PerDataActivity hong = page(mine, R.id.tv_follow, 0);
        // FollowActivity and FavoriteActivity still start for a closed list; what marks it closed
        // is the toast and a RecyclerView that never gets an adapter.
        hong.findViewById(R.id.tv_follow).performClick();
        FollowActivity follows = followTo(FollowActivity.class);
        waitForToast("该用户未开放关注列表");
        assertEquals(null, ((RecyclerView) follows.findViewById(R.id.recycler_follow)).getAdapter());
        hong.findViewById(R.id.tv_favorite).performClick();
        FavoriteActivity favourites = followTo(FavoriteActivity.class);
        waitForToast("该用户未开放收藏列表");
        assertEquals(null, ((RecyclerView) favourites.findViewById(R.id.recycler_favorite)).getAdapter());
        // her fans are open: I am the one, without a follow button, and my row opens my own page
        hong.findViewById(R.id.tv_fans).performClick();
        // Her fans list is expected to hold exactly one row, the signed-in user.
        View me = row(rows(followTo(FansActivity.class), R.id.recycler_follow, 1), 0);
        assertEquals("小明", text(me, R.id.tv_name));
        assertEquals(View.GONE, me.findViewById(R.id.im_type).getVisibility());
        me.findViewById(R.id.tv_name).performClick();
        // My own row leads to MineActivity rather than to a PerDataActivity showing me.
        followTo(MineActivity.class);
    }

    @Test
    public void openListsOfAnotherFromAFanRow() {
        MineActivity mine = mine(true);
        PerDataActivity gang = page(mine, R.id.tv_fans, 1);
        assertEquals("小刚", text(gang, R.id.tv_name));
        assertEquals("+关注", text(gang, R.id.bt_follow));
        gang.findViewById(R.id.tv_favorite).performClick();
        View fav = row(rows(followTo(FavoriteActivity.class), R.id.recycler_favorite, 1), 0);
        assertEquals("阳光与植物 句型练习", text(fav, R.id.tv_title));
        // His favourite leads to book 101, section 1, video 3.
        assertOpensVideo(fav, 101, 1, 3);
        gang.findViewById(R.id.tv_follow).performClick();
        View me = row(rows(followTo(FollowActivity.class), R.id.recycler_follow, 1), 0);
        assertEquals(View.GONE, me.findViewById(R.id.im_type).getVisibility());
        // Tapping the avatar, not only the name, also leads to my own page.
        me.findViewById(R.id.drawee_view).performClick();
        followTo(MineActivity.class);
        // his fan 小红, whom I follow and who follows me: unfollow her from his fans list
        gang.findViewById(R.id.tv_fans).performClick();
        View hong = row(rows(followTo(FansActivity.class), R.id.recycler_follow, 1), 0);
        // The icon shows her as followed before the click and turns to add_black once the unfollow
        // reply has been applied.
        assertEquals(R.mipmap.follow, image(hong.findViewById(R.id.im_type)));
        hong.findViewById(R.id.im_type).performClick();
        waitFor(() -> image(hong.findViewById(R.id.im_type)) == R.mipmap.add_black);
        mine.findViewById(R.id.tv_follow).performClick();
        // Worked through: my follows list held one row at the start, and after unfollowing her
        // from his fans list it is expected to hold none, so the change reached my own lists.
        rows(followTo(MineFollowActivity.class), R.id.recycler_follow, 0);
    }

    @Test
    public void endedSessionSendsMeToLogIn() throws Exception {
        MineActivity mine = mine(true);
        PerDataActivity hong = page(mine, R.id.tv_follow, 0);
        // The session is ended only after the page has loaded, so only the follow click meets it.
        loginElsewhere();
        hong.findViewById(R.id.bt_follow).performClick();
        waitForToast("该手机号正在其他地方登陆");
        followTo(LoginActivity.class);
        // Both screens opened in this session are finishing once LoginActivity starts.
        assertTrue(hong.isFinishing() && mine.isFinishing());
        // The refused follow leaves the label as it was.
        assertEquals("已关注", text(hong, R.id.bt_follow));
    }

    @Test
    public void aFollowReplyThatIsNotJsonAndAPageWithoutItsProfileLeaveThePageUsable() throws Exception {
        MineActivity mine = mine(true);
        PerDataActivity hong = page(mine, R.id.tv_follow, 0);
        // From here every request is answered with a 200 whose body is not JSON.
        replyToAll(200, "not json");
        int follows = SpUtils.getInt(hong, "addfollow_number");   // counted when the reply comes
        hong.findViewById(R.id.bt_follow).performClick();
        // The stored count changes once the reply has been handled, which is the point to check
        // that the label did not change; settle() lets any remaining work run first.
        waitFor(() -> SpUtils.getInt(hong, "addfollow_number") != follows);
        settle();
        assertEquals("已关注", text(hong, R.id.bt_follow));
        // a page whose profile could not be read: its counts still open the lists
        PerDataActivity none = (PerDataActivity) start(new Intent(mine, PerDataActivity.class).putExtra("other_phonenumber", "13800000002"));
        waitForToast("网络错误");
        none.findViewById(R.id.tv_follow).performClick();
        // Only the class of the started intent is checked here, so next() reads it instead of
        // following to the screen.
        assertEquals(FollowActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The page that a row's name opens, once loaded. */
    private PerDataActivity pageOf(View row) {
        // Same ending as page(): clicks the name and waits until the opened profile shows one.
        row.findViewById(R.id.tv_name).performClick();
        PerDataActivity page = followTo(PerDataActivity.class);
        waitFor(() -> !text(page, R.id.tv_name).isEmpty());
        return page;
    }

    @Test
    public void followsAnsweredWithoutJsonChangeNothing() throws Exception {
        // 小红 signed in: 小刚 follows 小明 (who follows her back), and 小刚 (whom she follows) is a fan of 小明
        signIn("13800000002", "654321").findViewById(R.id.main_mine).performClick();
        followTo(MineActivity.class).findViewById(R.id.tv_follow).performClick();
        // Her follows hold two rows; row 1's profile gives a follows list of one row and row 0's
        // profile a fans list of two.
        RecyclerView mine = rows(followTo(MineFollowActivity.class), R.id.recycler_follow, 2);
        pageOf(row(mine, 1)).findViewById(R.id.tv_follow).performClick();
        View ming = row(rows(followTo(FollowActivity.class), R.id.recycler_follow, 1), 0);
        pageOf(row(mine, 0)).findViewById(R.id.tv_fans).performClick();
        View gang = row(rows(followTo(FansActivity.class), R.id.recycler_follow, 2), 1);
        // Both rows are captured while replies are still normal; only the two follow clicks that
        // come next get the HTML body.
        replyToAll(200, "<html>busy</html>");
        ming.findViewById(R.id.im_type).performClick();
        gang.findViewById(R.id.im_type).performClick();
        settle();
        assertEquals(R.mipmap.follow, image(ming.findViewById(R.id.im_type)));
        // Each row keeps the icon it showed before the click, follow on one and success on the
        // other, because a reply that is not JSON changes nothing.
        assertEquals(R.mipmap.success, image(gang.findViewById(R.id.im_type)));
    }

    @Test
    public void favouriteWhoseDateIsUnreadableIsShown() throws Exception {
        PerDataActivity gang = page(mine(true), R.id.tv_fans, 1);
        // The single favourite carries its datetime with a T separator and seconds; the row must
        // still appear with its title.
        replyToAll(200, "{\"status\":\"0\",\"collections\":[{\"video_name\":\"阳光与植物 句型练习\",\"datetime\":\"2024-03-05T16:30:00\"}]}");
        gang.findViewById(R.id.tv_favorite).performClick();
        View fav = row(rows(followTo(FavoriteActivity.class), R.id.recycler_favorite, 1), 0);
        assertEquals("阳光与植物 句型练习", text(fav, R.id.tv_title));
    }
}
