/*
 * Drives CategoryVideoListAdapter directly through two Robolectric tests, with AppHarness
 * providing replyToAll and settle. The first builds the adapter with one video and adds two more
 * through addData. After layout it checks that the highlight stays with the video whose
 * video_index matches VideoActivity.video_index, even though that video has moved from the first
 * row to the last. The second answers every HTTP request with an HTML body and checks that up
 * leaves no toast behind.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallebex.scanningschool.AppHarness;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.bean.main.VideoList2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** No screen calls this adapter's up or addData today, so they are driven directly. */
@RunWith(RobolectricTestRunner.class)
public class CategoryVideoListAdapterTest extends AppHarness {

    /**
     * This is the same Gson TypeToken parse as in CategoryAdapterTest, but into VideoList2 beans.
     */
    private static List<VideoList2> videos(String json) {
        return new Gson().fromJson(json, new TypeToken<List<VideoList2>>() { }.getType());
    }

    /**
     * Row i is the i-th laid-out child, which holds only while the list has not scrolled.
     */
    private static int color(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.cat_text_title)).getCurrentTextColor();
    }

    @Test
    public void videosAddedAtTheTopLeaveTheChosenOneHighlighted() {
        VideoActivity.video_index = 1;
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        CategoryVideoListAdapter adapter = new CategoryVideoListAdapter(a, videos("[{\"video_name\":\"单词讲解\",\"video_index\":1}]"));
        list.setAdapter(adapter);
        adapter.addData(videos("[{\"video_name\":\"句型练习\",\"video_index\":2},{\"video_name\":\"课文朗读\",\"video_index\":3}]"));
        // A height of 1920 px leaves room for all three rows, so every one of them is laid out and
        // can be read as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1920);

        assertEquals(3, list.getChildCount());
        assertEquals(Color.BLACK, color(list, 0));
        assertEquals(Color.BLACK, color(list, 1));
        // The video with video_index 1 was the adapter's only item, but addData put the two new
        // videos above it, so the highlighted row is now row 2 while rows 0 and 1 are black.
        assertEquals(Color.parseColor("#b1c534"), color(list, 2));
    }

    @Test
    public void voteAnsweredWithoutJsonChangesNothing() throws Exception {
        // These statics are filled in before up is called and stay set for any later test in the
        // same process.
        MainActivity.phone_number = "13800000001";
        MainActivity.access_token = "token";
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // From here every request gets status 200 with an HTML body, a successful reply that
        // cannot be parsed as JSON.
        replyToAll(200, "<html>busy</html>");
        new CategoryVideoListAdapter(a, new ArrayList<>()).up(1, "http://203.0.113.10:80/api/resource/video_upvote/");
        settle();
        // A null latest toast means that no toast at all was shown during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
