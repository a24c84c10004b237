package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static int image(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Posts to the server as another phone would; returns its answer. */
    protected static String call(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:80/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
