/*
 * First-run guide screen with one start button, which opens the login page and closes the guide.
 * It also logs an analytics event when created.
 */
package com.gallebex.scanningschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 首次安装后的引导页，进入登录页。
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        MobclickAgent.onEvent(this, "GuideActivity");

        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // Finishing here keeps the guide off the back stack, so Back from the login page
                // does not return to it.
                finish();
            }
        });
    }
}
