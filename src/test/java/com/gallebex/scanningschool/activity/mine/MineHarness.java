package com.gallebex.scanningschool.activity.mine;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way to my page and what the tests of my page, lists and other people's pages read on screen. */
public abstract class MineHarness extends AppHarness {

    /** From the launcher to my page, signed in as 13800000001 (小明) or as a guest. */
    protected MineActivity mine(boolean signedIn) {
        (signedIn ? signIn("13800000001", "123456") : asGuest()).findViewById(R.id.main_mine).performClick();
        return followTo(MineActivity.class);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits as waitFor does, letting the clock run on too (Picasso hands its images over after a delay). */
    protected void waitInTime(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits until the list shows n rows. */
    protected RecyclerView rows(Activity a, int id, int n) {
        RecyclerView list = (RecyclerView) a.findViewById(id);
        waitFor(() -> (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) == n && list.getChildCount() == n);
        return list;
    }

    /** The row at position i, once the list has laid it out. */
    protected View row(RecyclerView list, int i) {
        waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A finger's tap on the middle of the view, given to its window as touch events. */
    protected void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    protected static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
