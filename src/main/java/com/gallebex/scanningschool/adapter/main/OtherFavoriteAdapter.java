/*
 * Lists favorite videos grouped by month. The constructor parses each item's datetime once and
 * stores its month number on the item. bindData later compares that stored month with the previous
 * item's month to decide whether the row shows a month header. Each row also loads the item's
 * image through Picasso, from the address returned by ActivityCollector.toBrowserCode, and shows
 * the video name.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.mine.MineList;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OtherFavoriteAdapter extends SimpleAdapter<MineList> {
    public OtherFavoriteAdapter(Activity context, List<MineList> data) {
        super(context, data, R.layout.template_favorite_list);
        mContext = context;
        mData = data;
        //1.将取出来的日期字符串转换为月份
        for (int i = 0; i < mData.size(); i++) {
            // The pattern expects year-month-day hour:minute:second text. An item whose string
            // fails to parse is skipped by the continue, so its month keeps whatever value the
            // bean already held.
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = null;
            try {
                d1 = formatter2.parse(mData.get(i).getDatetime());
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }
            Calendar cd = Calendar.getInstance();
            cd.setTime(d1);
            // Calendar.MONTH counts from zero, so adding 1 gives 1 for January through 12 for
            // December, which is the number shown before the month suffix.
            int month = cd.get(Calendar.MONTH) + 1;
            mData.get(i).setMonth(month);
        }
    }

    @Override
    public void bindData(BaseViewHolder holder, MineList data, int position) {
        //0.对回收了的Holder里面的特定的状态所进行的操作
        if (position != 0) {
            // The header appears only where the month changes. For months 3, 3, 4 the rows show
            // the header for 3, then no header, then the header for 4.
            if (mData.get(position).getMonth() == mData.get(position - 1).getMonth()) {
                holder.getTextView(R.id.tv_date).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.tv_date).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_date).setText(mData.get(position).getMonth() + "月");
            }
        } else {
            // Row 0 has no predecessor to compare with, so it sets the header text
            // unconditionally.
            holder.getTextView(R.id.tv_date).setText(mData.get(position).getMonth() + "月");
        }
        //2.更新UI
        ImageView draweeView = holder.getView(R.id.drawee_view);
        Picasso.with(mContext)
                .load(ActivityCollector.toBrowserCode(data
                        .getImage_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .fit()
                .centerInside()
                .into(draweeView);
        holder.getTextView(R.id.tv_title).setText(data.getVideo_name());
    }

}
