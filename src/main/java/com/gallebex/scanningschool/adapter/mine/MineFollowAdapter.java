/*
 * Binds each followed user in a list row to an avatar, nickname, signature and a follow-state
 * icon, and lets taps on the icon toggle following through a POST to the profile following_add
 * endpoint. bindData draws the icon from is_follower, records that state on the item, and attaches
 * three click listeners. The icon listener calls add, whose callback flips the item's follower
 * flag and icon on the UI thread when the server answers status "0". Name and avatar taps open
 * MineActivity when the row's number matches MainActivity.phone_number, and PerDataActivity with
 * the other number otherwise. Tap counts go into the shared Statistics touchs map, which is saved
 * through SpUtils after each change.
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
import com.gallebex.scanningschool.bean.mine.FollowingList;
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

public class MineFollowAdapter extends SimpleAdapter<FollowingList> {

    private Activity mActivity;
    /**
     * The same map instance held by the Statistics singleton, so counts written here are seen by
     * every other holder of it; each write is followed by saving the whole map under the "touchs"
     * key.
     */
    private final HashMap<String, Integer> touchs;


    public MineFollowAdapter(Activity context, List<FollowingList> data) {
        super(context, data, R.layout.template_follow_list);
        mActivity = context;
        touchs = Statistics.getInstance().touchs;
    }

    @Override
    public void bindData(final BaseViewHolder holder, final FollowingList data , final int position) {

        CircleImageView draweeView1 = holder.getView(R.id.drawee_view);
        // The URL is passed through ActivityCollector.toBrowserCode first. The image is decoded as
        // RGB_565, two bytes per pixel instead of four, and fit() scales it to the view's measured
        // size.
        Picasso.with(mActivity).load(ActivityCollector.toBrowserCode(data.getPortrait_url()))
                .config(Bitmap.Config.RGB_565)
                .fit()
                .into(draweeView1);
        holder.getTextView(R.id.tv_name).setText(data.getNickname());
        holder.getTextView(R.id.tv_qianming).setText(data.getSignature());
        ImageView view = holder.getView(R.id.im_type);
        // Only 1 counts as following, and any other value clears the flag. The item's isFollower
        // therefore matches the icon drawn here, and later toggles in add start from it.
        if (data.getIs_follower() == 1){
            holder.getImageView(R.id.im_type).setImageResource(R.mipmap.follow);
            data.setFollower(true);
        }else {
            data.setFollower(false);
            holder.getImageView(R.id.im_type).setImageResource(R.mipmap.success);
        }

        holder.getImageView(R.id.im_type).setOnClickListener(new View.OnClickListener() {
            // These counters are copied from the Statistics singleton each time a listener is
            // built. Every bind restarts them from the singleton's value, increments stay inside
            // this listener, and the singleton field itself is not changed.
            int foll_2 = Statistics.getInstance().foll_2;
            int foll_3 = Statistics.getInstance().foll_3;
            @Override
            public void onClick(View v) {
                // The number is read from mData at the captured position rather than from the data
                // parameter. holder and position are passed on so the response can redraw this
                // row's icon.
                add(mData.get(position).getOther_phonenumber(),holder,position);
                foll_2++;
                touchs.put("25_2",foll_2);
                touchs.put("25_3",foll_2);
                // The whole map is persisted after each tap so the count survives a restart.
                SpUtils.putHashMap(mContext,"touchs", touchs);
            }
        });
        holder.getTextView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing against the signed-in user's number sends taps on one's own row to
                // MineActivity instead of the profile screen for other users.
                if (data.getOther_phonenumber().equals(MainActivity.phone_number)){
                    Intent intent = new Intent(mActivity, MineActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    Intent intent = new Intent(mActivity,PerDataActivity.class);
                    intent.putExtra("other_phonenumber",data.getOther_phonenumber());
                    mActivity.startActivity(intent);
                }
            }
        });

        holder.getView(R.id.drawee_view).setOnClickListener(new View.OnClickListener() {
            int foll_4 = Statistics.getInstance().foll_4;
            @Override
            public void onClick(View v) {
                foll_4++;
                touchs.put("25_4",foll_4);
                SpUtils.putHashMap(mContext,"touchs", touchs);
                if (data.getOther_phonenumber().equals(MainActivity.phone_number)){
                    Intent intent = new Intent(mActivity, MineActivity.class);
                    mActivity.startActivity(intent);
                }else {
                    Intent intent = new Intent(mActivity,PerDataActivity.class);
                    intent.putExtra("other_phonenumber",data.getOther_phonenumber());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends one follow-toggle request for other_phonenumber on OkHttp's background thread and
     * returns at once; the result is applied later in onResponse. A new client with 3-second
     * connect and write timeouts is built for each call.
     */
    public void add(String other_phonenumber, final BaseViewHolder holder, final int position){
        OkHttpClient client;
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(3, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(3,TimeUnit.SECONDS);
        client = ClientBuilder.build();
        final FormBody paramsBody = new FormBody.Builder()
                .add("phone_number",MainActivity.phone_number)
                .add("access_token",MainActivity.access_token)
                .add("other_phonenumber", ""+other_phonenumber)
                .build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:80/api/profile/following_add/")
                .addHeader("User-Agent", "android")
                .header("Content-Type"," charset=utf-8;")
                .post(paramsBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            // Carries the parsed status from the network thread to the UI runnable. It stays null
            // when the body is not JSON or lacks a status, and then none of the branches below
            // runs.
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response ends here with no change to the UI.
                if (response.isSuccessful()) {
                    // The body is read once here. The follow counter below runs before the status
                    // is checked, so every successful HTTP response increments it. When the stored
                    // value is -1 it starts from Statistics' addfollow_number; otherwise it starts
                    // from the stored value, so a stored 4 becomes 5.
                    String val = response.body().string();
                    // 添加关注用户量
                    if (SpUtils.getInt(mContext,"addfollow_number") == -1){
                        int addfollow_number = Statistics.getInstance().addfollow_number;
                        addfollow_number++;
                        SpUtils.putInt(mContext,"addfollow_number",addfollow_number);
                    }else {
                        int addfollow_number = SpUtils.getInt(mContext,"addfollow_number");
                        addfollow_number++;
                        SpUtils.putInt(mContext,"addfollow_number",addfollow_number);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Views may only be changed on the main thread, so status handling is posted
                    // there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("0".equals(status)) {
                                // Toggles rather than sets, so each successful request flips the
                                // flag. The icon then shows follow when the flag is true and
                                // add_black when it is false.
                                mData.get(position).setFollower(!mData.get(position).isFollower());
                                if (mData.get(position).isFollower()){
                                    holder.getImageView(R.id.im_type).setImageResource(R.mipmap.follow);
                                }else {
                                    holder.getImageView(R.id.im_type).setImageResource(R.mipmap.add_black);
                                }
                            } else if ("1".equals(status)) {
                                ToastUtils.show(mActivity, "该手机号正在其他地方登陆");
                                // Status 1 means the account is signed in elsewhere. Stored
                                // credentials are cleared, every tracked activity is finished, and
                                // the login screen is started.
                                ActivityCollector.deletePass(mActivity);
                                ActivityCollector.finishAll();
                                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            } else if ("2".equals(status)) {
                                ToastUtils.show(mActivity, "系统错误");
                            } else if ("3".equals(status)) {
                                ToastUtils.show(mActivity, "未找到该视频");
                            }
                        }
                    });
                }
            }
        });
    }
}
