/*
 * Second registration step: collects a password twice, validates it, derives the same remapped MD5
 * string as the reset screen and forwards it with the phone number and access token to
 * RegDataActivity. Taps on several views increment counters held in the Statistics singleton and
 * write its touchs map to preferences through SpUtils. The back button, and any key release,
 * records page 3 as the back page. onResume stamps the time and onStop turns the gap into whole
 * seconds stored under key "3" of page_remain_times, along with terminate_pageid 3.
 */
package com.gallebex.scanningschool.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Scanner;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 注册页面 密码 两次输入 →资料填写页面
public class PassActivity extends BaseActivity {
  @ViewInject(R.id.back)
  private ImageView back;
  @ViewInject(R.id.commit)
  private Button commit;
  @ViewInject(R.id.ed_pass)
  private EditText mPass;
  @ViewInject(R.id.ed_secondpass)
  private EditText mSePass;

  private String access_token;
  private String phone_number;
  /**
   * Set in onResume and read in onStop; it stays 0 until the first resume.
   */
  private long onResumeTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pass);
    x.view().inject(this);
    MobclickAgent.onEvent(this, "PassActivity");
    access_token = getIntent().getStringExtra("access_token");
    phone_number = getIntent().getStringExtra("phone_number");
    initView();
  }

  private void initView() {

    findViewById(R.id.pass_1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // 统计
        Statistics.getInstance().touchs.put("3_1", ++Statistics.getInstance().pass_1);
        SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
      }
    });
    findViewById(R.id.pass_2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Statistics.getInstance().touchs.put("3_2", ++Statistics.getInstance().pass_2);
        SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
      }
    });

    // 点击空白处隐藏键盘
    findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        InputMethodManager imm =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    });

    // 返回
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // 统计返回键按钮
        Statistics.getInstance().touchs.put("3_6", ++Statistics.getInstance().pass_4);
        SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
        Statistics.getInstance().resign_back_page = 3;// 注册返回页面
        SpUtils.putInt(getApplicationContext(), "resign_back_page",
            Statistics.getInstance().resign_back_page);

        // 返回页面
        finish();
      }
    });

    // 注册页面数据填充
    commit.setOnClickListener(new View.OnClickListener() {
      // Kept on the listener rather than the activity and overwritten on each valid submit.
      private String crypt_password;

      @Override
      public void onClick(View view) {

        Statistics.getInstance().touchs.put("3_3", ++Statistics.getInstance().pass_3);
        SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);

        // 获取输入框的值
        String pass = mPass.getText().toString();
        String sepass = mSePass.getText().toString();

        // 判断两个输入密码是否一样
        if (pass.equals(sepass) == false) {
          ToastUtils.show(PassActivity.this, "两次输入密码不相同");
        } else if (pass.toString().length() > 20 || pass.toString().length() < 6) {
          ToastUtils.show(PassActivity.this, "密码应在6到20位之间");
        } else {

          // 密码加密
          String pass_md = md5(pass);
          Scanner sc = new Scanner(pass_md);
          while (sc.hasNext()) {
            String line = sc.nextLine();
            char[] chars = line.toCharArray();
            // Same remap as the reset screen on indices 5 to 12, e.g. '9' becomes 'e' and 'b'
            // becomes 'g'.
            for (int i = 5; i <= 12; i++) {
              if (chars[i] >= '5' && chars[i] <= '9') {
                chars[i] += 44;
              } else {
                chars[i] += 5;
              }
            }
            crypt_password = String.valueOf(chars);
          }

          // 跳转到资料填写页面
          Intent intent = new Intent(PassActivity.this, RegDataActivity.class);
          intent.putExtra("access_token", access_token);
          intent.putExtra("phone_number", phone_number);
          intent.putExtra("crypt_password", crypt_password);
          startActivity(intent);
        }
      }
    });
  }

  // 密码加密
  public static String md5(String string) {
    // Null or empty input gives an empty string; otherwise the result is 32 lowercase hex chars
    // with zero padding per byte.
    if (TextUtils.isEmpty(string)) {
      return "";
    }
    String md5 = "";
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] bytes = digest.digest(string.getBytes());
      for (byte b : bytes) {
        String str = Integer.toHexString(b & 0xFF);
        if (str.length() == 1) {
          md5 += "0";
        }
        md5 += str;
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return md5;
  }

  // 统计返回
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Runs on every key release, not only Back, and records the back page before the default
    // handling.
    Statistics.getInstance().resign_back_page = 3;
    SpUtils.putInt(getApplicationContext(), "resign_back_page",
        Statistics.getInstance().resign_back_page);
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    onResumeTime = System.currentTimeMillis();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Marks this page as the last one stopped, overwriting any earlier value.
    SpUtils.putInt(getApplicationContext(), "terminate_pageid", 3);

    // 页面停留时间
    long onStopTime = System.currentTimeMillis();
    HashMap<String, Integer> page_remain_times =
        SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
    // With no saved map, the singleton's map gets the entry and is saved; otherwise the saved map
    // is updated. Either way a previous stay for page 3 is replaced, not added to. Example:
    // resumed at 10,000 ms and stopped at 15,900 ms stores 5, since integer division truncates.
    if (page_remain_times == null) {
      Statistics.getInstance().page_remain_times.put("3", (int) ((onStopTime - onResumeTime) / 1000));
      SpUtils.putHashMap(getApplicationContext(), "page_remain_times",
          Statistics.getInstance().page_remain_times);
    } else {
      page_remain_times.put("3", (int) ((onStopTime - onResumeTime) / 1000));
      SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
    }
  }
}
