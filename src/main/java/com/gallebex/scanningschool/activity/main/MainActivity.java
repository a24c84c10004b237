/*
 * Home page with two buttons, scan and mine. On each creation it copies the login state, phone
 * number and token from the launching intent into static fields that other pages read;
 * EditActivity, for example, uses them in its requests.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.mine.MineActivity;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页：扫一扫、我的。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are static, so every onCreate overwrites the values for the whole process.
     */
    public static String sign = "false";    //"true" 已登录，"false" 游客
    public static String phone_number;
    public static String access_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        MobclickAgent.onEvent(this, "MainActivity");

        //登录状态由启动本页的界面传入
        Intent intent = getIntent();
        sign = intent.getStringExtra("sign");
        // When started without a sign extra, the page runs in guest mode.
        if (sign == null) {
            sign = "false";
        }
        phone_number = intent.getStringExtra("phone_number");
        // Either value is null when the intent carries no such extra.
        access_token = intent.getStringExtra("access_token");

        findViewById(R.id.main_scan).setOnClickListener(this);
        findViewById(R.id.main_mine).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_scan:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.main_mine:
                startActivity(new Intent(this, MineActivity.class));
                break;
        }
    }
}
