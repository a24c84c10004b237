/*
 * Lists the users who follow the signed-in user. On creation it wires the back button and requests
 * the follower list, using the phone number and token held statically in MainActivity. A status of
 * "0" with at least one follower builds a FansAdapter over the returned list. Status "1" closes
 * every activity and sends the user to the login screen. Back clicks and time on screen are
 * counted into the Statistics singleton and persisted through SpUtils under page id 26.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.mine.FansAdapter;
import com.gallebex.scanningschool.bean.mine.FanList;
import com.gallebex.scanningschool.bean.mine.PageFans;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineFansActivity extends BaseActivity {
    @ViewInject(R.id.recycler_follow)
    private RecyclerView mView;
    /**
     * Created only in ShowView, so it stays null when the list is empty or the request fails.
     */
    private FansAdapter mAdapter;

    OkHttpHelper helper=OkHttpHelper.getInstance(3);
    /**
     * Set on every onResume and read in onStop to compute dwell time.
     */
    private long onResumeTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_fans);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        x.view().inject(this);
        MobclickAgent.onEvent(this, "MineFansActivity");
        init();
        requesData();
    }
    public void init(){
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments fan_1, stores it under "26_1" in the shared touch map and persists
                // the map before closing.
                Statistics.getInstance().touchs.put("26_1",++Statistics.getInstance().fan_1);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);

                finish();
            }
        });
    }

    /**
     * Called once from onCreate; nothing here retries or refreshes the list later.
     */
    public void requesData(){
        String url="http://203.0.113.1:80/api/profile/follower_list/?phone_number="+MainActivity.phone_number+"&access_token="+MainActivity.access_token;
        helper.get(url, new SpotsCallback<PageFans<FanList>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageFans<FanList> data) {
                if (data.getStatus().equals("0")){
                    // With zero followers no adapter is set, so the RecyclerView stays empty.
                    if (data.getFollowers().size()>0){
                        ShowView(data.getFollowers());
                    }
                }else if (data.getStatus().equals("1")){
                    ToastUtils.show(MineFansActivity.this, "该手机在其他地方登录");
                    ActivityCollector.deletePass(MineFansActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(MineFansActivity.this,LoginActivity.class));
                }
                else {
                    // Unlike the profile page, an unknown status only shows a toast and keeps this
                    // page open.
                    ToastUtils.show(MineFansActivity.this, "系统错误");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    private void ShowView(List<FanList> datas) {
        // The adapter wraps the list returned by the response.
        mAdapter=new FansAdapter(this,datas);
        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
        // Adds a vertical divider between rows of the linear list.
        mView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }


    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime=System.currentTimeMillis();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Records this page's id as the last page left.
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 26);
        long onStopTime=System.currentTimeMillis();
        // Stored dwell times are reloaded so only key "26" is replaced. When none are stored, the
        // in-memory Statistics map is used instead.
        HashMap<String,Integer> page_remain_times=SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if(page_remain_times==null){
            // Seconds since the last resume, truncated: 2,999 ms counts as 2.
            Statistics.getInstance().page_remain_times.put("26", (int) ((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("26", (int) ((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }
    }
}
