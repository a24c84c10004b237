/*
 * Binds each NoticeList item into a template_system row, showing its content and its datetime
 * string as received, with no parsing and no click handling.
 */
package com.gallebex.scanningschool.adapter.mine;

import android.app.Activity;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.mine.NoticeList;

import java.util.List;

public class SystemAdapter extends SimpleAdapter<NoticeList> {
    public SystemAdapter(Activity context, List<NoticeList> data) {
        super(context, data, R.layout.template_system);
    }


    @Override
    public void bindData(BaseViewHolder holder, NoticeList data, int position) {
        // Unlike the reply list, the time string is shown without reformatting.
        holder.getTextView(R.id.tv_time).setText(data.getDatetime());
        holder.getTextView(R.id.textView).setText(data.getContent());
    }
}
