/*
 * Drives the phone-number registration screen: the user enters an 11-digit phone number, asks the
 * server to text a 6-digit code, then submits the phone number and code to get an access token
 * that is handed to PassActivity. The code request goes out as a GET from put, and its JSON status
 * is shown as a toast on the UI thread. Submitting runs networkTask on a new thread, which posts
 * the raw response body through handler so that show can act on status and access_token on the
 * main thread. The phone and status fields are shared between the click handler and these
 * callbacks, and every tap and the time spent on the page are counted in Statistics and saved with
 * SpUtils.
 */
package com.gallebex.scanningschool.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ed_phone)
    private EditText mPhone;
    @ViewInject(R.id.ed_ma)
    private EditText mYan;

    @ViewInject(R.id.bt_obtain)
    private Button mObtain;

    @ViewInject(R.id.commit)
    private Button commit;

    /**
     * Last status parsed from the code-request response in put; it is written on an OkHttp
     * callback thread and read by the Runnable posted to the UI thread.
     */
    private String status;

    /**
     * Time in milliseconds of the last sent or throttled tap on the obtain button; 0 means no tap
     * yet, so the first tap always sends.
     */
    private long prelongTim = 0;

    private long curTime = 0;

    /**
     * Phone number read from the field on the last obtain or commit tap; networkTask posts it and
     * show forwards it to PassActivity, so it must be set before either runs.
     */
    private String phone;

    private Gson gson;

    /**
     * 返回上一页
     */
    @ViewInject(R.id.back)
    private ImageView back;

    /**
     * Set in onResume and subtracted in onStop to get whole seconds spent on the page.
     */
    private long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // 注入View
        x.view().inject(this);
        MobclickAgent.onEvent(this, "RegActivity");
        initView();

        // Creates the Temp folder before saveBitmap writes img.png into it, because
        // FileOutputStream does not create missing parent directories.
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home);
        saveBitmap(srcBitmap);
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Tapping the layout_edit area hides the soft keyboard for that window.
        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        back.setOnClickListener(this);
        mObtain.setOnClickListener(this);
        commit.setOnClickListener(this);

        // reg_1 and reg_2 only record a tap count in onClick.
        findViewById(R.id.reg_1).setOnClickListener(this);
        findViewById(R.id.reg_2).setOnClickListener(this);

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //改变背景颜色
                if (s.toString().length() == 11) {
                    mObtain.setBackgroundColor(getResources().getColor(R.color.green));
                }
            }
        });

        mYan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //改变字体颜色
                if (s.toString().length() == 6) {
                    commit.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Deletes any existing Temp/img.png and writes the bitmap as PNG; PNG is lossless, so the
     * quality value 90 has no effect. Errors are only printed, so the caller gets no signal of a
     * failed write.
     */
    public void saveBitmap(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Temp" + File.separator + "img.png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch first bumps its own counter in Statistics and stores the whole touchs map
        // under "touchs", so the counts persist across restarts.
        switch (v.getId()) {
            case R.id.back:
                Statistics.getInstance().touchs.put("2_5", ++Statistics.getInstance().reg_5);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                // Records page 2 as the page the user backed out of before finishing; onKeyUp
                // writes the same value for key presses.
                Statistics.getInstance().resign_back_page = 2;
                SpUtils.putInt(getApplicationContext(), "resign_back_page", Statistics.getInstance().resign_back_page);
                finish();
                break;
            case R.id.commit:
                Statistics.getInstance().touchs.put("2_4", ++Statistics.getInstance().reg_4);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                String code = mYan.getText().toString();
                phone = mPhone.getText().toString();
                // Only a 6-character code is submitted; networkTask uses the phone number read
                // just above.
                if (code.length() == 6) {
                    new Thread(networkTask).start();
                } else {
                    ToastUtils.show(this, "验证码输入错误");
                }
                break;
            case R.id.bt_obtain:
                Statistics.getInstance().touchs.put("2_3", ++Statistics.getInstance().reg_3);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                phone = mPhone.getText().toString();
                // Numbers of any other length are ignored without a message.
                if (phone.length() == 11) {
                    // Throttles taps to one request per second. Example: a first tap at 5000 ms
                    // sends and stores 5000; a tap at 5600 is under 1000 ms, so it only moves
                    // prelongTim to 5600 and returns; a tap at 7000 is 1400 ms later, so it sends
                    // and stores 7000.
                    if (prelongTim == 0) {
                        put(phone);
                        prelongTim = new Date().getTime();
                    } else {
                        curTime = new Date().getTime();
                        if (curTime - prelongTim < 1000) {
                            prelongTim = 0;
                            prelongTim = curTime;
                            return;
                        }
                        prelongTim = new Date().getTime();
                        put(phone);
                    }
                }
                break;
            case R.id.reg_1:
                Statistics.getInstance().touchs.put("2_1", ++Statistics.getInstance().reg_1);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                break;
            case R.id.reg_2:
                Statistics.getInstance().touchs.put("2_2", ++Statistics.getInstance().reg_2);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                break;
        }
    }

    /**
     * 向服务器发送信息
     */
    public void put(String phone) {
        // Connect and write timeouts are one second each, so a slow network fails fast; the read
        // timeout keeps the OkHttp default.
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
        OkHttpClient client = ClientBuilder.build();
        // 手机号作为查询参数编码后拼接
        HttpUrl url = HttpUrl.parse("http://203.0.113.10:80/api/users/identify/").newBuilder()
                .addQueryParameter("phone_number", phone).build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = client.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response produces no message.
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    try {
                        JSONObject result = new JSONObject(str);
                        // Stored in the field so the Runnable below can read it on the UI thread;
                        // values other than "0" to "4" show nothing.
                        status = result.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Toasts must be shown on the main thread, and OkHttp calls onResponse on a
                    // background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Meanings per the toasts: "0" code sent, "1" number already
                            // registered, "2" phone does not support SMS, "3" bad number format,
                            // "4" codes requested too often.
                            if (status.equals("0")) {
                                ToastUtils.show(getApplicationContext(), "验证码发送成功");
                            } else if (status.equals("1")) {
                                ToastUtils.show(getApplicationContext(), "手机号码已经被注册");
                            } else if (status.equals("2")) {
                                ToastUtils.show(getApplicationContext(), "该手机不支持短信服务");
                            } else if (status.equals("3")) {
                                ToastUtils.show(getApplicationContext(), "手机号格式有误");
                            } else if (status.equals("4")) {
                                ToastUtils.show(getApplicationContext(), "验证码发送过于频繁");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Created with no Looper while the activity is built on the main thread, so handleMessage runs
     * there. The body must be JSON with both status and access_token; if either key is missing,
     * getString throws and nothing is shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            try {
                JSONObject result = new JSONObject(val);
                String status = result.getString("status");
                String access_token = result.getString("access_token");
                show(status, access_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 跳转到密码页面
     *
     * @param status
     */
    public void show(String status, String access_token) {
        // Status "0" opens PassActivity with the token and the phone number from the last tap, "1"
        // shows a verification failure toast, and any other value does nothing.
        if (status.equals("0")) {//成功
            Intent intent = new Intent(this, PassActivity.class);
            intent.putExtra("access_token", access_token);

            intent.putExtra("phone_number", phone);//电话号码
            startActivity(intent);
        } else if (status.equals("1")) {//失败
            ToastUtils.show(this, "验证失败");
        }
    }

    /**
     * 外置卡目录下的临时目录
     */
    private File mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");

    /**
     * Started on its own Thread from onClick, though enqueue already runs the call asynchronously,
     * so the thread only builds and queues the request.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
            ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
            ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
            OkHttpClient client = ClientBuilder.build();

            // The code is read from the field again here, so an edit made after the length check
            // in onClick is what gets posted.
            FormBody paramsBody = new FormBody.Builder().add("phone_number", phone)
                    .add("identify_code", mYan.getText().toString()).build();

            Request request = new Request.Builder()
                    .url("http://203.0.113.10:80/api/users/access/").addHeader("User-Agent", "android").header("Content-Type", " charset=utf-8;").post(paramsBody).build();

            Call call = client.newCall(request);

            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged, with no feedback to the user.
                    Log.i("xxx", "onFailure: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Hands the body string to handler in a Bundle under "value" so that parsing
                    // and navigation happen on the main thread; the body is forwarded even for
                    // non-2xx responses.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("value", response.body().string());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Start time that onStop measures the visit from.
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks page 2 as the last page shown before the app stopped.
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 2);
        long onStopTime = System.currentTimeMillis();
        // Reuses the saved map when present and otherwise the in-memory Statistics map; either way
        // entry "2" is overwritten, so only the latest visit counts. Example: resumed at 10000 ms
        // and stopped at 25500 ms stores 15.
        HashMap<String, Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        if (page_remain_times == null) {
            Statistics.getInstance().page_remain_times.put("2", (int) ((onStopTime - onResumeTime) / 1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        } else {
            page_remain_times.put("2", (int) ((onStopTime - onResumeTime) / 1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release, not only back, records page 2 as the back page before the default
        // handling runs.
        Statistics.getInstance().resign_back_page = 2;
        SpUtils.putInt(getApplicationContext(), "resign_back_page", Statistics.getInstance().resign_back_page);
        return super.onKeyUp(keyCode, event);
    }
}
