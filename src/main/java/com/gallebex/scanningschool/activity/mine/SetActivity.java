/*
 * Shows and edits three privacy switches (following, followers, favorites) for the logged-in user,
 * and offers a logout row. onCreate injects the views, builds a private OkHttpClient in initView,
 * then requestData fetches the current settings and showView sets each switch from its 0/1 field.
 * A switch tap, once settings have loaded, bumps a touch counter in Statistics, saves the counters
 * with SpUtils and posts the new 0/1 value through set(), which flips the switch back if the
 * request fails. onResume and onStop together record how many seconds the page stayed visible.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import ch.ielse.view.SwitchView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.bean.mine.SetList;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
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

/**
 * 系统设置
 */

public class SetActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.switch_follow)
    private SwitchView follow;
    @ViewInject(R.id.switch_fans)
    private SwitchView fans;
    @ViewInject(R.id.switch_favorite)
    private SwitchView favorite;

    /**
     * Used only by set() for the POST requests, while reads go through helper; it is built in
     * initView, so set() must not run before onCreate.
     */
    private OkHttpClient client;
    /**
     * Holds the last following value sent (1 on, 0 off); the follower and favorite values are kept
     * in locals inside onClick instead.
     */
    private int following_open;//是否公开关注
    /**
     * Stays null until a response with status "0" arrives, and every switch handler in onClick
     * skips its request while it is null, so no update is posted before the current settings are
     * known.
     */
    private SetList datas;
    /**
     * Set in onResume and read in onStop to compute the time spent on this page.
     */
    private long onResumeTime;

    OkHttpHelper helper=OkHttpHelper.getInstance(1);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Must run before initView, because the @ViewInject fields are null until injection fills
        // them in.
        x.view().inject(this);
        //通知栏颜色设置
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        //统计测试
        MobclickAgent.onEvent(this,"SetActivity");
        initView();
        requestData();
    }

    private void initView() {
        // Connect and write timeouts are 1000 seconds each; the read timeout keeps the OkHttp
        // default.
        client=new OkHttpClient.Builder().connectTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000,TimeUnit.SECONDS).build();
        follow.setOnClickListener(this);
        fans.setOnClickListener(this);
        favorite.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);

    }

    public void requestData() {
        // Phone number and token come from static fields on MainActivity, so they must be filled
        // before this screen opens.
        String Url="http://203.0.113.10:80/api/profile/private/?phone_number="+MainActivity.phone_number+"&access_token="+MainActivity.access_token;
        helper.get(Url, new simpleCallBack<SetList>(this) {
            @Override
            public void onSuccess(Call call, Response response, SetList data) {
                // Status "0" means success, "1" means the number is logged in elsewhere and forces
                // a return to login, and any other value shows a system error toast.
                if(data.getStatus().equals("0")){
                    if(data!=null){
                        datas=data;
                    }
                    showView(data);
                } else if(data.getStatus().equals("1")){
                    ToastUtils.show(SetActivity.this,"该手机号正在其他地方登陆");
                    // Calls deletePass, finishes the collected activities, then starts
                    // LoginActivity, so the user lands on the login screen.
                    ActivityCollector.deletePass(SetActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(SetActivity.this,LoginActivity.class));
                } else {
                    ToastUtils.show(SetActivity.this,"系统错误");
                }

            }

            // Request errors are ignored: datas stays null, so later switch taps send nothing.
            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }

        });


    }

    /**
     * Any nonzero value counts as open; for example collection_open 0 closes favorite, while 1 or
     * 2 opens it.
     */
    private void showView(SetList data) {
        if(data.getCollection_open()==0){
            favorite.setOpened(false);
        }else {
            favorite.setOpened(true);
        }
        if(data.getFollower_open()==0){
            fans.setOpened(false);
        } else {
            fans.setOpened(true);
        }
        if(data.getFollowing_open()==0){
            follow.setOpened(false);
        } else {
            follow.setOpened(true);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.switch_follow:
                if(datas!=null){
                    // The switch state read here is taken as the value the user wants; if the
                    // request fails, set() flips the switch back to undo it.
                    boolean isOpened = follow.isOpened();
                    if(isOpened){//被打开了
                        following_open=1;
                        //统计
                        Statistics.getInstance().set_2++;
                        Statistics.getInstance().touchs.put("19_2",Statistics.getInstance().set_2);
                        SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);

                    } else {
                        following_open=0;
                        //统计
                        Statistics.getInstance().set_1++;
                        Statistics.getInstance().touchs.put("19_1",Statistics.getInstance().set_1);
                        SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);

                    }
                    FormBody paramsBody=new FormBody.Builder()
                            .add("phone_number",MainActivity.phone_number)
                            .add("access_token",MainActivity.access_token)
                            .add("following_open",""+following_open)
                            .build();
                    set(paramsBody, "http://203.0.113.10:80/api/profile/set_following_open/",1);
                }
                break;
            case R.id.switch_fans:
                if(datas!=null){
                    // A local here, unlike following_open, which is a field.
                    int follower_open;
                    boolean isOpened1 = fans.isOpened();
                    if(isOpened1){
                        follower_open=1;
                        //统计
                        Statistics.getInstance().set_4++;
                        Statistics.getInstance().touchs.put("19_4",Statistics.getInstance().set_4);
                        SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                    } else {
                        //统计
                        Statistics.getInstance().set_3++;
                        Statistics.getInstance().touchs.put("19_3",Statistics.getInstance().set_3);
                        SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                        follower_open=0;
                    }
                    FormBody paramsBody1=new FormBody.Builder()
                            .add("phone_number",MainActivity.phone_number)
                            .add("access_token",MainActivity.access_token)
                            .add("follower_open",""+follower_open)
                            .build();
                    set(paramsBody1, "http://203.0.113.10:80/api/profile/set_follower_open/",2);

                }
                break;
            case R.id.switch_favorite:
                if(datas!=null){
                    int collection_open;
                    boolean isOpened2 = favorite.isOpened();
                    if(isOpened2){
                        collection_open=1;
                        //统计
                        Statistics.getInstance().set_6++;
                        Statistics.getInstance().touchs.put("19_6",Statistics.getInstance().set_6);
                        SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                    } else {
                        collection_open=0;
                        //统计
                        Statistics.getInstance().set_5++;
                        Statistics.getInstance().touchs.put("19_5",Statistics.getInstance().set_5);
                        SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);

                    }
                    FormBody paramsBody2=new FormBody.Builder()
                            .add("phone_number",MainActivity.phone_number)
                            .add("access_token",MainActivity.access_token)
                            .add("collection_open",""+collection_open)
                            .build();
                    set(paramsBody2, "http://203.0.113.10:80/api/profile/set_collection_open/",3);
                }
                break;
            // Logout runs whether or not settings have loaded, since it does not check datas.
            case R.id.back://退出登录
                //统计
                Statistics.getInstance().set_8++;
                Statistics.getInstance().touchs.put("19_8",Statistics.getInstance().set_8);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                FormBody paramsBody3=new FormBody.Builder()
                        .add("phone_number",MainActivity.phone_number)
                        .add("access_token",MainActivity.access_token)
                        .build();
                set(paramsBody3, "http://203.0.113.10:80/api/users/logout/",4);

                // Saves the Statistics value plus one under "logout_number" before the server
                // replies; for example 3 is stored as 4.
                int logout_number=Statistics.getInstance().logout_number;
                logout_number++;
                SpUtils.putInt(getApplicationContext(),"logout_number",logout_number);
                break;
            case R.id.im_back:
                //统计
                Statistics.getInstance().set_7++;
                Statistics.getInstance().touchs.put("19_7",Statistics.getInstance().set_7);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                // Closes only this screen after saving the touch count.
                finish();
                break;
        }

    }

    /**
     * Posts the form body on OkHttp's background thread and moves all UI work onto the main thread
     * with runOnUiThread; tab is 1 for follow, 2 for fans, 3 for favorite and 4 for logout.
     */
    public void set(FormBody paramsBody,String up_url,final int tab){
        Request request=new Request.Builder()
                .url(up_url)
                .addHeader("User-Agent","android")
                .header("Content-Type"," charset=utf-8;")
                .post(paramsBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            // Written on the OkHttp thread and read in the posted Runnable; it stays null when the
            // body is not JSON or has no "status", which leads to the system error toast.
            private String status;

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(SetActivity.this,"网络不给力");
                        // Tab 1, 2 or 3 picks the matching switch and reverses its state; tab 4
                        // gives null, so only the toast appears.
                        SwitchView view = tab==1 ? follow : tab==2 ? fans : tab==3 ? favorite : null;
                        if(view!=null) view.setOpened(!view.isOpened());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // string() reads and consumes the whole body, so it can be read only once.
                    String val=response.body().string();
                    try {
                        JSONObject object=new JSONObject(val);
                        status = object.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if("0".equals(status)){
                                // Only logout acts on success, since a switch already shows its
                                // new state after the tap.
                                switch (tab){
                                    case 4:
                                        ActivityCollector.deletePass(SetActivity.this);
                                        ActivityCollector.finishAll();
                                        Intent intent=new Intent(SetActivity.this,LoginActivity.class);
                                        startActivity(intent);
                                        break;
                                }
                            } else if("1".equals(status)){
                                ToastUtils.show(SetActivity.this,"该手机号正在其他地方登陆");
                                ActivityCollector.deletePass(SetActivity.this);
                                ActivityCollector.finishAll();
                                startActivity(new Intent(SetActivity.this,LoginActivity.class));
                            } else {
                                ToastUtils.show(SetActivity.this,"系统错误");
                            }
                        }
                    });
                } else {
                    // A non-2xx reply is routed into onFailure, so for example HTTP 500 shows the
                    // network toast and reverts the switch.
                    onFailure(call, new IOException("HTTP " + response.code()));
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start time for the time spent on this page, measured in onStop.
        onResumeTime=System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //统计
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",19);
        long onStopTime=System.currentTimeMillis();

        // Time on page is (stop − resume) / 1000 in whole seconds, e.g. 65,400 ms gives 65; it
        // replaces any earlier value under "19", and the saved map is used when present, otherwise
        // the in-memory Statistics map.
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if(page_remain_times==null){
            Statistics.getInstance().page_remain_times.put("19",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times", Statistics.getInstance().page_remain_times);
        } else {
            page_remain_times.put("19",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",page_remain_times);
        }

    }
}
