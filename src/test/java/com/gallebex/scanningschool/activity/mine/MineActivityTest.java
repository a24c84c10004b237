package com.gallebex.scanningschool.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest extends AppHarness {

    private MineActivity mine(boolean signedIn) {
        (signedIn ? signIn("13800000001", "123456") : asGuest()).findViewById(R.id.main_mine).performClick();
        return followTo(MineActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myPageShowsMeAndMyCounts() {
        MineActivity mine = mine(true);
        waitFor(() -> text(mine, R.id.tv_name).equals("小明"));
        assertEquals("每天进步一点点", text(mine, R.id.tv_qianming));
        assertEquals("1 关注", text(mine, R.id.tv_follow));
        assertEquals("2 粉丝", text(mine, R.id.tv_fans));
        assertEquals(R.mipmap.man_check, res((ImageView) mine.findViewById(R.id.im_sex)));
        assertEquals(View.GONE, mine.findViewById(R.id.no_login).getVisibility());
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
        data.findViewById(R.id.im_edit).performClick();
        EditActivity edit = followTo(EditActivity.class);
        assertEquals("小明", text(edit, R.id.ed_nickname));
        ((EditText) edit.findViewById(R.id.ed_nickname)).setText("小明明");
        edit.findViewById(R.id.rb_girl).performClick();
        ((Spinner) edit.findViewById(R.id.sp_grade)).setSelection(4);
        ((EditText) edit.findViewById(R.id.ed_signature)).setText("天天向上");
        ((EditText) edit.findViewById(R.id.ed_area0)).setText("浙江省");
        ((EditText) edit.findViewById(R.id.ed_area1)).setText("杭州市");
        edit.findViewById(R.id.bt_save).performClick();
        waitForToast("保存成功");
        back(edit, data);
        waitFor(() -> text(data, R.id.ed_name).equals("小明明"));
        assertEquals("高一", text(data, R.id.classs));
        assertEquals("浙江省杭州市", text(data, R.id.area));
        assertEquals("天天向上", text(data, R.id.qm));
        assertEquals(R.mipmap.girl_check, res((ImageView) data.findViewById(R.id.ed_sex)));
        data.findViewById(R.id.im_back).performClick();
        back(data, mine);
        waitFor(() -> text(mine, R.id.tv_name).equals("小明明"));
        assertEquals("天天向上", text(mine, R.id.tv_qianming));
        assertEquals(R.mipmap.girl_check, res((ImageView) mine.findViewById(R.id.im_sex)));
    }

    @Test
    public void aboutShowsTheVersion() {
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
        mine.findViewById(R.id.linearLayout1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_commit).performClick();
        followTo(LoginActivity.class);
        mine.findViewById(R.id.tv_login).performClick();
        followTo(LoginActivity.class);
    }

    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
