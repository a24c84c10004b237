/*
 * Tests VideoActivity as opened for a scanned page: its unit and video lists, thumbnail, source
 * link, playback and the history it leaves, a guest's limit on videos, a device with only Wi-Fi,
 * answers that arrive after the screen is gone, and a book with no sections. playing() reads what
 * the player shows while it plays, and row() from VideoHarness waits for a list to hold a given
 * count before returning a laid-out row. scanned() builds the same extras as open() for book 101
 * and signs in again on every call.
 */
package com.gallebex.scanningschool.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.mine.MineHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lynxz.zzplayerlibrary.widget.VideoPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends VideoHarness {
    static final String V1 = S + "video/v1.mp4", V2 = S + "video/v2.mp4";

    /** The URL the player stand-in shows, while it plays. */
    static String playing(VideoActivity v) {
        VideoPlayer p = v.findViewById(R.id.vp);
        // Gives null rather than a stale URL when the player is stopped, which is why the waits
        // call V1.equals(playing(v)) and not the other way round.
        return p.isPlaying() ? ((TextView) p.getChildAt(0)).getText().toString() : null;
    }

    @Test
    public void watchRecordsTheVisit() {
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Registers this 8 by 8 bitmap as V1's frame at time 1 in Robolectric's
        // MediaMetadataRetriever shadow; the thumbnail check below compares pixels with sameAs.
        ShadowMediaMetadataRetriever.addFrame(V1, new HashMap<>(), 1, frame);   // the host's decoder
        VideoActivity v = open(true, 101, 1);
        View root = v.getWindow().getDecorView();
        // Every list here is expected to hold three rows: the units on the left, the chosen unit's
        // videos on the right.
        assertEquals("Unit 1 阳光与植物", text(row(root, R.id.cat_recycleLef, 3, 0), R.id.cat_list));
        assertEquals("阳光与植物 单词讲解", text(row(root, R.id.cat_recyclerView, 3, 0), R.id.cat_text_title));
        // the first video is loaded: its thumbnail with the start button, and its source link
        waitFor(() -> v.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        assertTrue(((BitmapDrawable) ((ImageView) v.findViewById(R.id.image)).getDrawable()).getBitmap().sameAs(frame));
        v.findViewById(R.id.tv_source).performClick();
        // The source link opens the web page for book 101, section 1, video 1.
        assertEquals(PAGE1, shadowOf(v).getNextStartedActivity().getDataString());
        v.findViewById(R.id.start).performClick();
        assertEquals(V1, playing(v));
        row(root, R.id.cat_recycleLef, 3, 1).performClick();
        // Choosing unit 2 replaces the video list; its first title shows that the new list has
        // arrived.
        waitFor(() -> text(row(root, R.id.cat_recyclerView, 3, 0), R.id.cat_text_title).equals("冬天的冰 单词讲解"));
        row(root, R.id.cat_recyclerView, 3, 2).performClick();
        waitFor(() -> V2.equals(playing(v)));
        View history = start(new Intent(v, MineHistoryActivity.class)).getWindow().getDecorView();
        // History is read in a fresh MineHistoryActivity; its first row is the video just played.
        assertEquals("冬天的冰 句型练习", text(row(history, R.id.recycler_favorite, 3, 0), R.id.tv_title));
    }

    @Test
    public void guestsSixthVideoAsksToRegister() {
        VideoActivity v = open(false, 201, 4);
        View root = v.getWindow().getDecorView();
        waitFor(() -> v.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.start).performClick();
        // Worked through: i = 1 and 3 click row 1 (V1), i = 2 and 4 click row 0 (V2), so with the
        // start button five videos have been played.
        for (int i = 1; i <= 4; i++) {   // videos 11 (v1) and 10 (v2) in turn
            row(root, R.id.cat_recyclerView, 3, i % 2).performClick();
            String want = i % 2 == 1 ? V1 : V2;
            waitFor(() -> want.equals(playing(v)));
        }
        // The sixth click shows the register dialog instead of playing.
        row(root, R.id.cat_recyclerView, 3, 1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("您已经观看五个视频了,注册账号,观看更多精彩!", text(d.getWindow().getDecorView(), R.id.text));
        assertEquals(V2, playing(v));   // the fifth goes on
        d.findViewById(R.id.bt_commit).performClick();
        // Confirming the dialog leads to LoginActivity.
        followTo(LoginActivity.class);
    }

    @Test
    public void opensOnAWifiOnlyTablet() {
        MainActivity main = signIn("13800000001", "123456");
        ShadowConnectivityManager net = shadowOf(main.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is made the active connection and the mobile entry is removed, so a lookup of the
        // mobile network gets null.
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setActiveNetworkInfo(wifi);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);   // no mobile data on it
        VideoActivity v = (VideoActivity) start(new Intent(main, VideoActivity.class).putExtra("book_index", 101).putExtra("section_index", 1));
        View root = v.getWindow().getDecorView();
        assertEquals("Unit 1 阳光与植物", text(row(root, R.id.cat_recycleLef, 3, 0), R.id.cat_list));
        // The lists still load and the overlay shows the play prompt.
        assertEquals("点击播放", text(root, R.id.toast));   // not the mobile data notice
    }

    /** What ScanActivity sends for a page of book 101, from 小明's home screen. */
    private Intent scanned(int section) {
        return new Intent(signIn("13800000001", "123456"), VideoActivity.class).putExtra("sign", MainActivity.sign)
                .putExtra("book_index", 101).putExtra("section_index", section).putExtra("video_action", 1);
    }

    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the screen can be destroyed later.
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, scanned(3)).setup();
        View root = screen.get().getWindow().getDecorView();   // video 7, no comments yet
        waitFor(() -> root.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        // Posts a comment directly under the same account, so the refreshed comment list has
        // something new to bring.
        call("resource/video_comment/", "book_index=101&section_index=3&video_index=7&comment_content=第一条&phone_number=13800000001&access_token="
                + MainActivity.access_token);   // one comes from another phone
        View unit2 = row(root, R.id.cat_recycleLef, 3, 1), pull = root.findViewById(R.id.refresh);
        // A drag at x 100 from y 10 to y 400 (down, move, up): a 390 px pull on the refresh view.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));   // the comments asked for again
        }
        unit2.performClick();   // and unit 2's videos
        Thread.sleep(1000);   // the answers have come and wait for the main thread
        // The screen is destroyed before the main looper is idled, so the queued answers are
        // handled after it is gone.
        screen.pause().stop().destroy();   // the person has gone back meanwhile
        // No assertion follows: the test fails only if a callback run here throws against the
        // destroyed screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookWithoutSectionsShowsNone() throws Exception {
        Intent book = scanned(-1);   // no section named: the first one is taken
        // Every reply now reports status 0 with an empty sections array.
        replyToAll(200, "{\"status\":\"0\",\"sections\":[]}");
        RecyclerView sections = start(book).findViewById(R.id.cat_recycleLef);
        waitFor(() -> sections.getAdapter() != null);
        // The empty reply still sets an adapter, with zero items.
        assertEquals(0, sections.getAdapter().getItemCount());
    }
}
