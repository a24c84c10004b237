/*
 * Shows another user's public profile, identified by the "other_phonenumber" intent extra, and
 * lets the current user follow or unfollow that user. onCreate injects the views, wires the click
 * handlers in init, then calls requestData, which fetches the profile and fills the header and the
 * comment list through showView. The follow button calls add, which posts to the server and flips
 * the isFollow flag that requestData first set. Most taps bump a per-button counter in the shared
 * Statistics singleton and persist the whole map, and onStop records how long the page stayed
 * visible.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.adapter.BaseAdapter;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.main.DataAdapter;
import com.gallebex.scanningschool.bean.main.OtherComment;
import com.gallebex.scanningschool.bean.main.PageOtherInfo;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PerDataActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.im_back)
    private ImageView back;
    @ViewInject(R.id.bt_follow)
    private Button follow;
    @ViewInject(R.id.tv_autograph)
    private TextView tv_autograph;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_follow)
    private TextView tv_follow;
    @ViewInject(R.id.tv_fans)
    private TextView tv_fans;
    @ViewInject(R.id.tv_favorite)
    private TextView tv_favorite;
    @ViewInject(R.id.image)
    private CircleImageView image;

    @ViewInject(R.id.recycler_history)
    private RecyclerView recyclerView_history;

    /**
     * Phone number of the profile owner, read once from the intent and reused as a query
     * parameter, a form field and an extra for the follow, fans and favorite screens.
     */
    private String other_phonenumber;
    private Context mContext;
    /**
     * True when the current user follows this profile. requestData seeds it from the server and
     * each successful add call inverts it, so the button label always follows this flag.
     */
    private boolean isFollow;
    /**
     * Set in onResume and read in onStop to compute the visible time in seconds.
     */
    private long onResumeTime;

    private DataAdapter mAdapter;


    OkHttpHelper helper = OkHttpHelper.getInstance(1);

    /**
     * Last profile that loaded successfully. It stays null until requestData succeeds, and onClick
     * reads it to decide whether a count is zero.
     */
    private PageOtherInfo<OtherComment> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        mContext = this;

        // Registers a page event with the analytics SDK each time the activity is created.
        MobclickAgent.onEvent(this,"PerDataActivity");

        StatusBarCompat.compat(this, 0xffb1c534);
        // Fills the @ViewInject fields. It must run before init, because init calls
        // setOnClickListener on those fields.
        x.view().inject(this);

        other_phonenumber = getIntent().getStringExtra("other_phonenumber");

        init();
        requestData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so any share flow it started can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void init() {
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increments the counter, then stores it under its key. For example, if
                // other_4 is 2, a tap stores "18_4" → 3, and the whole touchs map is then written
                // to preferences.
                Statistics.getInstance().touchs.put("18_4", ++Statistics.getInstance().other_4);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
        }
    });
        findViewById(R.id.ll_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getInstance().touchs.put("18_8", ++Statistics.getInstance().other_8);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
            }
        });
        // These four views share the activity's onClick, which tells them apart by view id.
        tv_fans.setOnClickListener(this);
        tv_favorite.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        follow.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    public void requestData () {

        // Builds the GET query from the static login fields on MainActivity and the profile
        // owner's number. The values are joined into the URL as they are.
        final String Url = "http://203.0.113.1:80/api/profile/other_info/?" + "phone_number=" + MainActivity.phone_number + "&" + "access_token=" + MainActivity.access_token + "&" + "other_phonenumber=" + other_phonenumber;

        // simpleCallBack turns the response into a PageOtherInfo of OtherComment entries before
        // onSuccess runs, and onSuccess then updates views directly.
        helper.get(Url, new simpleCallBack<PageOtherInfo<OtherComment>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageOtherInfo<OtherComment> data) {
                // A status of "0" fills the page, "1" means the session is used elsewhere and
                // forces a new login, and any other value only shows an error toast.
                if (data.getStatus().equals("0")) {
                    if (data != null) {

                        datas = data;
                        // The no-cache network and memory policies make the portrait load from the
                        // network every time. RGB_565 stores 2 bytes per pixel instead of 4, which
                        // halves the bitmap memory.
                        Picasso.with(PerDataActivity.this).load(ActivityCollector.toBrowserCode(data.getPortrait_url())).fit().networkPolicy(NetworkPolicy.NO_CACHE,
                                NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).centerInside().into(image);
                        tv_name.setText(data.getNickname());
                        tv_autograph.setText(data.getSignature());
                        // The counts are appended to labels as they arrive. onClick later compares
                        // these same values against the string "0".
                        tv_follow.setText(data.getFollowing_number() + " 关注");
                        tv_fans.setText(data.getFollower_number() + " 粉丝");
                        tv_favorite.setText(data.getCollection_number() + " 收藏");
                        // Only the exact string "0" counts as not following, and any other value
                        // shows the followed state with a green background.
                        if (data.getIs_following().equals("0")) {
                            follow.setText("+关注");
                            isFollow = false;
                            follow.setBackgroundResource(R.color.white);
                        } else {
                            follow.setText("已关注");
                            isFollow = true;
                            follow.setBackgroundResource(R.color.green);
                        }
                        showView(data.getComments());
                    }
                } else if (data.getStatus().equals("1")) {
                    ToastUtils.show(PerDataActivity.this, "该手机号正在其他地方登陆");
                    // Calls deletePass, closes every activity tracked by ActivityCollector and
                    // opens the login screen, so the user cannot go back to this page.
                    ActivityCollector.deletePass(PerDataActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(PerDataActivity.this, LoginActivity.class));
                } else {
                    ToastUtils.show(PerDataActivity.this, "系统错误");
                }
            }



            @Override
            public void onError(Call call, Response response, int code, Exception e) {
                ToastUtils.show(PerDataActivity.this, "网络错误");
            }
        });
    }

    /**
     * Takes the comment list from the profile response. The click listener closes over this list,
     * so positions match the list that was handed to the adapter.
     */
    private void showView(final List<OtherComment> datas) {

        mAdapter = new DataAdapter(this, datas);
        recyclerView_history.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, TextView textView, int position) {
                // Opens the video for the tapped entry and passes its book, section and video
                // indices as extras.
                Intent intent = new Intent(PerDataActivity.this, VideoActivity.class);
                intent.putExtra("book_index",datas.get(position).getBook_index());
                intent.putExtra("section_index",datas.get(position).getSection_index());
                intent.putExtra("video_index",datas.get(position).getVideo_index());
                startActivity(intent);
            }
        });

        recyclerView_history.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_history.setItemAnimator(new DefaultItemAnimator());
        // Each call adds another decoration and scroll listener, so showView relies on running
        // once per activity, which holds because requestData runs only from onCreate.
        recyclerView_history.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        recyclerView_history.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(PerDataActivity.this);
                // Picasso requests tagged "PhotoTag" are held while the list is moving and resumed
                // when it comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag("PhotoTag");
                } else {
                    picasso.pauseTag("PhotoTag");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                // Each case bumps its own counter and persists the map before acting, so the tap
                // is recorded even when the action leaves the page.
                Statistics.getInstance().touchs.put("18_1", ++Statistics.getInstance().other_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                this.finish();
                break;
            case R.id.bt_follow:
                Statistics.getInstance().touchs.put("18_2", ++Statistics.getInstance().other_2);
                // One follow tap increments two separate counters.
                Statistics.getInstance().touchs.put("18_3", ++Statistics.getInstance().other_3);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                add(other_phonenumber);
                break;
            case R.id.tv_follow:
                Statistics.getInstance().touchs.put("18_5", ++Statistics.getInstance().other_5);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                // The toast appears only when a loaded profile reports exactly "0". If the profile
                // has not loaded yet, datas is null and the following list opens anyway.
                if (datas != null && datas.getFollowing_number().equals("0")) {
                    ToastUtils.show(this, "他还没有任何关注");
                } else {
                    Intent intent1 = new Intent(this, FollowActivity.class);
                    intent1.putExtra("other_phonenumber", other_phonenumber);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_fans:
                Statistics.getInstance().touchs.put("18_6", ++Statistics.getInstance().other_6);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                if (datas != null && datas.getFollower_number().equals("0")) {
                    ToastUtils.show(this, "他还没有粉丝");
                } else {
                    Intent intent = new Intent(this, FansActivity.class);
                    intent.putExtra("other_phonenumber", other_phonenumber);
                    startActivity(intent);
                }
                break;
            case R.id.tv_favorite:
                Statistics.getInstance().touchs.put("18_7", ++Statistics.getInstance().other_7);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                if (datas != null && datas.getCollection_number().equals("0")) {
                    ToastUtils.show(this, "他还没有收藏视频");
                } else {
                    Intent intent2 = new Intent(this, FavoriteActivity.class);
                    intent2.putExtra("other_phonenumber", other_phonenumber);
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the same follow request whether or not the user already follows this profile. The
     * server response decides the outcome, and the result is applied by flipping isFollow.
     */
    public void add(String other_phonenumber) {

        // Builds a new client for each call with 3-second connect and write timeouts, instead of
        // using the shared helper.
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(3, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(3, TimeUnit.SECONDS);
        OkHttpClient client = ClientBuilder.build();

        // The credentials come from MainActivity's static fields, just as in requestData.
        FormBody paramsBody = new FormBody.Builder().add("phone_number", MainActivity.phone_number)
                .add("access_token", MainActivity.access_token).add("other_phonenumber", other_phonenumber  + "").build();

        Request request = new Request.Builder().url("http://203.0.113.1:80/api/profile/following_add/").addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;").post(paramsBody).build();

        // enqueue runs the callbacks on an OkHttp worker thread, which is why view changes below
        // go through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is kept in val for the JSON parse.
                    String val = response.body().string();

                    // A stored value of -1 makes the count start from the in-memory Statistics
                    // counter. Otherwise the stored value is incremented, so a stored 4 becomes 5.
                    if(SpUtils.getInt(mContext, "addfollow_number") == -1) {
                        int i = Statistics.getInstance().addfollow_number;
                        i++;
                        SpUtils.putInt(mContext, "addfollow_number", i);
                    } else {
                        int i = SpUtils.getInt(mContext, "addfollow_number");
                        i++;
                        SpUtils.putInt(mContext, "addfollow_number", i);
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(val);
                        status = jsonObject.getString("status");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the status cannot be parsed, the method returns before any UI update,
                        // so the button and isFollow stay unchanged.
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The status field is written on the worker thread and read here on
                            // the UI thread. The parse above finishes before this runnable is
                            // posted.
                            if (status.equals("0")) {
                                // Inverts the flag instead of setting it, so the label is correct
                                // only if isFollow matched the server state before the request.
                                isFollow = !isFollow;
                                if (isFollow) {
                                    follow.setBackgroundResource(R.color.green);
                                    follow.setText("取消关注");
                                    // Reads the in-memory counter and stores it plus one. The
                                    // Statistics field itself is not changed, so repeated calls
                                    // keep storing the same value.
                                    int j = Statistics.getInstance().cancelfollow_number;
                                    j++;
                                    SpUtils.putInt(getApplicationContext(), "cancelfollow_number", j);
                                } else {
                                    follow.setBackgroundResource(R.color.white);
                                    follow.setText("+关注");
                                }
                            } else if (status.equals("1")) {
                                ToastUtils.show(PerDataActivity.this, "该手机号正在其他地方登陆");
                                ActivityCollector.deletePass(PerDataActivity.this);
                                ActivityCollector.finishAll();
                                startActivity(new Intent(PerDataActivity.this, LoginActivity.class));
                            } else if (status.equals("2")) {
                                ToastUtils.show(PerDataActivity.this, "系统错误");
                            } else if (status.equals("3")) {
                                ToastUtils.show(PerDataActivity.this, "未找到该视频");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks when the page became visible, so the time computed in onStop covers only the
        // latest resume.
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records this page as the last one to stop. The same 18 is the prefix of this page's
        // touch keys.
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 18);
        long onStopTime = System.currentTimeMillis();
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if(page_remain_times == null) {
            // The elapsed milliseconds are divided and truncated to whole seconds, so 12,750 ms is
            // stored as 12. put replaces any earlier value for "18" rather than adding to it.
            Statistics.getInstance().page_remain_times.put("18", (int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        } else {
            // Uses the stored map when it exists, so other pages' entries in it are kept and
            // written back with the new value.
            page_remain_times.put("18", (int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }

    }
}
