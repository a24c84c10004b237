/*
 * Fills each row of a fan list with avatar, nickname, signature and a follow icon whose state is
 * kept in each item's cstatus. bindData derives cstatus from the item's is_following and
 * is_follower flags, hides the icon on the signed-in user's own row, and wires taps: the icon
 * calls add, and the name and avatar open the signed-in user's page or the fan's page. add posts
 * to the follow endpoint with the signed-in phone number and token from MainActivity's static
 * fields, counts successful replies in preferences, and on the UI thread applies the reply's
 * status. Status 0 toggles the icon and cstatus, status 1 returns to login, and statuses 2 and 3
 * show a toast.
 */
package com.gallebex.scanningschool.adapter.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.activity.main.PerDataActivity;
import com.gallebex.scanningschool.activity.mine.MineActivity;
import com.gallebex.scanningschool.adapter.BaseViewHolder;
import com.gallebex.scanningschool.adapter.SimpleAdapter;
import com.gallebex.scanningschool.bean.mine.FanList;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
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

/**
 * 粉丝列表
 */
public class OtherFansAdapter extends SimpleAdapter<FanList> {

    /**
     * The only stored reference; preference calls in add go through mContext instead.
     */
    private Activity mActivity;

    public OtherFansAdapter( Activity context, List<FanList> data ) {
        // Rows inflate template_fans_list; the same activity later starts every navigation intent.
        super(context, data, R.layout.template_fans_list);
        mActivity = context;
    }

