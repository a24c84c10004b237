/*
 * A menu page with three rows that open ReplyActivity, GetActivity and SystemActivity, plus a back
 * button. Each tap raises its own counter in the Statistics singleton, stores it under a "14_" key
 * in the touchs map and saves the map before navigating. onResume records the time, and onStop
 * saves 14 as the last page left and the whole seconds since that resume under key "14" in the
 * page_remain_times map.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NewCommentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set in onResume and read in onStop to measure how long the page was visible.
     */
    private long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);

        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        //        友盟统计接入
        MobclickAgent.onEvent(this, "NewCommentActivity");
        initView();
    }

    private void initView() {
        // These views are looked up directly, not injected, and all share this activity's onClick.
        findViewById(R.id.linearLayout1).setOnClickListener(this);
        findViewById(R.id.linearLayout2).setOnClickListener(this);
        findViewById(R.id.linearLayout3).setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.im_back:
                // Each branch pre-increments its own counter and stores the new value; "14_1" is
                // for the back button.
                Statistics.getInstance().touchs.put("14_1",++ Statistics.getInstance().news_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                finish();
                break;
            case R.id.linearLayout3:
                Statistics.getInstance().touchs.put("14_4",++ Statistics.getInstance().news_4);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                // The third row opens SystemActivity and counts as "14_4"; the rows' order in the
                // layout does not match the key order.
                startActivity(new Intent(this, SystemActivity.class));
                break;
            case R.id.linearLayout1:
                Statistics.getInstance().touchs.put("14_2",++ Statistics.getInstance().news_2);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                startActivity(new Intent(this, ReplyActivity.class));
                break;
            case R.id.linearLayout2:
                Statistics.getInstance().touchs.put("14_3",++ Statistics.getInstance().news_3);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                startActivity(new Intent(this, GetActivity.class));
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
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",14);
        long onStopTime = System.currentTimeMillis();
        // With no saved map the singleton's map is used instead. Example: 42,900 ms on screen
        // gives 42 seconds under "14", replacing any earlier value.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if(page_remain_times == null){
            Statistics.getInstance().page_remain_times.put("14",(int) ((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),
                    "page_remain_times",Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("14",(int) ((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),
                    "page_remain_times",page_remain_times);
        }
    }
}
