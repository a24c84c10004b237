/*
 * Final registration page. It collects the profile fields and posts them together with the phone
 * number, token and password passed in from the earlier step, then reads the status from the JSON
 * answer. On status "0" it stores the phone number and password in the "login" preferences, opens
 * MainActivity as logged in with the token the server returned, and closes every other tracked
 * page. Any other status shows a toast.
 */
package com.gallebex.scanningschool.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 注册最后一步：资料填写（昵称、性别、年级、地区）→ 注册 → 登录进入主页
public class RegDataActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.ed_nickname)
    private EditText mNickname;
    @ViewInject(R.id.rg_sex)
    private RadioGroup mSex;
    @ViewInject(R.id.sp_grade)
    private Spinner mGrade;
    @ViewInject(R.id.ed_area0)
    private EditText mArea0;
    @ViewInject(R.id.ed_area1)
    private EditText mArea1;
    @ViewInject(R.id.commit)
    private Button commit;

    /**
     * Token from the previous step, sent with the registration request; MainActivity does not
     * receive this one.
     */
    private String access_token;
    private String phone_number;
    private String crypt_password;
    /**
     * Token from the registration answer, set only when status is "0" and passed on to
     * MainActivity as access_token.
     */
    private String login_token;
    private OkHttpHelper helper = OkHttpHelper.getInstance(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_data);
        x.view().inject(this);
        MobclickAgent.onEvent(this, "RegDataActivity");
        // The extras are read before initView, so the values are in place before the commit button
        // can fire.
        access_token = getIntent().getStringExtra("access_token");
        phone_number = getIntent().getStringExtra("phone_number");
        crypt_password = getIntent().getStringExtra("crypt_password");
        initView();
    }

    private void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        String nickname = mNickname.getText().toString().trim();
        String area0 = mArea0.getText().toString().trim();
        String area1 = mArea1.getText().toString().trim();
        Map<String, Object> params = new HashMap<>(8);
        params.put("phone_number", phone_number);
        params.put("access_token", access_token);
        params.put("crypt_password", crypt_password);
        params.put("nickname", nickname);
        // Any state other than the girl button being checked, including no button checked, is sent
        // as male.
        params.put("sex", mSex.getCheckedRadioButtonId() == R.id.rb_girl ? "女" : "男");
        // Grade is sent as text holding the spinner position plus 6: position 0 gives "6" and
        // position 3 gives "9".
        params.put("grade", (mGrade.getSelectedItemPosition() + 6) + "");
        params.put("area0", area0);
        params.put("area1", area1);
        helper.post("http://203.0.113.10:80/api/users/register/", params, new SpotsCallback<String>(this) {
            @Override
            public void onSuccess(Call call, Response response, String s) {
                // Stays null if the body is not JSON or has no status, and show() reports that as
                // a system error. If status is "0" but access_token is missing, status is already
                // set when the exception is thrown, so show("0") still runs with login_token null.
                String status = null;
                try {
                    JSONObject result = new JSONObject(s);
                    status = result.getString("status");
                    if ("0".equals(status)) {
                        login_token = result.getString("access_token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(status);
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {
                // Network and HTTP failures get the same generic toast as an unknown status.
                ToastUtils.show(RegDataActivity.this, "系统错误");
            }
        });
    }

    /**
     * Maps the status to an action: "0" is success, "1" is an expired verification, "2" is a phone
     * number already registered, and anything else, including null, is a system error.
     */
    public void show(String status) {
        if ("0".equals(status)) {
            //注册成功，同登录成功：保存账号密码，进入主页
            SharedPreferences sp_login = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_login.edit();
            String number = sp_login.getString("phone_number", null);
            String password = sp_login.getString("crypt_password", null);
            // When an earlier phone and password pair is saved, the whole "login" file is cleared
            // and committed before the new pair is written through the same editor.
            if (number != null && password != null) {
                editor.clear().commit();
            }
            editor.putString("phone_number", phone_number);
            editor.putString("crypt_password", crypt_password);
            editor.commit();
            Intent intent = new Intent(this, MainActivity.class);
            // "true" makes MainActivity treat the user as logged in rather than as a guest.
            intent.putExtra("sign", "true");
            intent.putExtra("phone_number", phone_number);
            intent.putExtra("access_token", login_token);
            intent.putExtra("crypt_password", crypt_password);
            startActivity(intent);
            // Closes every tracked page, this one included. MainActivity was only just requested
            // and has not run onCreate yet, so it is not in the list and stays open.
            ActivityCollector.finishAll();
        } else if ("1".equals(status)) {
            ToastUtils.show(this, "验证已失效，请重新获取验证码");
        } else if ("2".equals(status)) {
            ToastUtils.show(this, "该手机号已经被注册");
        } else {
            ToastUtils.show(this, "系统错误");
        }
    }
}
