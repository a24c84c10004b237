/*
 * Profile editor that fills the form from intent extras and then posts the edited fields with the
 * phone number and token held in MainActivity's static fields. The JSON status decides the
 * outcome. "0" saves and returns. "1" means the account is signed in elsewhere, so the saved login
 * is deleted, every tracked page is closed and the login page opens. Anything else shows a
 * system-error toast.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Intent;
import android.graphics.Color;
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
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 编辑个人资料，保存成功后返回结果码 2，MineDataActivity 据此重新加载。
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.im_back)
    private ImageView im_back;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.ed_nickname)
    private EditText mNickname;
    @ViewInject(R.id.rg_sex)
    private RadioGroup mSex;
    @ViewInject(R.id.sp_grade)
    private Spinner mGrade;
    @ViewInject(R.id.ed_signature)
    private EditText mSignature;
    @ViewInject(R.id.ed_area0)
    private EditText mArea0;
    @ViewInject(R.id.ed_area1)
    private EditText mArea1;
    @ViewInject(R.id.bt_save)
    private Button mSave;

    OkHttpHelper helper = OkHttpHelper.getInstance(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        x.view().inject(this);
        MobclickAgent.onEvent(this, "EditActivity");
        initView();
    }

    private void initView() {
        //填入原来的资料
        Intent intent = getIntent();
        // Non-ASCII characters in the image URL are percent-encoded before loading, and fit()
        // scales the image to the ImageView's size.
        Picasso.with(this).load(ActivityCollector.toBrowserCode(intent.getStringExtra("image"))).fit().into(image);
        mNickname.setText(intent.getStringExtra("Nickname"));
        // Only "女" checks the girl button; any other value, or a missing one, checks male.
        if ("女".equals(intent.getStringExtra("Sex"))) {
            mSex.check(R.id.rb_girl);
        } else {
            mSex.check(R.id.rb_man);
        }
        // The grade text is matched against the grades array by exact string. With no match,
        // indexOf returns -1 and the spinner keeps its default selection.
        int grade = Arrays.asList(getResources().getStringArray(R.array.grades)).indexOf(intent.getStringExtra("Grade"));
        if (grade >= 0) {
            mGrade.setSelection(grade);
        }
        mSignature.setText(intent.getStringExtra("Signature"));
        mArea0.setText(intent.getStringExtra("Area0"));
        mArea1.setText(intent.getStringExtra("Area1"));

        im_back.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.bt_save:
                save();
                break;
        }
    }

    private void save() {
        String nickname = mNickname.getText().toString().trim();
        Map<String, Object> params = new HashMap<>(8);
        // Both values come from MainActivity's static fields, so they are null unless MainActivity
        // has been created with these extras in this process.
        params.put("phone_number", MainActivity.phone_number);
        params.put("access_token", MainActivity.access_token);
        params.put("nickname", nickname);
        params.put("sex", mSex.getCheckedRadioButtonId() == R.id.rb_girl ? "女" : "男");
        // Uses the same encoding as registration, spinner position plus 6; for example, position 2
        // sends "8".
        params.put("grade", (mGrade.getSelectedItemPosition() + 6) + "");
        params.put("signature", mSignature.getText().toString().trim());
        params.put("area0", mArea0.getText().toString().trim());
        params.put("area1", mArea1.getText().toString().trim());
        helper.post("http://203.0.113.10:80/api/profile/info_edit/", params, new SpotsCallback<String>(this) {
            @Override
            public void onSuccess(Call call, Response response, String s) {
                String status = null;
                try {
                    // A body that is not JSON or has no status leaves status null, which falls to
                    // the system-error branch.
                    status = new JSONObject(s).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("0".equals(status)) {
                    ToastUtils.show(EditActivity.this, "保存成功");
                    // Result code 2 is set before finish so that the caller receives it in
                    // onActivityResult.
                    setResult(2);
                    finish();
                } else if ("1".equals(status)) {
                    ToastUtils.show(EditActivity.this, "该手机在其他地方登录");
                    // Steps run in this order: the saved login is cleared, every tracked page
                    // (this one included) is closed, and then the login page is requested from the
                    // finishing activity.
                    ActivityCollector.deletePass(EditActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(EditActivity.this, LoginActivity.class));
                } else {
                    ToastUtils.show(EditActivity.this, "系统错误");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {
                // A network or HTTP failure shows the same toast and keeps the page open with the
                // user's input.
                ToastUtils.show(EditActivity.this, "系统错误");
            }
        });
    }
}
