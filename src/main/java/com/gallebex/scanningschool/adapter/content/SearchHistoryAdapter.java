/*
 * Shows a list of search history strings, one row per string, by filling the search history
 * template through SimpleAdapter.
 */
package com.gallebex.scanningschool.adapter.content;

import android.content.Context;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;

import java.util.List;

/**
 * 搜索历史适配器
 */

public class SearchHistoryAdapter extends SimpleAdapter<String> {
    public SearchHistoryAdapter(Context context, List<String> data) {
        super(context, data, R.layout.template_search_history);
    }

    @Override
    public void bindData(BaseViewHolder holder, String data, int position) {
        // Each string is shown as-is in the row's cat_list TextView.
        holder.getTextView(R.id.cat_list).setText(data);
    }


}
