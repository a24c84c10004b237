/*
 * Shows the signed-in user's past feedback in a list and lets them send new feedback of 1 to 100
 * characters. onCreate injects the views, wires the click handlers and calls requestData, which
 * fetches the list using the phone number and access token held in MainActivity and passes a
 * non-empty result to showData. Sending goes from onClick to addFeed, and a successful add reloads
 * the list through requestData. A status of "1" from either request clears the session through
 * ActivityCollector and opens LoginActivity. Button taps and time spent on the page are counted in
 * Statistics and saved with SpUtils under page id 20.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.adapter.BaseAdapter;
import com.gallebex.scanningschool.adapter.mine.FeedBackAdapter;
import com.gallebex.scanningschool.bean.mine.FeedList;
import com.gallebex.scanningschool.bean.mine.PageFeed;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.http.simpleCallBack;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_feed)
    private EditText et_feed;

    @ViewInject(R.id.recycler)
    private RecyclerView mView;

    private FeedBackAdapter mAdapter;

    /**
     * One client serves both the list GET in requestData and the add POST in addFeed.
     */
    private OkHttpHelper helper = OkHttpHelper.getInstance(1);

    /**
     * Set in onResume and read in onStop to work out how many seconds the page was visible.
     */
    private long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        // Must run after setContentView so the @ViewInject fields et_feed and mView resolve
        // against the inflated layout, because initView and showData use them.
        x.view().inject(this);
        MobclickAgent.onEvent(this,"FeedBackActivity");
        initView();
        requestData();
    }

    private void initView(){
        findViewById(R.id.im_back).setOnClickListener(this);
        findViewById(R.id.im_send).setOnClickListener(this);
        findViewById(R.id.et_feed).setOnClickListener(this);
        // Tapping the area around the editor hides the soft keyboard.
        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });
    }

    public void requestData(){
        String Url = "http://203.0.113.10:80/api/profile/feedback_list/?phone_number="
                +MainActivity.phone_number+"&access_token="+MainActivity.access_token;
        helper.get(Url, new simpleCallBack<PageFeed<FeedList>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageFeed<FeedList> data) {
                // Status "0" with at least one item fills the list. With an empty list nothing is
                // set, so the RecyclerView keeps whatever adapter it already had, which is none on
                // the first load.
                if(data.getStatus().equals("0")) {
                    if (data.getFeedbacks().size() > 0) {
                        showData(data.getFeedbacks());
                    }
                }else if (data.getStatus().equals("1")){
                    ToastUtils.show(FeedBackActivity.this,"该手机号正在其他地方登陆");
                    // The stored session is removed and the tracked activities are finished before
                    // LoginActivity is started.
                    ActivityCollector.deletePass(FeedBackActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(FeedBackActivity.this,LoginActivity.class));
                }else if (data.getStatus().equals("2")){
                    ToastUtils.show(FeedBackActivity.this,"错误");
                }else if (data.getStatus().equals("3")){
                    ToastUtils.show(FeedBackActivity.this,"未找到该视频");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /**
     * A new adapter is built on every call, so a reload after sending replaces the whole list
     * rather than appending to it.
     */
    private void showData(List<FeedList> data){
        mAdapter = new FeedBackAdapter(this,data);
        mView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, TextView textView, int position) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                // Returning false still passes the touch on to the RecyclerView, so the list keeps
                // scrolling while the keyboard is dismissed.
                return false;
            }
        });
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                // The per-button counter is pre-incremented and stored under "20_1", where 20
                // matches the page id used in onStop. The whole touchs map is then saved. The
                // et_feed and im_send cases follow the same pattern with "20_2" and "20_3".
                Statistics.getInstance().touchs.put("20_1",++Statistics.getInstance().feed_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                finish();
                break;
            case R.id.et_feed:
                Statistics.getInstance().touchs.put("20_2",++Statistics.getInstance().feed_2);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                break;
            case R.id.im_send:
                Statistics.getInstance().touchs.put("20_3",++Statistics.getInstance().feed_3);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                String title = et_feed.getText().toString();
                // Length is counted in Java chars. An empty box is rejected, 100 chars are
                // accepted and 101 are rejected.
                if(title.length() < 1){
                    ToastUtils.show(this,"您好没有填写反馈");
                }else if(title.length() > 100){
                    ToastUtils.show(this,"反馈字数不能超过100字");
                }else {
                    // The success toast and the cleared box happen at once, before the server
                    // answers. The reply in addFeed only decides whether the list is reloaded, the
                    // user is logged out or an error toast appears.
                    ToastUtils.show(this,"反馈发送成功");
                    addFeed(title);
                    et_feed.setText("");
                }
                break;
        }
    }

    public void addFeed(String title){
        Map<String,Object> params = new HashMap<>(3);
        params.put("phone_number",MainActivity.phone_number);
        params.put("access_token",MainActivity.access_token);
        params.put("title", ""+title);
        helper.post("http://203.0.113.10:80/api/profile/feedback_add/", params, new SpotsCallback<String>(this) {

            // Stays null if the body is not valid JSON or has no "status" key, which sends control
            // to the final else branch.
            private String status;
            @Override
            public void onSuccess(Call call, Response response, String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    status = object.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Putting the literal first avoids a NullPointerException when status is null.
                if("0".equals(status)){
                    requestData();
                }else if("1".equals(status)){
                    ToastUtils.show(FeedBackActivity.this,"该手机号正在其他地方登陆");
                    ActivityCollector.deletePass(FeedBackActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(FeedBackActivity.this,LoginActivity.class));
                }else{
                    ToastUtils.show(FeedBackActivity.this,"系统错误");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records this page's id as the last page stopped.
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",20);
        long onStopTime = System.currentTimeMillis();
        // If no map is saved yet, the in-memory Statistics map is filled and saved. Otherwise the
        // saved map is updated, so times already saved for other pages are kept. For example,
        // resumed at 10,000 ms and stopped at 73,500 ms gives 63 s, because integer division drops
        // the fraction. Each stop overwrites key "20" instead of adding to it.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if (page_remain_times == null){
            Statistics.getInstance().page_remain_times.put("20",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("20",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",page_remain_times);
        }
    }
}
