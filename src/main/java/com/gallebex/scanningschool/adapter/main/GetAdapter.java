/*
 * Fills each row of a list of upvotes on the user's comments with a relative or formatted time,
 * the video image, the voter's avatar and name, the video title and a fixed caption. Tapping the
 * name or avatar opens the voter's profile, or the signed-in user's own page when the phone
 * numbers match. Tapping the title or image opens VideoActivity at the video's book, section and
 * video index. Taps on the avatar and the image also raise per-listener counters, which are
 * written into the shared touchs map from Statistics, and the whole map is saved to preferences
 * under touchs.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.PerDataActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.activity.mine.MineActivity;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.UpvoteList;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GetAdapter extends SimpleAdapter<UpvoteList> {

    private Activity mActivity;
    /**
     * Same map object that Statistics holds, so puts made here show wherever that map is read;
     * keys 16_2 and 16_3 count avatar and image taps.
     */
    private final HashMap<String, Integer> touchs;

    public GetAdapter( Activity context, List<UpvoteList> data ) {
        // Rows use the template_get_comment layout; the activity is kept for Picasso and for
        // starting intents.
        super(context, data, R.layout.template_get_comment);
        mActivity = context;
        touchs = Statistics.getInstance().touchs;
    }

    @Override
    public void bindData( BaseViewHolder holder, final UpvoteList data, int position ) {
        // Formatting now and parsing it back drops the milliseconds, so both times are compared at
        // whole-second precision with the same pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        try {
            Date date = formatter.parse(str);
            // The item's datetime must match yyyy-MM-dd HH:mm:ss; otherwise parse throws and the
            // catch below leaves tv_date as it was.
            Date d1 = formatter.parse(data.getDatetime());
            long diff = date.getTime() - d1.getTime();//这样得到的差值是毫秒级别
            // Splits the millisecond gap into whole days, then the hours and minutes left over; a
            // gap of 90,061,000 ms gives 1 day, 1 hour and 1 minute.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);

            Calendar c = Calendar.getInstance();
            c.setTime(d1);
            int year = c.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            String day_s = day + "";
            String month_s = month + "";
            String hour_s = hour + "";
            String minute_s = minute + "";
            // The minutes-ago text appears only when hours is negative, which happens when the
            // datetime is later than now; every other gap shows month, day and time.
            if (hours < 0) {//分钟前
                holder.getTextView(R.id.tv_date).setText(minutes + "分钟前");

            } else {//月--日(不满十于十位补零）
                // Each field below 10 gets a leading zero, so day 7, hour 9 and minute 5 read 07,
                // 09 and 05.
                if (day < 10) {
                    day_s = "0" + day_s;
                }
                if (hour < 10) {
                    hour_s = "0" + hour_s;
                }
                if (minute < 10) {
                    minute_s = "0" + minute_s;
                }
                if (month < 10) {
                    month_s = "0" + month_s;
                }
                holder.getTextView(R.id.tv_date).setText(month_s + "-" + day_s + "  " + hour_s + ":" + minute_s);

            }

        } catch (Exception ignored) {
        }
        ImageView draweeView = (ImageView) holder.getView(R.id.drawee_view);
        // The video image and the avatar share the PhotoTag tag, so Picasso can pause, resume or
        // cancel them as one group.
        Picasso.with(mActivity)
                .load(ActivityCollector.toBrowserCode(data.getImage_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .fit().centerInside()
                .into(draweeView);

        CircleImageView draweeView1 = (CircleImageView) holder.getView(R.id.image);
        Picasso.with(mActivity).load(ActivityCollector.toBrowserCode(data.getPortrait_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .into(draweeView1);

        holder.getTextView(R.id.tv_title).setText(data.getVideo_name());
        holder.getTextView(R.id.tv_name).setText(data.getNickname());
        // The caption is fixed text, the same for every row.
        holder.getTextView(R.id.tv_comment).setText("点赞了你的评论");

        holder.getTextView(R.id.tv_name).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (data.getOther_phonenumber().equals(MainActivity.phone_number)){
                    Intent intent = new Intent(mActivity, MineActivity.class);
                    mActivity.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(mActivity, PerDataActivity.class);
                    intent.putExtra("other_phonenumber",data.getOther_phonenumber());
                    mActivity.startActivity(intent);

                }
            }
        } );
        // Routes like the name tap, but also counts the tap before navigating.
        holder.getView(R.id.image).setOnClickListener( new View.OnClickListener() {
            // Copied from Statistics when this listener is created, and each listener counts on
            // its own copy; with get_2 at 5 at bind time, the first tap stores 6 under 16_2 while
            // the value in Statistics stays 5.
            int get_2 = Statistics.getInstance().get_2;
            @Override
            public void onClick( View v ) {
                get_2++;
                touchs.put("16_2",get_2);
                // The whole map is written on every tap, so it holds all the keys, not only this
                // one.
                SpUtils.putHashMap(mContext,"touchs",touchs);
                if (data.getOther_phonenumber().equals(MainActivity.phone_number)){
                    Intent intent = new Intent(mActivity, MineActivity.class);
                    mActivity.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(mActivity, PerDataActivity.class);
                    intent.putExtra("other_phonenumber",data.getOther_phonenumber());
                    mActivity.startActivity(intent);

                }

            }
        } );
        // The title and the image both open VideoActivity with the three indexes that locate the
        // video.
        holder.getTextView(R.id.tv_title).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent(mActivity, VideoActivity.class);
                intent.putExtra("book_index", data.getBook_index());
                intent.putExtra("section_index", data.getSection_index());
                intent.putExtra("video_index", data.getVideo_index());
                mActivity.startActivity(intent);

            }
        } );
        // Counts the same way as the avatar, with get_3 under key 16_3.
        holder.getView(R.id.drawee_view).setOnClickListener( new View.OnClickListener() {
            int get_3 = Statistics.getInstance().get_3;
            @Override
            public void onClick( View v ) {
                get_3++;
                touchs.put("16_3",get_3);
                SpUtils.putHashMap(mContext,"touchs",touchs);
                Intent intent = new Intent(mActivity, VideoActivity.class);
                intent.putExtra("book_index", data.getBook_index());
                intent.putExtra("section_index", data.getSection_index());
                intent.putExtra("video_index", data.getVideo_index());
                mActivity.startActivity(intent);

            }
        } );

    }

}
