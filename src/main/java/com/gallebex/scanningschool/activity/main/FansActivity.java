/*
 * Shows the follower list of another user, whose phone number arrives in the "other_phonenumber"
 * extra. onCreate sets the status-bar color, injects views, wires the back button and requests the
 * list once. Status "0" with at least one follower builds the list. Statuses "1" to "3" show a
 * toast, and "1" also clears the saved password, closes all activities and opens login.
 */
package com.gallebex.scanningschool.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.adapter.decoration.DividerItemDecoration;
import com.gallebex.scanningschool.adapter.main.OtherFansAdapter;
import com.gallebex.scanningschool.bean.mine.FanList;
import com.gallebex.scanningschool.bean.mine.PageFans;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 个人中心的 粉丝列表 的详情
 */
public class FansActivity extends BaseActivity {
    @ViewInject(R.id.recycler_follow)
    private RecyclerView mView;
    private OtherFansAdapter mAdapter;
    private String other_phonenumber;
    /**
     * Shared HTTP helper; SpotsCallback is given this activity for the request below.
     */
    private OkHttpHelper helper = OkHttpHelper.getInstance(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        MobclickAgent.onEvent(FansActivity.this, "FansActivity");
        StatusBarCompat.compat(FansActivity.this, Color.parseColor("#b1c534"));
        // Injection must happen before init and requestData touch mView.
        x.view().inject(this);

        // Read once; every request from this page uses this value as the target user.
        other_phonenumber = getIntent().getStringExtra("other_phonenumber");

        init();
        requestData();
    }

    public void init() {
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansActivity.this.finish();
            }
        });
    }

    public void requestData() {
        // Combines the caller's phone number and token with the target user's number as query
        // parameters.
        String url = "http://203.0.113.10:80/api/profile/other_follower_list/?" +
                "phone_number=" + MainActivity.phone_number + "&" +
                "access_token=" + MainActivity.access_token + "&" +
                "other_phonenumber=" + other_phonenumber;
        helper.get(url, new SpotsCallback<PageFans<FanList>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageFans<FanList> data) {
                if (data.getStatus().equals("0")) {
                    // An empty follower list leaves the RecyclerView without an adapter, so
                    // nothing is shown.
                    if (data.getFollowers().size() > 0) {
                        ShowView(data.getFollowers());
                    }
                } else if (data.getStatus().equals("1")) {
                    ToastUtils.show(FansActivity.this, "该手机在其他地方登录");
                    ActivityCollector.deletePass(FansActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(FansActivity.this, LoginActivity.class));
                } else if (data.getStatus().equals("2")) {
                    ToastUtils.show(FansActivity.this, "系统错误");
                } else if (data.getStatus().equals("3")) {
                    // Status "3" means the user does not share a follower list; only a toast is
                    // shown.
                    ToastUtils.show(FansActivity.this, "该用户未开放粉丝列表");
                }
            }

            // Request errors are ignored here; no message is added by this page.
            @Override
            public void onError(Call call, Response response, int code, Exception e) {
            }
        });
    }

    private void ShowView(List<FanList> datas) {
        mAdapter = new OtherFansAdapter(this, datas);
        mView.setAdapter(mAdapter);
        // The layout manager is set after the adapter; both are needed before rows are laid out.
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
        mView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }
}