    /**
     * Runs for each shown row and writes cstatus into the item, so add toggles from the state the
     * user saw.
     */
    @Override
    public void bindData(final BaseViewHolder holder, final FanList data, final int position) {
        CircleImageView draweeView1 = (CircleImageView) holder.getView(R.id.drawee_view);
        // RGB_565 halves bitmap memory against 4-byte pixels, and fit() scales the avatar to the
        // view's measured size.
        Picasso.with(mActivity).load(ActivityCollector.toBrowserCode(data.getPortrait_url()))
                .config(Bitmap.Config.RGB_565).fit()
                .into(draweeView1);
        holder.getTextView(R.id.tv_name).setText(data.getNickname());
        holder.getTextView(R.id.tv_qianming).setText(data.getSignature());
        ImageView imageView = (ImageView) holder.getView(R.id.im_type);
        // The two flags are joined as text, so following 0 and follower 1 logs as "bindData: 01".
        Log.i("xxx", "bindData: "+data.getIs_following()+data.getIs_follower());
        // The signed-in user, matched by phone number, gets no follow button on their own row.
        if (data.getOther_phonenumber().equals(MainActivity.phone_number)){
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            // cstatus: 0 neither follows, 1 only the signed-in user follows, 2 only the fan
            // follows, 3 both; the follow icon marks 3, success marks 1, and add_black marks 0 and
            // 2.
            if (data.getIs_following() == 1) {
                if (data.getIs_follower() == 1) {
                    imageView.setImageResource(R.mipmap.follow);
                    data.setCstatus(3);
                } else {
                    imageView.setImageResource(R.mipmap.success);
                    data.setCstatus(1);

                }
            } else {
                if (data.getIs_follower() == 1) {
                    data.setCstatus(2);

                    imageView.setImageResource(R.mipmap.add_black);
                } else {
                    data.setCstatus(0);

                    imageView.setImageResource(R.mipmap.add_black);
                }
            }
        }

        // Captures this row's holder and position, so the reply updates the view and the item
        // bound together here.
        holder.getImageView(R.id.im_type).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                add(data.getOther_phonenumber(), holder, position);
            }
        } );
        // A tap on the name or the avatar opens MineActivity for the signed-in user, and
        // PerDataActivity with an other_phonenumber extra for anyone else.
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
        // Same routing as the name tap.
        holder.getView(R.id.drawee_view).setOnClickListener( new View.OnClickListener() {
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
    }

    //关注
    public void add( String other_phonenumber, final BaseViewHolder holder, final int position ) {
        //拿到OkHttpClient对象
        final OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        //设置超时时间
        ClientBuilder.connectTimeout(3, TimeUnit.SECONDS);
        // Each tap builds a fresh client with 3-second connect and write limits; the read timeout
        // keeps OkHttp's default.
        ClientBuilder.writeTimeout(3, TimeUnit.SECONDS);
        final OkHttpClient mOkHttpClient = ClientBuilder.build();
        // Sends the signed-in number and token, plus the fan's number as the target.
        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token)
                .add("other_phonenumber", other_phonenumber + "")
                .build();
        // One endpoint handles both follow and unfollow; the reply handler decides which took
        // effect from the row's cstatus.
        Request request = new Request.Builder()
                .url("http://203.0.113.10:80/api/profile/following_add/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        // The callback runs on an OkHttp background thread, hence the runOnUiThread hop before any
        // view change.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            // Written by the parse below and read later inside the Runnable on the UI thread.
            private String status;

            // Network failures change nothing: no icon, item or counter update.
            @Override
            public void onFailure( Call call, IOException e ) {

            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                // Replies outside the 2xx range are ignored with no message.
                if (response.isSuccessful()) {
                    // The body stream is single-use, so it is read once into text for parsing.
                    String val = response.body()
                            .string();
                    // Every successful reply is counted, even when status rejects the action; a
                    // stored -1 starts from Statistics' in-memory value, so 4 there gives a stored
                    // 5, while a stored 7 becomes 8.
                    if (SpUtils.getInt(mContext, "addfollow_number") == -1) {
                        int addfollow_number = Statistics.getInstance().addfollow_number;
                        addfollow_number++;
                        SpUtils.putInt(mContext, "addfollow_number", addfollow_number);
                    } else {
                        int addfollow_number = SpUtils.getInt(mContext, "addfollow_number");
                        addfollow_number++;
                        SpUtils.putInt(mContext, "addfollow_number", addfollow_number);
                    }
                    // Unparseable JSON or a missing status ends the callback with the UI
                    // unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    //让线程执行，改变UI数据，取反
                    mActivity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // Status 0 applies the toggle, flipping only the signed-in user's
                            // side: 0 and 1 swap, 2 and 3 swap, and the fan's follow-back stays.
                            if (status.equals("0")) {
                                // The item is looked up by the captured position, so mData must
                                // keep its order until the reply arrives.
                                switch (mData.get(position).getCstatus()) {
                                    case 0://未关注未被关注，改成关注状态
                                        holder.getImageView(R.id.im_type).setImageResource(R.mipmap.success);
                                        mData.get(position).setCstatus(1);
                                        break;
                                    case 1://关注状态，改成未关注
                                        holder.getImageView(R.id.im_type).setImageResource(R.mipmap.add_black);
                                        mData.get(position).setCstatus(0);

                                        break;
                                    case 2://未关注已被关注，改成双向关注
                                        holder.getImageView(R.id.im_type).setImageResource(R.mipmap.follow);
                                        mData.get(position).setCstatus(3);

                                        break;
                                    case 3://双向关注，改成只被关注
                                        holder.getImageView(R.id.im_type).setImageResource(R.mipmap.add_black);
                                        mData.get(position).setCstatus(2);

                                        break;
                                }
                            } else if (status.equals("1")) {
                                // Status 1 means the number is in use elsewhere: deletePass runs,
                                // every activity is finished, and LoginActivity starts.
                                ToastUtils.show(mActivity, "该手机号正在其他地方登陆");
                                ActivityCollector.deletePass(mActivity);
                                ActivityCollector.finishAll();
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                mActivity.startActivity(intent);
                            } else if (status.equals("2")) {
                                // Statuses 2 and 3 show only a toast; unknown statuses are
                                // ignored.
                                ToastUtils.show(mActivity, "系统错误");
                            } else if (status.equals("3")) {
                                ToastUtils.show(mActivity, "未找到该视频");
                            }
                        }
                    } );
                }
            }
        } );

    }
}
