/*
 * Lists the logged-in user's notices. onCreate injects the views, then requestData fetches the
 * notice list with the phone number and token held on MainActivity. A non-empty list goes to
 * showView, which builds a SystemAdapter and attaches it to the RecyclerView, while the other
 * status codes show a toast or force a return to login. The back button counts a touch and closes
 * the screen, and onResume and onStop record time spent on the page under key "17".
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
import com.gallebex.scanningschool.adapter.mine.SystemAdapter;
import com.gallebex.scanningschool.bean.mine.NoticeList;
import com.gallebex.scanningschool.bean.mine.PageNotice;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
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

/**
 * 系统消息
 */

public class SystemActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Stays null until showView runs with a non-empty list.
     */
    private SystemAdapter mAdapter;
    @ViewInject(R.id.recycler)
    private RecyclerView mView;
    private long onResumeTime;

    /**
     * Shared helper used for the notice request in requestData.
     */
    OkHttpHelper helper=OkHttpHelper.getInstance(5);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        //通知栏颜色设置
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        x.view().inject(this);
        //统计测试
        MobclickAgent.onEvent(this,"SystemActivity");

        initView();
        // Needs initView and injection done first, because showView uses mView.
        requestData();
    }

    private void initView() {
        mView.setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
    }

    public void requestData() {
        String Url="http://203.0.113.10:80/api/profile/notice_list/?phone_number="+MainActivity.phone_number+"&access_token="+MainActivity.access_token;
        helper.get(Url, new simpleCallBack<PageNotice<NoticeList>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageNotice<NoticeList> data) {
                // An empty list with status "0" leaves the RecyclerView without an adapter, so the
                // screen stays blank; "2" and "3" only show a toast, and any other status does
                // nothing.
                if(data.getStatus().equals("0")){
                    if(data.getNotices().size()>0){
                        showView(data.getNotices());
                    }
                } else if(data.getStatus().equals("1")){
                    ToastUtils.show(SystemActivity.this,"该手机号正在其他地方登陆");
                    // Calls deletePass and finishes the collected activities before opening
                    // LoginActivity.
                    ActivityCollector.deletePass(SystemActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(SystemActivity.this,LoginActivity.class));
                } else if(data.getStatus().equals("2")){
                    ToastUtils.show(SystemActivity.this,"系统错误");
                } else if(data.getStatus().equals("3")){
                    ToastUtils.show(SystemActivity.this,"未找到该视频");
                }

            }

            // Errors are ignored, which leaves the list empty.
            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }

        });


    }

    private void showView(List<NoticeList> datas) {

        // Each call builds a new adapter; the layout manager is set after it, and the RecyclerView
        // lays out items once both are present.
        mAdapter=new SystemAdapter(this,datas);
        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.im_back:
                //统计
                Statistics.getInstance().sys_1++;
                Statistics.getInstance().touchs.put("17_1",Statistics.getInstance().sys_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);

                finish();
                break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime=System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //统计
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",17);
        long onStopTime=System.currentTimeMillis();

        // Same timing rule as the settings screen: whole seconds between onResume and onStop
        // replace the value under "17", in the saved map if one exists, otherwise in the
        // Statistics map.
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if(page_remain_times==null){
            Statistics.getInstance().page_remain_times.put("17",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times", Statistics.getInstance().page_remain_times);
        } else {
            page_remain_times.put("17",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",page_remain_times);
        }

    }
}
