/*
 * Lets a user regain access with an SMS code. The obtain button asks the server to send a code to
 * the typed phone number, throttled by the time since the last tap. The commit button posts the
 * phone number and code to the access endpoint. The code-request reply is parsed on the OkHttp
 * thread into the status field and shown as a toast on the UI thread. The access reply goes
 * through the handler to show, which opens NewPassActivity with the returned token on success.
 */
package com.gallebex.scanningschool.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;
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

public class MissRegActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ed_phone)
    private EditText mPhone;
    @ViewInject(R.id.ed_ma)
    private EditText mYan;
    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.bt_obtain)
    private Button mObtain;
    @ViewInject(R.id.commit)
    private Button commit;
    /**
     * Written on the OkHttp thread from the code-request reply and read later in the UI runnable.
     */
    private String status;
    /**
     * Time of the last obtain tap that was counted; 0 means no code has been requested yet on this
     * screen.
     */
    private long prelongTim = 0;
    private long curTime = 0;
    /**
     * The number last read by either button; it is sent with the access request and passed on to
     * NewPassActivity.
     */
    private String phone;

    /**
     * Both "status" and "access_token" must be present. If either is missing, getString throws,
     * the exception is only printed, and show is not called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("value");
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miss_reg);
        x.view().inject(this);
        MobclickAgent.onEvent(this,"MissRegActivity");
        initView();
    }

    private void initView() {
        //软键盘完成隐藏
        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mObtain.setOnClickListener(this);
        commit.setOnClickListener(this);
        back.setOnClickListener(this);
        //输入11位手机号就变换button颜色
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 11) {
                    // Colours are only set when the length condition is met and are not changed
                    // back if the text gets shorter.
                    mObtain.setBackgroundColor(getResources().getColor(R.color.green));
                }
            }
        });
        //输入6位数验证码变换button颜色
        mYan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 6) {
                    commit.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit:
                String text = mYan.getText().toString();
                phone = mPhone.getText().toString();
                // Only an empty code is rejected on the device; the server decides whether the
                // code is correct.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(this, "验证码错误");
                } else {
                    new Thread(networkTask).start();
                }
                break;
            case R.id.bt_obtain:
                phone = mPhone.getText().toString();
                // A tap less than a minute after the last counted tap sends nothing, but it still
                // moves the timestamp forward. For example, taps at 0 s, 30 s and 100 s send at 0
                // s and 100 s, because 100 is 70 s after 30.
                if (prelongTim == 0) {
                    put(phone);
                    prelongTim = new Date().getTime();
                } else {
                    curTime = new Date().getTime();
                    if (curTime - prelongTim < 1 * 1000 * 60) {
                        prelongTim = 0;
                        prelongTim = curTime;
                    } else {
                        put(phone);
                        prelongTim = curTime;
                    }
                }
                break;
        }
    }

    /**
     * Sends a GET with the phone number in the query string; the server's status code is turned
     * into a toast.
     */
    public void put(String phone) {
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
        OkHttpClient client = ClientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder().url("http://203.0.113.10:80/api/users/revalidate/?phone_number=" + phone);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = client.newCall(request);
        mcall.enqueue(new Callback() {
            // A network failure when requesting a code shows nothing to the user.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are ignored, and a body that is not JSON or lacks "status"
                // returns before any toast is shown.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    try {
                        JSONObject result = new JSONObject(responseBody);
                        status = result.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    MissRegActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 0 to 4 each map to one message; any other status shows
                            // nothing.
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
     * Posts the phone number and the code, read from the field at send time, to the access
     * endpoint from a background thread.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
            ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
            ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
            OkHttpClient client = ClientBuilder.build();

            FormBody paramsBody = new FormBody.Builder()
                    .add("phone_number", phone)
                    .add("identify_code", mYan.getText().toString())
                    .build();
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:80/api/users/access/")
                    .addHeader("User-Agent", "android")
                    .header("Content-Type", " charset=utf-8;")
                    .post(paramsBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                // A failed request shows no message.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("value", response.body().string());
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            });
        }
    };

    /**
     * Status "0" opens NewPassActivity with the token and phone number, "1" reports a wrong code
     * and "3" a system error. Other statuses show nothing.
     */
    public void show(String status, String access_token) {
        if (status.equals("0")) {
            Intent intent = new Intent(this, NewPassActivity.class);
            intent.putExtra("access_token", access_token);
            intent.putExtra("phone_number", phone);
            startActivity(intent);
        } else if (status.equals("1")) {
            ToastUtils.show(this, "表示验证码错误");
        } else if (status.equals("3")) {
            ToastUtils.show(this, "系统错误");
        }
    }
}
