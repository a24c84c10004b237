/*
 * Binds a list of fans. Each row shows the fan's portrait, nickname and signature, and a follow
 * icon chosen from the server's is_following flag. Tapping the icon sends a follow request through
 * add() and counts the tap in the touchs map, which is persisted with SpUtils. When the response
 * arrives, add() updates the row's fans flag and icon on the UI thread, using the row position
 * captured at bind time. Tapping the name or the portrait opens MineActivity when the fan's number
 * equals MainActivity.phone_number, and PerDataActivity otherwise.
 */
package com.gallebex.scanningschool.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.HashMap;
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

public class FansAdapter extends SimpleAdapter<FanList> {
    private Activity mActivity;
    /**
     * Reassigned on every bind, so it refers to the follow icon of the most recently bound row
     * only.
     */
    private ImageView imageView;

    public FansAdapter(Activity context, List<FanList> data) {
        super(context, data, R.layout.template_fans_list);
        mActivity = context;
        // The touchs map is the one every click listener writes into and saves under the "touchs"
        // key.
        touchs = Statistics.getInstance().touchs;
    }

    @Override
    public void bindData(final BaseViewHolder holder, final FanList data, final int position) {
        CircleImageView draweeView1 = holder.getView(R.id.drawee_view);
        Picasso.with(mActivity)
                .load(ActivityCollector.toBrowserCode(data.getPortrait_url()))
                .config(Bitmap.Config.RGB_565)
                .fit()
                .into(draweeView1);
        holder.getTextView(R.id.tv_name).setText(data.getNickname());
        holder.getTextView(R.id.tv_qianming).setText(data.getSignature());
        //关注
        imageView = holder.getView(R.id.im_type);
        // is_following is turned into the local fans flag here. On success, add() toggles that
        // flag, so the icon and flag stay paired for this row.
        if (data.getIs_following() == 0) {//未关注
            holder.getImageView(R.id.im_type)
                    .setImageResource(R.mipmap.add_black);
            data.setFans(false);
        } else {//已关注
            holder.getImageView(R.id.im_type)
                    .setImageResource(R.mipmap.follow);
            data.setFans(true);
        }
        holder.getImageView(R.id.im_type)
                .setOnClickListener(new View.OnClickListener() {
                    // These counters are read from Statistics once, when the listener is created.
                    // Each row's listener then increments its own copy of the int from that
                    // starting value, independently of other rows.
                    int fan_2 = Statistics.getInstance().fan_2;
                    int fan_3 = Statistics.getInstance().fan_3;

                    @Override
                    public void onClick(View v) {
                        add(data.getOther_phonenumber(), holder, position);
                        fan_2++;
                        touchs.put("26_2", fan_2);
                        touchs.put("26_3", fan_2);
                        // The whole map is saved after each tap, so the stored counts reflect
                        // every click made so far.
                        SpUtils.putHashMap(mContext, "touchs", touchs);
                    }
                });

        holder.getTextView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with the logged-in number sends the user to their own profile screen
                // instead of a public profile of themselves.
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
        holder.getView(R.id.drawee_view).setOnClickListener(new View.OnClickListener() {
            int fan_4 = Statistics.getInstance().fan_4;

            @Override
            public void onClick(View v) {
                fan_4++;
                touchs.put("26_4", fan_4);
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
    }

    private final HashMap<String, Integer> touchs;

    /**
     * Posts the user's phone number, access token and the other user's number as a form. The call
     * is enqueued, so this method returns at once and the result is handled in the callback on a
     * background thread. A null other_phonenumber is sent as the text "null" because of the string
     * concatenation.
     */
    public void add(String other_phonenumber,final BaseViewHolder holder,final int position) {
        OkHttpClient okHttpClient;
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(3000, TimeUnit.SECONDS);//设置连接超时时间
        ClientBuilder.writeTimeout(3000, TimeUnit.SECONDS);//设置写入超时时间
        okHttpClient = ClientBuilder.build();
        Request request;
        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token)
                .add("other_phonenumber", "" + other_phonenumber)
                .build();
        request = new Request.Builder()
                .url("http://203.0.113.10:80/api/profile/following_add/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String val = response.body().string();
                    // A stored value of -1 is taken to mean no count has been saved yet. The count
                    // is then seeded from Statistics before being incremented; otherwise the
                    // stored value is incremented. Either way, the new count is written back.
                    int addfollow_number = SpUtils.getInt(mContext, "addfollow_number");
                    if (addfollow_number == -1) {
                        addfollow_number = Statistics.getInstance().addfollow_number;
                        addfollow_number++;
                        SpUtils.putInt(mContext, "addfollow_number", addfollow_number);
                    } else {
                        addfollow_number = SpUtils.getInt(mContext, "addfollow_number");
                        addfollow_number++;
                        SpUtils.putInt(mContext, "addfollow_number", addfollow_number);
                    }
                    try {
                        // If the body is not JSON or lacks "status", the method returns without
                        // touching the UI.
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // View updates must run on the main thread, which is why the result is posted
                    // to the activity instead of applied in the callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only status 0 changes the row. It flips the item's fans flag and
                            // picks the icon from the new value, so a followed row becomes
                            // unfollowed and the reverse. Statuses other than 0 to 3 do nothing.
                            if (status.equals("0")) {//获取成功
                                mData.get(position).setFans(!mData.get(position).isFans());
                                if (mData.get(position).isFans()) {
                                    holder.getImageView(R.id.im_type)
                                            .setImageResource(R.mipmap.follow);
                                } else {
                                    holder.getImageView(R.id.im_type)
                                            .setImageResource(R.mipmap.add_black);
                                }
                            } else if (status.equals("1")) {
                                ToastUtils.show(mActivity, "该手机号正在其他地方登陆");
                                // Status 1 clears the saved login through deletePass, closes every
                                // activity known to ActivityCollector, and starts LoginActivity.
                                ActivityCollector.deletePass(mActivity);
                                ActivityCollector.finishAll();
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                mActivity.startActivity(intent);
                            } else if (status.equals("2")) {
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
