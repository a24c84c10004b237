/*
 * Binds each OtherComment into a history row showing the video name, the comment text, a
 * thumbnail, and the posting time split into a clock part and a month-day part.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.main.OtherComment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataAdapter extends SimpleAdapter<OtherComment> {

    private Activity mActivity;

    public DataAdapter(Activity context, List<OtherComment> data) {
        super(context, data, R.layout.template_data_history);
        mActivity = context;
    }
    @Override
    public void bindData(final BaseViewHolder holder, final OtherComment data, final int position) {
        // A new formatter is made on every bind; the text must match "yyyy-MM-dd HH:mm:ss" or
        // parsing fails.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = formatter.parse(data.getDatetime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d1);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String day_s = day+"";
            String month_s = month+"";
            String hour_s = hour+"";
            String minute_s = minute+"";
                // Each part is padded to two digits, e.g. day 7 becomes "07" and minute 5 becomes
                // "05".
                if (day<10){
                    day_s = "0" + day_s;
                }
                if (hour<10){
                    hour_s = "0" + hour_s;
                }
                if (minute<10){
                    minute_s = "0" + minute_s;
                }
                if (month<10){
                    month_s = "0" + month_s;
                }
            // A post on June 7 at 8:05 shows "  08:05" in tv_time, with two leading spaces, and
            // "06-07" in tv_date; the year is not shown.
            holder.getTextView(R.id.tv_time).setText( "  " +hour_s + ":" + minute_s);
            holder.getTextView(R.id.tv_date).setText(month_s + "-" + day_s);
        }catch (Exception e){
        }
        ImageView draweeView = (ImageView) holder.getView(R.id.drawee_view);
        // RGB_565 halves bitmap memory compared with four-byte pixels, and fit().centerInside()
        // scales the image to the view's bounds.
        Picasso.with(mActivity).load(ActivityCollector.toBrowserCode(data.getImage_url())).tag("PhotoTag").config(Bitmap.Config.RGB_565).fit().centerInside().into(draweeView);

        holder.getTextView(R.id.tv_title).setText(data.getVideo_name());
        holder.getTextView(R.id.textcomment).setText(data.getComment_content());
    }
}
