/*
 * Shows the users that another user follows. The target's phone number comes from the launching
 * intent, and after the back button is wired, one GET authenticated with the phone number and
 * access token held in MainActivity fetches the list. Status 0 with at least one entry goes to
 * ShowView, which binds the list to the RecyclerView with a vertical divider between rows; status
 * 1 returns to login, statuses 2 and 3 only show a toast, and rows get no click handling here.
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
import com.gallebex.scanningschool.adapter.main.FollowAdapter;
import com.gallebex.scanningschool.bean.mine.FollowingList;
import com.gallebex.scanningschool.bean.mine.PageFollow;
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

/**
 * 描述:查看其他用户的关注列表
 */
public class FollowActivity extends BaseActivity {

    @ViewInject(R.id.recycler_follow)
    private RecyclerView mView;

    private FollowAdapter mAdapter;

    private String other_phonenumber;

    OkHttpHelper helper = OkHttpHelper.getInstance(3);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        MobclickAgent.onEvent(this,"FollowActivity");
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        // Injection comes after setContentView so that recycler_follow exists in the inflated
        // layout; ShowView depends on mView being set.
        x.view().inject(this);
        // A missing extra leaves this null, and concatenation then writes the text null into the
        // query.
        other_phonenumber = getIntent().getStringExtra("other_phonenumber");

        init();
        requestData();

    }

    public void init(){
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void requestData(){
        // 请求关注列表
        String url = "http://203.0.113.10:80/api/profile/other_following_list/?" + "phone_number="
                + MainActivity.phone_number + "&" + "access_token="
                + MainActivity.access_token + "&other_phonenumber=" +
                other_phonenumber;

        // A status outside 0 to 3 matches no branch and is ignored, as is a status 0 reply with an
        // empty list.
        helper.get(url, new SpotsCallback<PageFollow<FollowingList>>(this) {
            @Override
            public void onSuccess(Call call, Response response, PageFollow<FollowingList> data) {
                if (data.getStatus().equals("0")){
                    if (data.getFollowings().size() > 0){
                        ShowView(data.getFollowings());
                    }
                }
                else if (data.getStatus().equals("1")){
                    ToastUtils.show(FollowActivity.this, "该手机在其他地方登录");
                    // Status 1 means this phone number was signed in elsewhere; deletePass and
                    // finishAll run on ActivityCollector before LoginActivity is started.
                    ActivityCollector.deletePass(FollowActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(FollowActivity.this, LoginActivity.class));
                }
                else if (data.getStatus().equals("2")){
                    ToastUtils.show(FollowActivity.this, "系统错误");
                }
                else if (data.getStatus().equals("3")){
                    // Status 3 is the reply when the other user has not opened their following
                    // list, as the toast says.
                    ToastUtils.show(FollowActivity.this, "该用户未开放关注列表");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    private void ShowView(List<FollowingList> datas){
        mAdapter = new FollowAdapter(this,datas);
        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
        // Each ShowView call adds another decoration, but it runs at most once here because
        // requestData is called only from onCreate.
        mView.addItemDecoration(new DividerItemDecoration( this,LinearLayoutManager.VERTICAL));
    }

}
