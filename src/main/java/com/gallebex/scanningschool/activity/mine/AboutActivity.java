/*
 * Shows the app label and version name under a status bar tinted to the app color. The back icon
 * closes the page.
 */
package com.gallebex.scanningschool.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.VersionLocalUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名称和版本。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        MobclickAgent.onEvent(this, "AboutActivity");

        TextView name = (TextView) findViewById(R.id.about_name);
        TextView version = (TextView) findViewById(R.id.about_version);
        // The label is loaded from the application info rather than from a string in this layout.
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // The text is the version name prefixed with "版本 ".
        version.setText("版本 " + VersionLocalUtils.getVersionName(this));

        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
