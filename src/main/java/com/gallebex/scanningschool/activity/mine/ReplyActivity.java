/*
 * Fetches the replies to the user and lists them in a vertical RecyclerView with dividers.
 * onCreate injects the recycler view, wires the back button and sends the request; a status "0"
 * reply with at least one reply builds the adapter in showView. Status "1" signs the user out to
 * LoginActivity, while "2" and "3" show toasts. The back tap is counted under "17_1", yet onStop
 * saves the page time under "15" and 15 as the last page left.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.mine.ReplyAdapter;
import com.gallebex.scanningschool.bean.mine.PageReply;
import com.gallebex.scanningschool.bean.mine.RepliesList;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReplyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * requestData sends its GET through this helper, which comes from OkHttpHelper.getInstance
     * with the argument as given.
     */
    OkHttpHelper helper = OkHttpHelper.getInstance(5);
    /**
     * Null until x.view().inject runs in onCreate, so initView and requestData must come after it.
     */
    @ViewInject(R.id.recycler) private RecyclerView mView;
    private ReplyAdapter mAdapter;
    private long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_comment);

        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        x.view().inject(this);
        //        友盟统计接入
        MobclickAgent.onEvent(this, "ReplyActivity");
        initView();
        requestData();
    }

    private void initView() {
        // The recycler view's id has no case in onClick, so its clicks fall to the default branch.
        mView.setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
    }

    /**
     * @Method: requestData
     * @Description: 向服务器请求数据
     */
    public void requestData(){


        // Phone number and token come from MainActivity's static fields when the request is made.
        String Url = "http://203.0.113.10:80/api/profile/reply_list/?phone_number="+ MainActivity.phone_number+"&access_token="+MainActivity.access_token;


        Log.i("xxx", "requestData");
        helper.get(Url, new simpleCallBack<PageReply<RepliesList>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageReply<RepliesList> data) {
                // Status "0" with an empty list shows nothing. A status other than "0" to "3"
                // gives no feedback.
                if (data.getStatus().equals("0")){
                    if (data.getReplies().size()>0)
                    {
                        showView(data.getReplies());
                    }

                }else if (data.getStatus().equals("1")){

                    ToastUtils.show(ReplyActivity.this,"该手机号正在其他地方登陆");
                    // The password is cleared and every activity closed before the login screen
                    // opens.
                    ActivityCollector.deletePass(ReplyActivity.this);
                    ActivityCollector.finishAll();

                    startActivity(new Intent(ReplyActivity.this, LoginActivity.class));
                }else if (data.getStatus().equals("2")){

                    ToastUtils.show(ReplyActivity.this,"系统错误");
                }else if (data.getStatus().equals("3")){
                    ToastUtils.show(ReplyActivity.this,"未找到该视频");
                }
            }

            // Failures are ignored, so the list stays empty.
            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }
    /**
     * @Method: showView
     * @Description: 设置适配器
     * @param datas
     */
    private void showView(List<RepliesList> datas) {
        mAdapter = new ReplyAdapter(this,datas);
        // The adapter is attached before the layout manager, and the view lays out once both are
        // set.
        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
        // Each call to showView adds one more divider decoration.
        mView.addItemDecoration(new DividerItemDecoration(
                this,LinearLayoutManager.VERTICAL));

        // Image loads tagged "PhotoTag" pause while the list scrolls and resume when it goes idle.
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(ReplyActivity.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag("PhotoTag");  // 重新执行加载
                } else {
                    picasso.pauseTag("PhotoTag");   // 停止
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.im_back:
                // The back tap raises reply_1 and stores the new value under "17_1" before the
                // page closes.
                Statistics.getInstance().touchs.put("17_1",++ Statistics.getInstance().reply_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The page id saved here, 15, differs from the "17_" prefix used for this page's touch
        // keys.
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",15);
        long onStopTime = System.currentTimeMillis();
        // With no saved map the singleton's map is used instead; either way key "15" gets the
        // whole seconds since onResume, so 8,999 ms truncates to 8.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if(page_remain_times == null){
            Statistics.getInstance().page_remain_times.put("15",(int) ((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),
                    "page_remain_times",Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("15",(int) ((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),
                    "page_remain_times",page_remain_times);
        }
    }
}
