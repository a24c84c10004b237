/*
 * Tests the lists reached from my page: follows and fans with their follow buttons, and favourites
 * and history with opening a video and the remove mode. It also covers how these screens behave
 * when the session ended elsewhere, when the network is down, or when the server answers without
 * JSON. Rows are read through MineHarness's rows and row, which wait until the RecyclerView holds
 * and has laid out the expected items. Removal follows a fixed order: delete mode via tv_delete,
 * ticking rows, the delete button, then the dialog's commit.
 */
package com.gallebex.scanningschool.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.PerDataActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineListsTest extends MineHarness {

    /** The screen the app starts next, not started: VideoActivity is another job's. */
    private Intent nextIntent() {
        // The one-slot array carries the intent out of the lambda; polling covers a start that
        // happens after the click returns.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private void assertOpensVideo(View row, int book, int section, int video) {
        row.performClick();
        Intent i = nextIntent();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        // The -1 defaults make a missing extra fail the comparison, since every expected index
        // here is positive.
        assertEquals(book, i.getIntExtra("book_index", -1));
        assertEquals(section, i.getIntExtra("section_index", -1));
        assertEquals(video, i.getIntExtra("video_index", -1));
    }

    @Test
    public void unfollowFromMyFollows() {
        MineActivity mine = mine(true);
        mine.findViewById(R.id.tv_follow).performClick();
        MineFollowActivity follows = followTo(MineFollowActivity.class);
        // rows waits until both the adapter and the layout hold exactly one person; row then
        // returns that row's view.
        View row = row(rows(follows, R.id.recycler_follow, 1), 0);
        assertEquals("小红", text(row, R.id.tv_name));
        assertEquals(R.mipmap.follow, image(row.findViewById(R.id.im_type)));    // she follows me too
        // Tapping the icon unfollows, and the icon turning to add_black shows that the change took
        // effect.
        row.findViewById(R.id.im_type).performClick();
        waitFor(() -> image(row.findViewById(R.id.im_type)) == R.mipmap.add_black);
        follows.findViewById(R.id.im_back).performClick();
        mine.findViewById(R.id.tv_follow).performClick();
        MineFollowActivity again = followTo(MineFollowActivity.class);
        waitFor(() -> text(mine, R.id.tv_follow).equals("1 关注"));
        rows(again, R.id.recycler_follow, 0);
        // the row's name opens that person's page
        row.findViewById(R.id.tv_name).performClick();
        // The person's phone number reaches their page as the other_phonenumber extra.
        assertEquals("13800000002", followTo(PerDataActivity.class).getIntent().getStringExtra("other_phonenumber"));
    }

    @Test
    public void followBackFromMyFans() {
        MineActivity mine = mine(true);
        mine.findViewById(R.id.tv_fans).performClick();
        MineFansActivity fans = followTo(MineFansActivity.class);
        // There are two fans: the first is already followed back and shows the follow icon, while
        // the second is not and shows add_black.
        RecyclerView list = rows(fans, R.id.recycler_follow, 2);
        assertEquals(R.mipmap.follow, image(row(list, 0).findViewById(R.id.im_type)));
        View gang = row(list, 1);
        assertEquals("小刚", text(gang, R.id.tv_name));
        assertEquals(R.mipmap.add_black, image(gang.findViewById(R.id.im_type)));
        // Following back flips the icon and adds that fan to my follows, as the follows list
        // reopened with two rows proves.
        gang.findViewById(R.id.im_type).performClick();
        waitFor(() -> image(gang.findViewById(R.id.im_type)) == R.mipmap.follow);
        mine.findViewById(R.id.tv_follow).performClick();
        RecyclerView follows = rows(followTo(MineFollowActivity.class), R.id.recycler_follow, 2);
        assertEquals("小刚", text(row(follows, 1), R.id.tv_name));
    }

    @Test
    public void favouriteOpensItsVideoAndRemovingRemovesIt() {
        MineActivity mine = mine(true);
        mine.findViewById(R.id.linearLayout1).performClick();
        MineFavoriteActivity fav = followTo(MineFavoriteActivity.class);
        RecyclerView list = rows(fav, R.id.recycler_favorite, 2);
        assertEquals("勇敢的狐狸 单词讲解", text(row(list, 0), R.id.tv_title));
        // The favourite's date is shown as the month alone.
        assertEquals("4月", text(row(list, 0), R.id.tv_date));
        // The first favourite passes book 201, section 4 and video 10 to the video screen.
        assertOpensVideo(row(list, 0), 201, 4, 10);
        // In remove mode a plain click on a favourites row ticks it; the delete button and the
        // dialog's commit then remove it.
        fav.findViewById(R.id.tv_delete).performClick();
        row(list, 1).performClick();
        fav.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        // The first row remains, so only the ticked row went; reopening the list confirms the
        // server removed it too.
        rows(fav, R.id.recycler_favorite, 1);
        assertEquals("勇敢的狐狸 单词讲解", text(row(list, 0), R.id.tv_title));
        fav.findViewById(R.id.im_back).performClick();
        mine.findViewById(R.id.linearLayout1).performClick();
        rows(followTo(MineFavoriteActivity.class), R.id.recycler_favorite, 1);
    }

    @Test
    public void historyOpensItsVideoAndRemovingRemovesIt() {
        MineActivity mine = mine(true);
        mine.findViewById(R.id.linearLayout2).performClick();
        MineHistoryActivity his = followTo(MineHistoryActivity.class);
        RecyclerView list = rows(his, R.id.recycler_favorite, 2);
        assertEquals("阳光与植物 课文朗读", text(row(list, 0), R.id.tv_title));
        // The second history row opens book 101, section 1, video 1.
        assertOpensVideo(row(list, 1), 101, 1, 1);
        his.findViewById(R.id.tv_delete).performClick();
        // History rows are ticked with a real touch on their checkbox through tap, unlike
        // favourites, where clicking the row ticks it.
        tap(row(list, 0).findViewById(R.id.checkbox));
        his.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        rows(his, R.id.recycler_favorite, 1);
        assertEquals("阳光与植物 单词讲解", text(row(list, 0), R.id.tv_title));
        his.findViewById(R.id.im_back).performClick();
        mine.findViewById(R.id.linearLayout2).performClick();
        RecyclerView again = rows(followTo(MineHistoryActivity.class), R.id.recycler_favorite, 1);
        assertEquals("阳光与植物 单词讲解", text(row(again, 0), R.id.tv_title));
    }

    @Test
    public void removingRulesAndEndedSession() throws Exception {
        MineActivity mine = mine(true);
        mine.findViewById(R.id.linearLayout2).performClick();
        MineHistoryActivity his = followTo(MineHistoryActivity.class);
        RecyclerView list = rows(his, R.id.recycler_favorite, 2);
        // Confirming a delete with nothing ticked shows a toast and keeps both rows.
        his.findViewById(R.id.tv_delete).performClick();
        his.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        waitForToast("没有选择要删除的数据");
        rows(his, R.id.recycler_favorite, 2);
        // select all, then cancel: nothing goes
        his.findViewById(R.id.tv_delete).performClick();
        // tv_check ticks every row, and its label switches to the deselect text.
        his.findViewById(R.id.tv_check).performClick();
        assertEquals("取消全选", text(his, R.id.tv_check));
        his.findViewById(R.id.bt_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Cancelling the dialog also leaves remove mode, so the checkboxes are hidden again.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.checkbox).getVisibility());
        rows(his, R.id.recycler_favorite, 2);
        // another phone logged in: removing sends me to log in and removes nothing
        loginElsewhere();
        his.findViewById(R.id.tv_delete).performClick();
        his.findViewById(R.id.tv_check).performClick();
        his.findViewById(R.id.bt_delete).performClick();
        dialog.findViewById(R.id.bt_commit).performClick();
        waitForToast("该手机号正在其他地方登陆");
        followTo(LoginActivity.class);
        // Both the history screen and my page beneath it are closed.
        assertTrue(his.isFinishing() && mine.isFinishing());
    }

    /** Confirms the removal of the ticked rows. */
    private static void confirmDelete(Activity a) {
        a.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
    }

    @Test
    public void followBackAnsweredWithoutJsonChangesNothing() throws Exception {
        mine(true).findViewById(R.id.tv_fans).performClick();
        View gang = row(rows(followTo(MineFansActivity.class), R.id.recycler_follow, 2), 1);
        // Every later request is answered with an HTML page instead of JSON.
        replyToAll(200, "<html>busy</html>");
        gang.findViewById(R.id.im_type).performClick();
        // settle lets the request and its handling finish, so the unchanged icon is checked after
        // the answer, not before it.
        settle();
        assertEquals(R.mipmap.add_black, image(gang.findViewById(R.id.im_type)));
    }

    @Test
    public void favouriteRemovedAgainAfterAnAnswerWithoutJson() throws Exception {
        mine(true).findViewById(R.id.linearLayout1).performClick();
        MineFavoriteActivity fav = followTo(MineFavoriteActivity.class);
        RecyclerView list = rows(fav, R.id.recycler_favorite, 2);
        fav.findViewById(R.id.tv_delete).performClick();
        row(list, 1).performClick();
        // The HTML answer comes after the row is ticked, so the confirm must fail and both rows
        // must stay.
        replyToAll(200, "<html>busy</html>");
        confirmDelete(fav);
        settle();
        rows(fav, R.id.recycler_favorite, 2);
        // the server answers again: the same ticked row is removed, and only once
        online();
        // The tick survived the failed attempt: entering remove mode again and confirming without
        // ticking anew removes exactly one row, leaving 1 of 2.
        fav.findViewById(R.id.tv_delete).performClick();
        confirmDelete(fav);
        rows(fav, R.id.recycler_favorite, 1);
    }

    @Test
    public void historyRowStaysUntilTheServerRemovesIt() throws Exception {
        mine(true).findViewById(R.id.linearLayout2).performClick();
        MineHistoryActivity his = followTo(MineHistoryActivity.class);
        RecyclerView list = rows(his, R.id.recycler_favorite, 2);
        his.findViewById(R.id.tv_delete).performClick();
        tap(row(list, 0).findViewById(R.id.checkbox));
        // With no network the removal fails and the row stays; the tick is kept for the retry once
        // online.
        noNetwork();
        confirmDelete(his);
        settle();
        rows(his, R.id.recycler_favorite, 2);
        online();
        his.findViewById(R.id.tv_delete).performClick();
        confirmDelete(his);
        rows(his, R.id.recycler_favorite, 1);
        assertEquals("阳光与植物 单词讲解", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void rowsWhoseDateIsUnreadableAreShown() throws Exception {
        MineActivity mine = mine(true);
        // The datetime is in a form the screens are not expected to read; the test only requires
        // that the row is still listed with its title.
        String row = "{\"video_name\":\"冬天的冰 单词讲解\",\"datetime\":\"2024-03-05T08:00:00\"}";
        replyToAll(200, "{\"status\":\"0\",\"collections\":[" + row + "],\"visits\":[" + row + "]}");
        // One reply carries both collections and visits, so it serves both screens, each started
        // directly from my page.
        for (Class<?> screen : new Class<?>[]{MineFavoriteActivity.class, MineHistoryActivity.class}) {
            // start returns the created activity, which goes straight to rows with a count of one.
            RecyclerView list = rows(start(new Intent(mine, screen)), R.id.recycler_favorite, 1);
            assertEquals("冬天的冰 单词讲解", text(row(list, 0), R.id.tv_title));
        }
    }
}
