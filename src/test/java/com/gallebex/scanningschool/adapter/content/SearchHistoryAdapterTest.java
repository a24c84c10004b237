/*
 * Checks with Robolectric that SearchHistoryAdapter puts each string of its list into the cat_list
 * text view of its own row, in the same order as the list.
 */
package com.gallebex.scanningschool.adapter.content;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallebex.scanningschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryAdapterTest {

    @Test
    public void bindsEachStringIntoARow() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new SearchHistoryAdapter(context, Arrays.asList("光合作用", "勾股定理", "过去进行时")));
        // The list is measured and laid out at exactly 320 by 480 px because a RecyclerView
        // creates and binds its rows only during layout; without these two calls it would have no
        // children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);

        // The count relies on all three rows fitting into the 480 px height, so that each item is
        // a laid-out child.
        assertEquals(3, list.getChildCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            // Child i is row i only because nothing has scrolled.
            shown[i] = ((TextView) list.getChildAt(i).findViewById(R.id.cat_list)).getText().toString();
        }
        assertEquals(Arrays.asList("光合作用", "勾股定理", "过去进行时"), Arrays.asList(shown));
    }
}
