/*
 * Subclasses must call super.onCreate and super.onDestroy; otherwise the page is either missing
 * from ActivityCollector's list or left in it.
 */
package com.gallebex.scanningschool.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类：创建时加入 ActivityCollector，销毁时移除，以便 finishAll() 关闭全部页面。
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
