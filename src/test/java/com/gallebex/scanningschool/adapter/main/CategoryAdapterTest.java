/*
 * Checks that CategoryAdapter, after setDatas swaps its one-section list for two sections, lays
 * out one row per section. The chosen section is set through the static
 * VideoActivity.section_index, and its row text is coloured #b1c534 while every other row is
 * black. The adapter is built, attached and refilled before any layout, so the first measure and
 * layout already bind the two-section list.
 */
package com.gallebex.scanningschool.adapter.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.bean.main.VideoList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** No screen hands this adapter a new list today (setDatas), so it is driven directly. */
@RunWith(RobolectricTestRunner.class)
public class CategoryAdapterTest {

    /**
     * Gson needs the anonymous TypeToken subclass to keep the element type, because with a plain
     * List.class it would build generic maps instead of VideoList beans.
     */
    private static List<VideoList> sections(String json) {
        return new Gson().fromJson(json, new TypeToken<List<VideoList>>() { }.getType());
    }

    @Test
    public void aLongerSectionListIsShownWithTheChosenOneHighlighted() {
        // The static is shared by every test in the process, so it is set before any row binds;
        // the test leaves it set afterwards.
        VideoActivity.section_index = 1;
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        CategoryAdapter adapter = new CategoryAdapter(context, sections("[{\"section_name\":\"Unit 1\",\"section_index\":1}]"));
        list.setAdapter(adapter);
        // setDatas is followed by notifyDataSetChanged, so the rows show the two-section list
        // whether or not setDatas notifies the list itself.
        adapter.setDatas(sections("[{\"section_name\":\"Unit 1\",\"section_index\":1},{\"section_name\":\"Unit 2\",\"section_index\":2}]"));
        adapter.notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);

        assertEquals(2, list.getChildCount());
        // Row 0 holds the section with section_index 1, which matches the chosen value 1, so only
        // it takes the highlight colour; row 1 stays black.
        assertEquals(Color.parseColor("#b1c534"), ((TextView) list.getChildAt(0).findViewById(R.id.cat_list)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(1).findViewById(R.id.cat_list)).getCurrentTextColor());
    }
}
