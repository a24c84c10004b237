/*
 * Tests my page and the screens it opens. These cover the profile read from the server with its
 * downloaded portrait, and profile edits made through MineDataActivity and EditActivity whose
 * result is passed back to both screens. They also cover the about screen, the guest state where
 * each protected entry asks the user to log in, and sessions ended elsewhere. MineHarness helpers
 * read texts and drawable resource ids from views and hand activity results back by hand.
 */
package com.gallebex.scanningschool.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest extends MineHarness {

    @Test
    public void myPageShowsMeAndMyCounts() {
        MineActivity mine = mine(true);
        waitFor(() -> text(mine, R.id.tv_name).equals("小明"));
        assertEquals("每天进步一点点", text(mine, R.id.tv_qianming));
        assertEquals("1 关注", text(mine, R.id.tv_follow));
        assertEquals("2 粉丝", text(mine, R.id.tv_fans));
        // image returns the resource id the drawable was created from, so this checks the male
        // marker icon.
        assertEquals(R.mipmap.man_check, image(mine.findViewById(R.id.im_sex)));
        assertEquals(View.GONE, mine.findViewById(R.id.no_login).getVisibility());
        // the portrait comes from the server (stubs/server/files/portrait/u1.png) and is kept for the next visit
        CircleImageView portrait = (CircleImageView) mine.findViewById(R.id.drawee_view);
        // Picasso hands over its bitmap after a delay, hence waitInTime; a BitmapDrawable whose
        // resource id is 0 came from the download, not from a placeholder resource.
        waitInTime(() -> portrait.getDrawable() instanceof BitmapDrawable && image(portrait) == 0);
        // The portrait is kept under key P of the Image preferences; the empty default makes a
        // missing entry read as not yet saved.
        waitFor(() -> !mine.getSharedPreferences("Image", Context.MODE_PRIVATE).getString("P", "").isEmpty());
    }

    @Test
    public void editedProfileShowsOnBothScreens() {
        MineActivity mine = mine(true);
        waitFor(() -> text(mine, R.id.tv_name).equals("小明"));
        mine.findViewById(R.id.tv_name).performClick();
        MineDataActivity data = followTo(MineDataActivity.class);
        waitFor(() -> text(data, R.id.ed_name).equals("小明"));
        assertEquals("初二", text(data, R.id.classs));
        assertEquals("北京市海淀区", text(data, R.id.area));
        // The editor opens only once the data has loaded; the no-network test shows the same tap
        // doing nothing otherwise.
        data.findViewById(R.id.im_edit).performClick();
        EditActivity edit = followTo(EditActivity.class);
        assertEquals("小明", text(edit, R.id.ed_nickname));
        assertEquals("初二", ((Spinner) edit.findViewById(R.id.sp_grade)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.ed_nickname)).setText("小明明");
        // The later asserts show that grade position 4 displays as 高一 and that the two area fields
        // are joined with no separator.
        edit.findViewById(R.id.rb_girl).performClick();
        ((Spinner) edit.findViewById(R.id.sp_grade)).setSelection(4);
        ((EditText) edit.findViewById(R.id.ed_signature)).setText("天天向上");
        ((EditText) edit.findViewById(R.id.ed_area0)).setText("浙江省");
        ((EditText) edit.findViewById(R.id.ed_area1)).setText("杭州市");
        edit.findViewById(R.id.bt_save).performClick();
        waitForToast("保存成功");
        // Robolectric needs the result delivered by hand; back checks that the editor is finishing
        // and passes its result code and intent to the data screen.
        back(edit, data);
        waitFor(() -> text(data, R.id.ed_name).equals("小明明"));
        assertEquals("高一", text(data, R.id.classs));
        assertEquals("浙江省杭州市", text(data, R.id.area));
        assertEquals("天天向上", text(data, R.id.qm));
        assertEquals(R.mipmap.girl_check, image(data.findViewById(R.id.ed_sex)));
        data.findViewById(R.id.im_back).performClick();
        // The same hand-off carries the change up to my page, which then shows the new name,
        // signature and icon.
        back(data, mine);
        waitFor(() -> text(mine, R.id.tv_name).equals("小明明"));
        assertEquals("天天向上", text(mine, R.id.tv_qianming));
        assertEquals(R.mipmap.girl_check, image(mine.findViewById(R.id.im_sex)));
    }

    @Test
    public void myPageWithoutAPortraitAndMyDataWithoutNetwork() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        // Every later request is answered with status 0 and only a nickname and sex, so the
        // portrait code must cope with no URL.
        replyToAll(200, "{\"status\":\"0\",\"nickname\":\"小明\",\"sex\":\"男\"}");   // no portrait_url
        // A one-slot array lets the lambda record a crash, since lambdas capture only effectively
        // final locals.
        Throwable[] crash = {null};
        // The old handler is saved so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);   // as Android, which ends the app
        try {
            main.findViewById(R.id.main_mine).performClick();
            MineActivity mine = followTo(MineActivity.class);
            waitFor(() -> text(mine, R.id.tv_name).equals("小明"));
            Thread.sleep(1000);   // the portrait is fetched on a thread of its own
            // A crash on the portrait thread would have reached the handler and been stored in the
            // slot.
            assertNull(crash[0]);
            // From here on requests fail as if offline, so opening my data shows the toast and
            // loads nothing.
            noNetwork();
            mine.findViewById(R.id.tv_name).performClick();
            MineDataActivity data = followTo(MineDataActivity.class);
            waitForToast("网络不给力");
            data.findViewById(R.id.im_edit).performClick();   // nothing to edit yet
            // getNextStartedActivity returns null when no activity was started, proving that the
            // tap was ignored.
            assertNull(shadowOf(data).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        // The about row is found by its label text, and the label's parent layout is the view that
        // gets clicked.
        MineActivity mine = mine(true);
        ((View) findText(mine.getWindow().getDecorView(), "关于我们").getParent()).performClick();
        AboutActivity about = followTo(AboutActivity.class);
        assertEquals("版本 1.0", text(about, R.id.about_version));
    }

    @Test
    public void guestIsAskedToLogIn() {
        MineActivity mine = mine(false);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.no_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.login).getVisibility());
        // Each of these five entries must open a dialog for a guest; cancelling closes it before
        // the next entry, so getLatestDialog returns the one just opened.
        for (int id : new int[]{R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3, R.id.tv_follow, R.id.drawee_view}) {
            mine.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.bt_cancel).performClick();
            assertFalse(dialog.isShowing());
        }
        // The settings entry's dialog is confirmed instead, which leads to login; the page's login
        // text leads there as well.
        mine.findViewById(R.id.linearLayout4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        followTo(LoginActivity.class);
        mine.findViewById(R.id.tv_login).performClick();
        followTo(LoginActivity.class);
    }

    @Test
    public void editWithEndedSession() throws Exception {
        MineActivity mine = mine(true);
        waitFor(() -> text(mine, R.id.tv_name).equals("小明"));
        mine.findViewById(R.id.tv_name).performClick();
        MineDataActivity data = followTo(MineDataActivity.class);
        waitFor(() -> text(data, R.id.ed_name).equals("小明"));
        data.findViewById(R.id.im_edit).performClick();
        EditActivity edit = followTo(EditActivity.class);
        ((EditText) edit.findViewById(R.id.ed_nickname)).setText("小明明");
        // The edit is typed first and the session is ended just before saving, so the save request
        // is the one refused.
        loginElsewhere();
        edit.findViewById(R.id.bt_save).performClick();
        // The edit screens use a toast text that differs from the one the message and list screens
        // show.
        waitForToast("该手机在其他地方登录");
        followTo(LoginActivity.class);
        // Every screen in the chain is closed, not only the editor.
        assertTrue(mine.isFinishing() && data.isFinishing() && edit.isFinishing());
        // my page opened again with the ended session sends me to log in as well
        MineActivity again = (MineActivity) start(new android.content.Intent(mine, MineActivity.class));
        waitForToast("该手机在其他地方登录");
        followTo(LoginActivity.class);
        assertTrue(again.isFinishing());
    }
}
