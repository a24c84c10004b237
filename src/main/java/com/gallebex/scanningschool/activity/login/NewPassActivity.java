/*
 * Lets a user whose phone number and access token arrive in the launching Intent choose a new
 * password, then submits a transformed form of it to a reset endpoint. The commit click validates
 * the two entries and derives crypt_password from the MD5 hex of the password. It then starts
 * networkTask on a new thread, and the asynchronous OkHttp callback hands the response body to
 * handler, which calls show with the parsed status. show stores the new credentials and opens the
 * main screen on success, or reports the other outcomes. crypt_password, phone_number and
 * access_token are fields shared by the click handler, the background task and show.
 */
package com.gallebex.scanningschool.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 重置密码 并登陆 
public class NewPassActivity extends BaseActivity {
  @ViewInject(R.id.back)
  private ImageView back;
  @ViewInject(R.id.commit)
  private Button commit;
  @ViewInject(R.id.ed_pass)
  private EditText mPass;
  @ViewInject(R.id.ed_secondpass)
  private EditText mSePass;

  /**
   * access_token and phone_number come from the launching Intent in onCreate; both are posted in
   * the form body and forwarded to MainActivity on success.
   */
  private String access_token;
  /**
   * pass_md holds the 32-character lowercase MD5 hex of the password; crypt_password is that
   * string with characters 5 to 12 remapped, and it is what gets sent and stored.
   */
  private String pass_md;
  private String crypt_password;
  private String phone_number;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_miss_pass);
    // Injection runs after setContentView so the @ViewInject fields resolve against the inflated
    // layout before initView uses them.
    x.view().inject(this);
    MobclickAgent.onEvent(this, "NewPassActivity");
    access_token = getIntent().getStringExtra("access_token");
    phone_number = getIntent().getStringExtra("phone_number");
    initView();
  }

  private void initView() {
    // 返回
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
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

    // 重置密码 调接口
    commit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String pass = mPass.getText().toString();
        String sepass = mSePass.getText().toString();

        // Mismatch is checked before length, so two unequal entries report a mismatch even if both
        // are also too short.
        if (pass.equals(sepass) == false) {
          ToastUtils.show(NewPassActivity.this, "两次输入密码不相同");
        } else if (pass.toString().length() > 20 || pass.toString().length() < 6) {
          ToastUtils.show(NewPassActivity.this, "密码应在6到20位之间");
        } else {
          // 密码加密
          pass_md = md5(pass);
          // The MD5 hex has no line breaks, so this loop runs once and sets crypt_password once
          // per valid submit.
          Scanner sc = new Scanner(pass_md);
          while (sc.hasNext()) {
            String line = sc.nextLine();
            char[] chars = line.toCharArray();
            // Eight chars, indices 5 through 12, are remapped: digits 5 to 9 gain 44 and become
            // 'a' to 'e' (e.g. '7' is 55, plus 44 gives 99, 'c'); every other hex char gains 5, so
            // '0' to '4' become '5' to '9' and 'a' to 'f' become 'f' to 'k'. The registration
            // screen applies the identical remap.
            for (int i = 5; i <= 12; i++) {
              if (chars[i] >= '5' && chars[i] <= '9') {
                chars[i] += 44;
              } else {
                chars[i] += 5;
              }
            }
            crypt_password = String.valueOf(chars);
          }
          // The thread only builds and enqueues the call; OkHttp delivers the result on its own
          // thread, so nothing here blocks the UI.
          new Thread(networkTask).start();
        }
      }
    });
  }

  // 加密
  public static String md5(String string) {
    // Null or empty input returns an empty string; the length check in the commit handler means it
    // is never reached from there.
    if (TextUtils.isEmpty(string)) {
      return "";
    }
    String md5 = "";
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      // Hashes the platform-default encoding of the string; each byte is masked to 0 to 255 and
      // zero-padded to two hex digits, so 16 bytes give 32 chars, e.g. byte 0x0A becomes "0a".
      byte[] bytes = digest.digest(string.getBytes());
      for (byte b : bytes) {
        String str = Integer.toHexString(b & 0xFF);
        if (str.length() == 1) {
          md5 += "0";
        }
        md5 += str;
      }
    } catch (NoSuchAlgorithmException e) {
      // If MD5 is unavailable the error is only logged and the still-empty string is returned.
      e.printStackTrace();
    }
    return md5;
  }

  /**
   * Created with the no-argument constructor, so it binds to the looper of the thread that builds
   * the activity, the UI thread, and show runs where UI work is allowed.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String val = msg.getData().getString("value");
      try {
        // A body that is not a JSON object, or lacks a status key, throws JSONException, which is
        // only logged and leaves the screen unchanged.
        JSONObject jsonObject = new JSONObject(val);
        String status = jsonObject.getString("status");
        show(status);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  };
  Runnable networkTask = new Runnable() {
    @Override
    public void run() {
      OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
      // Connect and write each time out after one second; a slower network ends in onFailure.
      ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
      ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
      OkHttpClient client = ClientBuilder.build();

      FormBody paramsBody =
          new FormBody.Builder().add("phone_number", phone_number)
              .add("access_token", access_token).add("crypt_password", crypt_password).build();

      Request request =
          new Request.Builder().url("http://203.0.113.1:80/api/users/reset_password/")
              .addHeader("User-Agent", "android").header("Content-Type", " charset=utf-8;")
              .post(paramsBody).build();

      // enqueue is asynchronous and both callbacks run on an OkHttp worker thread, which is why
      // failure posts through runOnUiThread and success goes through handler.
      client.newCall(request).enqueue(new okhttp3.Callback() {
        // 请求或者响应产生异常时的处理
        @Override
        public void onFailure(Call call, IOException e) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ToastUtils.show(NewPassActivity.this, "网络不给力");
            }
          });
        }

        // Http请求成功的处理方法
        @Override
        public void onResponse(Call call, Response response) throws IOException {
          Message msg = new Message();
          Bundle data = new Bundle();
          // The body is read here on the worker thread because string() does blocking IO and the
          // body can be consumed only once.
          data.putString("value", response.body().string());
          msg.setData(data);
          handler.sendMessage(msg);
        }
      });
    }
  };

  public void show(String status) {
    // Status "0" takes the success path, "1" returns to login, "2" shows an error, and any other
    // value does nothing.
    if (status.equals("0")) {
      SharedPreferences sp_login = getSharedPreferences("login", MODE_PRIVATE);
      SharedPreferences.Editor editor = sp_login.edit();
      String number = sp_login.getString("phone_number", null);
      String password = sp_login.getString("crypt_password", null);

      // 已有登录信息则先清空
      if (number != null && password != null) {
        editor.clear().commit();
      }
      editor.putString("phone_number", phone_number);
      editor.putString("crypt_password", crypt_password);
      editor.commit();
      
      // MainActivity receives sign "true" plus the same phone number, token and crypt_password
      // just stored, and this activity finishes after starting it.
      Intent intent = new Intent(NewPassActivity.this, MainActivity.class);
      intent.putExtra("sign", "true");
      intent.putExtra("phone_number", phone_number);
      intent.putExtra("access_token", access_token);
      intent.putExtra("crypt_password", crypt_password);
      ActivityCollector.finishAll(); // 销毁所有活动
      startActivity(intent);
      ToastUtils.show(NewPassActivity.this, "重置密码成功成功");
      finish();
    } else if (status.equals("1")) {
      ToastUtils.show(NewPassActivity.this, "该手机号码正在登录");
      Intent intent = new Intent(NewPassActivity.this, LoginActivity.class);
      startActivity(intent);
      finish();
    } else if (status.equals("2")) {
      ToastUtils.show(NewPassActivity.this, "系统有误");
    }
  }
}
