/*
 * Signs a user in by phone number and password. The login button checks the fields, hashes the
 * password to MD5 hex and shifts eight of its characters, then a background task posts both values
 * to the login endpoint. The OkHttp callback hands the raw reply to the handler, which parses the
 * status, keeps the access token and calls show. On success, show saves the credentials to the
 * "login" preferences and opens MainActivity. Each tracked tap bumps a counter in the shared
 * Statistics object and persists its touch map, and the lifecycle callbacks record page stay time
 * and app run time.
 */
package com.gallebex.scanningschool.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.et_phone)
    private EditText phone;
    @ViewInject(R.id.et_pass)
    private EditText pass;
    /**
     * Read from the phone field when login is pressed, then used by the network task and by show,
     * so it must be set before the request starts.
     */
    private String phone_number;
    /**
     * Derived password sent to the server and saved on success; it is built in onClick before
     * networkTask is started.
     */
    private String crypt_password;
    private Button login;
    private TextView tv_reg;
    @ViewInject(R.id.login_tourist)
    private TextView tv_touristg;
    /**
     * Created on first use by showDialog and reused afterwards.
     */
    private Dialog mDialog;
    /**
     * Set on every resume; onStop measures the time spent on this page from it.
     */
    private long onResumeTime;

    /**
     * Created on the main thread, so replies passed in from the OkHttp callback thread are parsed
     * here on the UI thread. A reply that is not JSON, or that has no "status" key, only prints
     * the exception, and show is not called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("value");
            try {
                JSONObject result = new JSONObject(val);
                String status = result.getString("status");
                if (status.equals("0")) {
                    // The token is stored before show runs because show reads this field when it
                    // builds the MainActivity intent.
                    access_token = result.getString("access_token");
                }
                show(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private String access_token = null;
    /**
     * Tracks whether the password is shown as plain text; it starts hidden and flips on each tap
     * of the eye icon.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_login);
        x.view().inject(this);
        MobclickAgent.onEvent(this,"LoginActivity");
        initView();
    }

    private void initView() {
        login = (Button) findViewById(R.id.bt_login);
        tv_reg = (TextView) findViewById(R.id.login_toReg);
        login.setOnClickListener(this);
        tv_reg.setOnClickListener(this);
        tv_touristg.setOnClickListener(this);
        findViewById(R.id.login_miss).setOnClickListener(this);
        findViewById(R.id.show).setOnClickListener(this);
        findViewById(R.id.login_1).setOnClickListener(this);
        findViewById(R.id.login_2).setOnClickListener(this);

        //软件盘完成隐藏
        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only once the phone field holds 11 characters does the password field get a
                // watcher that recolours the login button.
                if (s.toString().length() == 11) {
                    pass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Six characters is the same minimum length that the login click
                            // checks, so the white text marks an attempt that will pass that
                            // check.
                            if (s.length() >= 6) {
                                login.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                login.setTextColor(getResources().getColor(R.color.crop__button_text));
                            }
                        }
                    });
                }
            }
        });
    }

    private void showDialog() {
        // Builds the dialog lazily, so its views and listeners are set up only once.
        if (mDialog == null) {
            initShareDialog();
        }
        mDialog.show();
    }

    private void initShareDialog() {
        mDialog = new Dialog(this, R.style.dialog_bottom_full);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        View view = View.inflate(this, R.layout.dialog_login, null);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarded so that a tap arriving after the dialog has already been dismissed does
                // nothing.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reset screen only while the dialog is still visible.
                if (mDialog != null && mDialog.isShowing()) {
                    Intent intent = new Intent(LoginActivity.this, MissRegActivity.class);
                    startActivity(intent);
                }
            }
        });
        window.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_1:
                // Pre-increments the counter so the stored value is the new total, for example 1
                // after the first tap, and writes the whole touch map back on every tap. The other
                // cases follow the same pattern with their own keys.
                Statistics.getInstance().touchs.put("1_1", ++Statistics.getInstance().login_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                break;
            case R.id.login_2:
                Statistics.getInstance().touchs.put("1_2", ++Statistics.getInstance().login_2);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                break;
            case R.id.show:
                Statistics.getInstance().touchs.put("1_7", ++Statistics.getInstance().login_7);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                // The first tap shows the password and the next hides it again, swapping the input
                // type and the icon to match.
                isShow = !isShow;
                ImageView imageView = (ImageView) findViewById(R.id.show);
                if (isShow) {
                    // 显示密码
                    pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageView.setImageResource(R.mipmap.show);
                } else {
                    // 隐藏密码
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imageView.setImageResource(R.mipmap.noshow);
                }
                break;
            case R.id.bt_login:
                Statistics.getInstance().touchs.put("1_3", ++Statistics.getInstance().login_3);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                phone_number = phone.getText().toString();
                // An empty number or password stops here. A password shorter than six characters
                // is rejected next, and no request is sent in either case.
                if (TextUtils.isEmpty(phone_number) || TextUtils.isEmpty(pass.getText().toString())) {
                    ToastUtils.show(this, "手机号和密码不能为空");
                } else if (pass.getText().toString().length() < 6) {
                    ToastUtils.show(this, "密码应在6到20为之间");
                } else {
                    String pass_md;
                    // md5 returns 32 lowercase hex characters, so indexes 5 to 12 always exist for
                    // a non-empty password.
                    pass_md = md5(pass.getText().toString());
                    //md5加密后的password字符串第5到12位字符做偏移（数字5-9加44，其余加5），结果赋值给crypt_password，用于后续接口调用
                    Scanner sc = new Scanner(pass_md);
                    // The hex string has no line breaks, so this loop runs once. For example '5'
                    // (53) plus 44 gives 'a', while '0' becomes '5' and 'f' becomes 'k'.
                    while (sc.hasNext()) {
                        char[] chars = sc.nextLine().toCharArray();
                        for (int i = 5; i <= 12; i++) {
                            if (chars[i] >= '5' && chars[i] <= '9') {
                                chars[i] = (char) (chars[i] + 44);
                            } else
                                chars[i] = (char) (chars[i] + 5);
                        }
                        crypt_password = String.valueOf(chars);
                    }
                    // The request is sent off the UI thread; the result comes back later through
                    // handler.
                    new Thread(networkTask).start();
                    //完成登录操作后隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.login_toReg:
                Statistics.getInstance().touchs.put("1_4", ++Statistics.getInstance().login_4);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                Intent intent = new Intent(this, RegActivity.class);
                startActivity(intent);
                break;
            case R.id.login_miss:
                Statistics.getInstance().touchs.put("1_5", ++Statistics.getInstance().login_5);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                Intent intent_neww = new Intent(this, MissRegActivity.class);
                startActivity(intent_neww);
                break;
            case R.id.login_tourist:
                Statistics.getInstance().touchs.put("1_6", ++Statistics.getInstance().login_6);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                Intent intent_touristg = new Intent(this, MainActivity.class);
                // The "false" sign extra tells MainActivity the user entered without logging in;
                // this screen is then finished.
                intent_touristg.putExtra("sign", "false");
                startActivity(intent_touristg);
                finish();
                break;
        }
    }

    /**
     * Builds a fresh client per attempt and posts the form with the phone number and derived
     * password.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
            // Connect and write waits are capped at one second each, and the read timeout is left
            // at the builder default.
            ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
            ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
            OkHttpClient client = ClientBuilder.build();

            FormBody paramsBody = new FormBody.Builder()
                    .add("phone_number", phone_number)
                    .add("crypt_password", crypt_password)
                    .build();
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:80/api/users/login/")
                    .addHeader("User-Agent", "android")
                    .header("Content-Type", " charset=utf-8;")
                    .post(paramsBody)
                    .build();

            // enqueue returns at once. Its callbacks run on an OkHttp worker thread, not on the
            // thread that started this task.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Toasts need the UI thread, so a network failure is posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(LoginActivity.this, "网络不给力");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // The body is read on the worker thread and passed as a string, so the JSON
                    // parsing and the screen changes happen in handler on the main thread.
                    data.putString("value", response.body().string());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            });
        }
    };

    /**
     * Status "0" is success, "1" means an unregistered number and "2" a wrong password. Any other
     * status shows nothing.
     */
    public void show(String status) {
        if (status.equals("0")) {
            SharedPreferences sp_login = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_login.edit();
            String number = sp_login.getString("phone_number", null);
            String password = sp_login.getString("crypt_password", null);
            // Any earlier saved login is wiped first; the new number and derived password are then
            // written and committed.
            if (number != null && password != null) {
                editor.clear().commit();
            }
            editor.putString("phone_number", phone_number);
            editor.putString("crypt_password", crypt_password);
            editor.commit();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("sign", "true");
            intent.putExtra("phone_number", phone_number);
            intent.putExtra("access_token", access_token);
            intent.putExtra("crypt_password", crypt_password);
            startActivity(intent);
            // Called after MainActivity is started, with the session values passed as extras.
            ActivityCollector.finishAll();
        } else if (status.equals("1")) {
            ToastUtils.show(this, "该手机号未注册");
        } else if (status.equals("2")) {
            ToastUtils.show(this, "密码错误");
            // A wrong password also opens the bottom dialog that leads to the reset screen.
            showDialog();
        }
    }

    /**
     * Returns "" for null or empty input and when MD5 is unavailable. Otherwise it hashes the
     * string's bytes in the default charset and returns 32 lowercase hex characters.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        String str = "";
        try {
            md5 = MessageDigest.getInstance("MD5");

            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, and single digits
                // get a leading zero; for example the byte 0x0a becomes "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            str = result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on each resume, so every visit is timed on its own.
        onResumeTime =  System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //退出页面的pageid存储为1
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",1);
        //记录登录页的页面留存时长,并判断Map是否已有数据，没有就使用统计对象中的Map，否则直接更新数据
        long onStopTime = System.currentTimeMillis();
        // A null map means nothing has been stored yet, so the Statistics map is used and saved
        // instead.
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if(page_remain_times == null){
            // Stores whole seconds under page key "1", replacing any earlier value; for example a
            // gap of 125400 ms is saved as 125.
            Statistics.getInstance().page_remain_times.put("1",(int)((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times", Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("1",(int)((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times", page_remain_times);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release saves the elapsed run time since startAppTime, in whole seconds.
        Statistics.getInstance().closeAppTime = System.currentTimeMillis();
        long appRunTime = Statistics.getInstance().closeAppTime - Statistics.getInstance().startAppTime;
        SpUtils.putLong(getApplicationContext(),"remain_time",appRunTime/1000);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null); // 移除所有消息，防止 handler 持有 Activity 的引用，最终导致内存泄露
    }
}
