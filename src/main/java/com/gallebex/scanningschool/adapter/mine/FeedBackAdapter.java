/*
 * Binds each feedback entry into template_back, showing its title and its datetime string exactly
 * as received, with no parsing or formatting.
 */
package com.gallebex.scanningschool.adapter.mine;

import android.app.Activity;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.mine.FeedList;

import java.util.List;

public class FeedBackAdapter extends SimpleAdapter<FeedList> {
    public FeedBackAdapter(Activity context, List<FeedList> data) {
        super(context,data,R.layout.template_back);
    }

    @Override
    public void bindData(BaseViewHolder holder, FeedList data, int position) {
        holder.getTextView(R.id.textView).setText(data.getTitle());
        holder.getTextView(R.id.tv_time).setText(data.getDatetime());
    }

}
