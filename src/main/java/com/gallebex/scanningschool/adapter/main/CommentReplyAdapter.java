/*
 * Binds each CommentReply into a reply row with avatar, nickname, content, upvote count and a
 * timestamp that is relative when under an hour old. Tapping the zan view sends an upvote request
 * through up(), which carries both the static CommentActivity.comment_index and the reply's own
 * index. The response status then decides on the main thread whether the item's zan flag and shown
 * count flip, whether the user is sent to login, or whether a toast appears. Guests, detected
 * through MainActivity.sign, get a toast instead of a request.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.CommentActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.main.CommentReply;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyAdapter extends SimpleAdapter<CommentReply> {

    private Activity mActivity;
    private ImageView zan;
    private boolean isZan = false;
    private SimpleDateFormat formatter;
    /**
     * Reference "now" captured in the constructor; every row's age is computed against it, so the
     * labels stay fixed while this adapter exists.
     */
    private Date date;

    public CommentReplyAdapter(Activity context, List<CommentReply> data) {
        super(context, data, R.layout.template_comment_reply);
        mActivity = context;
        // Formatting and reparsing the current time drops milliseconds, matching the second
        // precision of the parsed reply times.
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        try {
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindData(final BaseViewHolder holder, final CommentReply data, final int position) {

        try {
            Date d1 = formatter.parse(data.getDatetime());
            long diff = date.getTime() - d1.getTime();
            // Same day/hour/minute split as the comment list: a reply 30 minutes older than the
            // reference gives days 0, hours 0, minutes 30 and shows "30分钟前".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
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
            if (days==0 && hours==0){
                holder.getTextView(R.id.tv_time).setText(minutes+"分钟前");
            }else {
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
                // Older replies show zero-padded month-day and clock, e.g. "11-02  18:04", without
                // the year.
                holder.getTextView(R.id.tv_time).setText(month_s + "-" + day_s + "  " + hour_s + ":" + minute_s);

            }

        }catch (Exception e){
        }
        CircleImageView draweeView1 = (CircleImageView) holder.getView(R.id.drawee_view);
        zan = (ImageView) holder.getView(R.id.im_zan);
        Picasso.with(mActivity).load(ActivityCollector.toBrowserCode(data.getPortrait_url())).into(draweeView1);
        holder.getTextView(R.id.text_title).setText(data.getNickname());
        holder.getTextView(R.id.text_comment).setText(data.getContent() + "");
        holder.getTextView(R.id.tv_zan).setText(data.getUpvote() + "");
        // ListAdapter-style mirroring: upvote_status 0 means not upvoted, and the zan flag is set
        // to match so up() toggles from the server's state.
        if (data.getUpvote_status() == 0) {
            holder.getImageView(R.id.im_zan).setImageResource(R.mipmap.zan_no);
            data.setZan(false);
        } else {
            holder.getImageView(R.id.im_zan).setImageResource(R.mipmap.zan_check);
            data.setZan(true);
        }
        // The click target is the view with id zan, while the icon that changes is im_zan.
        holder.getView(R.id.zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.sign.equals("true")) {
                    // Guests get a toast saying the action is unavailable in visitor mode, and no
                    // request is sent.
                    up(mData.get(position).getReply_index(), "http://203.0.113.10:80/api/resource/reply_upvote/",holder,position);
                } else {
                    ToastUtils.show(mActivity, "当前为游客状态，不能进行此操作");
                }
            }
        });
    }

    /**
     * Posts an upvote toggle for the reply at position and, when the server answers, updates the
     * item and the row held in holder.
     */
    public void up(final int reply_index, String up_url, final BaseViewHolder holder, final int position) {
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        // One-second connect and write timeouts make a slow connection fail quickly; such failures
        // are ignored in onFailure.
        ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
        OkHttpClient client = ClientBuilder.build();
        // The comment_index comes from the static CommentActivity.comment_index, so it identifies
        // whichever comment that field holds when the tap happens.
        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token)
                .add("book_index", VideoActivity.book_index + "")
                .add("section_index", VideoActivity.section_index + "")
                .add("video_index", VideoActivity.video_index + "")
                .add("comment_index", CommentActivity.comment_index + "")
                .add("reply_index", reply_index + "")
                .build();
        Request request = new Request.Builder()
                .url(up_url)
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        // The callback runs on an OkHttp background thread; only 2xx responses with a JSON
        // "status" get past it to the main thread.
        client.newCall(request).enqueue(new Callback() {
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String val = response.body().string();
                    try {
                        status = new JSONObject(val).getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status "0" flips the zan flag and moves the shown count by one, e.g.
                            // "3" becomes "4" on upvote and "2" on removal, by parsing tv_zan's
                            // current text.
                            if (status.equals("0")) {
                                mData.get(position).setZan(!mData.get(position).isZan());
                                if (mData.get(position).isZan()){
                                    holder.getImageView(R.id.im_zan).setImageResource(R.mipmap.zan_check);
                                    holder.getTextView(R.id.tv_zan).setText(Integer.valueOf(holder.getTextView(R.id.tv_zan).getText().toString()) + 1+"" );
                                }else {
                                    holder.getImageView(R.id.im_zan).setImageResource(R.mipmap.zan_no);
                                    holder.getTextView(R.id.tv_zan).setText(Integer.valueOf(holder.getTextView(R.id.tv_zan).getText().toString()) - 1+"" );
                                }

                            } else if (status.equals("1")) {
                                // Status "1" means the number is logged in elsewhere:
                                // ActivityCollector.deletePass runs, all activities are finished,
                                // and LoginActivity opens.
                                ToastUtils.show(mActivity, "该手机号正在其他地方登陆");
                                ActivityCollector.deletePass(mActivity);
                                ActivityCollector.finishAll();
                                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            } else if (status.equals("2")) {
                                // Status "2" reports a system error and status "3" reports that
                                // the video was not found; any other status changes nothing.
                                ToastUtils.show(mActivity, "系统错误");
                            } else if (status.equals("3")) {
                                ToastUtils.show(mActivity, "未找到该视频");
                            }
                        }
                    });
                }
            }
        });
    }
}
