/*
 * Fills each row of a reply list from a RepliesList item: a time label, a cover and a portrait
 * loaded through Picasso, the video title, nickname and reply text, and click handlers that open
 * other screens. The constructor fixes one reference time, so every row measures its age against
 * the moment the adapter was built, not when it is bound. Taps on the name or portrait open
 * MineActivity when the reply's other_phonenumber equals MainActivity.phone_number and
 * PerDataActivity otherwise. The title and cover open VideoActivity, and the reply text opens
 * CommentActivity. Portrait and cover taps also update counters in the shared Statistics touch map
 * and persist it.
 */
package com.gallebex.scanningschool.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.main.CommentActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.PerDataActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.activity.mine.MineActivity;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.mine.RepliesList;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReplyAdapter extends SimpleAdapter<RepliesList>{

    /**
     * One pattern, yyyy-MM-dd HH:mm:ss, serves both to format the reference time and to parse each
     * reply's datetime string.
     */
    private final SimpleDateFormat formatter;
    private Activity mActivity;
    private final Date curDate;
    /**
     * The reference time is kept as text, and bindData parses it back, which drops milliseconds,
     * so both sides of the difference are whole seconds.
     */
    private final String nowStr;
    /**
     * This is the same map object the Statistics singleton holds, so counts put here are visible
     * there too.
     */
    private final HashMap<String, Integer> touchs;

    public ReplyAdapter(Activity context, List<RepliesList> data) {
        super(context, data, R.layout.template_reply_comment);
        mActivity = context;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        curDate = new Date(System.currentTimeMillis());
        nowStr = formatter.format(curDate);
        touchs = Statistics.getInstance().touchs;
    }


    /**
     * Runs for each bound row and rebuilds everything, including new listener objects that capture
     * this row's data.
     */
    @Override
    public void bindData(BaseViewHolder holder, final RepliesList data, final int position) {
        try {
            // Any parse failure, such as a datetime not in the formatter's pattern, lands in the
            // empty catch, so the date label is not set and the rest of the row still binds.
            Date nowDate = formatter.parse(nowStr);
            Date showDate = formatter.parse(data.getDatetime());
            long diff = nowDate.getTime() - showDate.getTime();
            // Splits the millisecond difference into whole days, then leftover hours, then
            // leftover minutes; e.g. 90,061,000 ms gives day 1, hour 1, min 1.
            long day = diff / (24 * 60 * 60 * 1000);   //算出时间间隔的天数
            long hour = (diff - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long min = (diff - day * 24 * 60 * 60 * 1000 - hour * (60 * 60 * 1000)) / (60 * 1000);
            Calendar c = Calendar.getInstance();
            c.setTime(showDate);
            int year = c.get(Calendar.YEAR);
            // Calendar months count from zero, hence the +1.
            int month = c.get(Calendar.MONTH) + 1;
            int days = c.get(Calendar.DAY_OF_MONTH);
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            String days_str = days + "";
            String month_str = month + "";
            String hours_str = hours + "";
            String minutes_str = minutes + "";

            // hour can be negative only when diff is negative, that is, when the reply's datetime
            // is later than the reference time; in every other case the absolute time is shown.
            if (hour < 0) {
                holder.getTextView(R.id.tv_date).setText(min + "分钟前");
            } else {

                // Pads each part to two digits; e.g. month 3, day 7, 9:05 becomes 03-07  09:05.
                if (days < 10) {
                    days_str = "0" + days;
                }
                if (hours < 10) {
                    hours_str = "0" + hours;
                }
                if (minutes < 10) {
                    minutes_str = "0" + minutes;
                }
                if (month < 10) {
                    month_str = "0" + month;
                }
                holder.getTextView(R.id.tv_date).setText(month_str + "-" + days_str + "  " + hours_str + ":" + minutes_str);
            }
        } catch (Exception e) {
        }


        // fit() waits for the view's measured size and scales the cover into it; RGB_565 uses two
        // bytes per pixel instead of four, and the shared PhotoTag lets these requests be paused
        // or cancelled as a group.
        ImageView videoImage = (ImageView) holder.getView(R.id.drawee_view);
        Picasso.with(this.mActivity).load(ActivityCollector.toBrowserCode(data.getImage_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .fit()
                .centerInside()
                .into(videoImage);
        //视频封面

        final CircleImageView portraitImage=(CircleImageView) holder.getView(R.id.image);
        // No fit() here, so the portrait is decoded at its own size and the CircleImageView scales
        // it.
        Picasso.with(this.mActivity).load(ActivityCollector.toBrowserCode(data.getPortrait_url()))
                .tag("PhotoTag")
                .config(Bitmap.Config.RGB_565)
                .into(portraitImage);
        //用户头像


        holder.getTextView(R.id.tv_title).setText(data.getVideo_name());
        holder.getTextView(R.id.tv_name).setText(data.getNickname());

        holder.getTextView(R.id.tv_comment).setText(data.getReply_content());



        // This uses the same branching as the portrait listener below, but this one records no
        // statistic.
        holder.getTextView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getOther_phonenumber().equals(MainActivity.phone_number)) {
                    Intent intent = new Intent(mActivity, MineActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, PerDataActivity.class);
                    intent.putExtra("other_phonenumber", data.getOther_phonenumber());
                    mActivity.startActivity(intent);
                }
            }
        });

        holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
            // The counter is seeded from Statistics when bindData creates this listener. Each tap
            // increments this copy, stores it under key 15_3 and hands the whole map to
            // SpUtils.putHashMap under the name touchs, using mContext from SimpleAdapter.
            private int reply_3 = Statistics.getInstance().reply_3;
            @Override
            public void onClick(View v) {
                ++reply_3;
                touchs.put("15_3", reply_3);
                SpUtils.putHashMap(mContext, "touchs", touchs);
                if (data.getOther_phonenumber().equals(MainActivity.phone_number)) {
                    Intent intent = new Intent(mActivity, MineActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, PerDataActivity.class);
                    intent.putExtra("other_phonenumber", data.getOther_phonenumber());
                    mActivity.startActivity(intent);
                }
            }
        });

        holder.getTextView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three indexes select the video to open; the cover listener below passes the
                // same extras.
                Intent intent = new Intent(mActivity, VideoActivity.class);
                intent.putExtra("book_index", data.getBook_index());
                intent.putExtra("section_index", data.getSection_index());
                intent.putExtra("video_index", data.getVideo_index());
                mActivity.startActivity(intent);
            }
        });

        holder.getView(R.id.drawee_view).setOnClickListener(new View.OnClickListener() {
            // Same counting scheme as the portrait, seeded from Statistics.reply_2 and stored
            // under key 15_2.
            private int reply_2 = Statistics.getInstance().reply_2;
            @Override
            public void onClick(View v) {
                ++reply_2;
                touchs.put("15_2", reply_2);
                SpUtils.putHashMap(mContext, "touchs", touchs);
                Intent intent = new Intent(mActivity, VideoActivity.class);
                Log.d("xxx", "onClick: "+data.getBook_index()+data.getSection_index());
                intent.putExtra("book_index", data.getBook_index());
                intent.putExtra("section_index", data.getSection_index());
                intent.putExtra("video_index", data.getVideo_index());
                mActivity.startActivity(intent);
            }
        });

        holder.getView(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the comment index and a tab extra of 1 to the video indexes.
                Intent intent = new Intent(mActivity, CommentActivity.class);
                intent.putExtra("book_index", data.getBook_index());
                intent.putExtra("section_index", data.getSection_index());
                intent.putExtra("video_index", data.getVideo_index());
                intent.putExtra("comment_index", data.getComment_index());
                intent.putExtra("tab", 1);
                mActivity.startActivity(intent);
            }
        });


    }


}
