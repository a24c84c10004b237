package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.gallebex.scanningschool.AppHarness;

import static org.robolectric.Shadows.shadowOf;

/** The way to a book's videos, and what the tests of its screens read there. */
public abstract class VideoHarness extends AppHarness {
    static final String S = "http://203.0.113.10:80/static/", PAGE1 = S + "wap/index.html?book_index=101&pharse_index=1&video_index=1";

    /** A scan opens the book's section (ScanActivity's extras); signed in as 小明 or as a guest. */
    protected VideoActivity open(boolean signedIn, int book, int section) {
        MainActivity main = signedIn ? signIn("13800000001", "123456") : asGuest();
        return (VideoActivity) start(new Intent(main, VideoActivity.class).putExtra("sign", MainActivity.sign)
                .putExtra("book_index", book).putExtra("section_index", section).putExtra("video_action", 1));
    }

    /** Row i of a list, laid out, once the list holds n rows. */
    protected View row(View root, int list, int n, int i) {
        RecyclerView l = root.findViewById(list);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getItemCount() == n && !l.isLayoutRequested()
                && l.findViewHolderForAdapterPosition(i) != null);
        return l.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static int image(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
