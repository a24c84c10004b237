/*
 * Shows the list of accounts the signed-in user follows. onCreate injects the views, wires the
 * back button, then requests the following list; a successful, non-empty response goes to
 * ShowView, which attaches a new adapter with a vertical layout and divider lines. Back taps are
 * counted under "25_1", and onStop stores 25 as the last page left together with the seconds spent
 * since onResume.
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
import com.gallebex.scanningschool.adapter.mine.MineFollowAdapter;
import com.gallebex.scanningschool.bean.mine.FollowingList;
import com.gallebex.scanningschool.bean.mine.PageFollow;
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

public class MineFollowActivity extends BaseActivity {

    private MineFollowAdapter mAdapter;
    @ViewInject(R.id.recycler_follow)
    private RecyclerView mView;

    OkHttpHelper helper = OkHttpHelper.getInstance(3);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_follow);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        // Must run after setContentView so mView is bound before ShowView uses it.
        x.view().inject(this);
        MobclickAgent.onEvent(this,"MineFollowActivity");
        init();
        requesData();
    }

    public void init(){
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the shared foll_1 counter and persists the whole touch map before
                // finishing, so the count is saved even though this screen closes.
                Statistics.getInstance().touchs.put("25_1",++Statistics.getInstance().foll_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                finish(); //返回上一个Activity
            }
        });
    }
    //获取我的关注网络请求
    public void requesData(){
        // The credentials come from static fields on MainActivity and must be set before this
        // screen opens.
        String url = "http://203.0.113.10:80/api/profile/following_list/?phone_number="+ MainActivity.phone_number + "&access_token=" + MainActivity.access_token;
        helper.get(url, new SpotsCallback<PageFollow<FollowingList>>(MineFollowActivity.this) {
            @Override
            public void onSuccess(Call call, Response response, PageFollow<FollowingList> data) {
                // Status "0" is success, "1" means the phone is signed in elsewhere, so stored
                // login is cleared, all activities finish and login opens; any other value only
                // shows an error toast.
                if (data.getStatus().equals("0")){

                    // An empty list leaves the RecyclerView without an adapter.
                    if (data.getFollowings().size() > 0) {
                        ShowView(data.getFollowings());
                    }
                } else if (data.getStatus().equals("1")){
                    ToastUtils.show(MineFollowActivity.this,"该手机在其他地方登录");
                    ActivityCollector.deletePass(MineFollowActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(MineFollowActivity.this,LoginActivity.class));
                }else {
                    ToastUtils.show(MineFollowActivity.this,"系统错误");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    private void ShowView(List<FollowingList> datas) {

        // Builds a fresh adapter from the response list, then sets layout manager, animator and
        // vertical dividers.
        mAdapter = new MineFollowAdapter(this,datas);

        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
        mView.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL));

    }
    /**
     * Set in onResume and read in onStop to time the visit.
     */
    private long onResumeTime;
    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records 25 as the last page the user left.
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",25);
        long onStopTime = System.currentTimeMillis();

        // Prefers the saved map so other pages' times are kept, otherwise falls back to the
        // Statistics map. Resuming at 2,000 ms and stopping at 9,999 ms stores 7 under "25", since
        // integer division drops the remainder.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if (page_remain_times == null){
            Statistics.getInstance().page_remain_times.put("25",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",Statistics.getInstance().page_remain_times);
        }else{
            page_remain_times.put("25",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",page_remain_times);
        }
    }
}
