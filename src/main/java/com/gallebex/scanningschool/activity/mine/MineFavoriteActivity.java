/*
 * Shows the signed-in user's saved favorites and lets them enter an edit mode to select and delete
 * entries. onCreate injects the annotated views, wires the click handlers in init, then fetches
 * the list; a successful, non-empty response is kept in datas and handed to show, which builds or
 * refreshes the adapter. onClick switches the header between normal mode (back, edit label) and
 * edit mode (close, select-all, delete button), and the delete button asks for confirmation
 * through a bottom dialog before the adapter deletes. Tap counts and the seconds between onResume
 * and onStop are saved to preferences under page id 12.
 */
package com.gallebex.scanningschool.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.adapter.mine.FavoriteAdapter;
import com.gallebex.scanningschool.bean.mine.MineList;
import com.gallebex.scanningschool.bean.mine.PageCollect;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineFavoriteActivity extends BaseActivity implements View.OnClickListener{

    private FavoriteAdapter mAdapter;
    private OkHttpHelper helper = OkHttpHelper.getInstance(3);
    /**
     * Holds the last non-empty list from the server. onClick checks its size before touching
     * mAdapter, because the adapter is only created once data has arrived.
     */
    private List<MineList> datas = new ArrayList<>();
    /**
     * Select-all state, mirrored into the adapter with setCheck and reset to false whenever edit
     * mode is left through close or the dialog's cancel.
     */
    private boolean ischeck = false;
    /**
     * Built on first use by initDialog and reused for every later delete.
     */
    private Dialog mDialog;

    @ViewInject(R.id.im_back)
    private ImageView back;
    @ViewInject(R.id.im_close)
    private ImageView close;
    @ViewInject(R.id.tv_delete)
    private TextView mDelete;
    @ViewInject(R.id.tv_check)
    private TextView mCheck;
    @ViewInject(R.id.bt_delete)
    private TextView bt_delete;

    @ViewInject(R.id.recycler_favorite)
    private RecyclerView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_favorite);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        // Must run after setContentView so the @ViewInject fields can be found in the inflated
        // layout, and before init, which dereferences them.
        x.view().inject(this);
        MobclickAgent.onEvent(this,"MineFavoriteActivity");

        init();
        requestList();
    }

    public void init(){

       close.setOnClickListener(this);
       mDelete.setOnClickListener(this);
       mCheck.setOnClickListener(this);
       bt_delete.setOnClickListener(this);
       back.setOnClickListener(this);

        findViewById(R.id.collect_1).setOnClickListener(new View.OnClickListener() {
            // Seeded from the shared counter when the listener is created; each tap then
            // overwrites it with the incremented shared value, so a stored count of 4 becomes 5 on
            // the next tap.
            int collct_1 =Statistics.getInstance().collect_1;
            @Override
            public void onClick(View v) {
                collct_1 = ++Statistics.getInstance().collect_1;
                // The whole touch map is written back to preferences under "touchs" on every tap,
                // with this screen's slot keyed "12_1".
                Statistics.getInstance().touchs.put("12_1",collct_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
            }
        });
    }

    /**
     * 网络请求
     */
    public void requestList() {
        // The credentials are read from static fields on MainActivity, so they must already be set
        // when this screen opens.
        String url = "http://203.0.113.10:80/api/profile/collection_list/?phone_number=" + MainActivity.phone_number + "&access_token=" + MainActivity.access_token;
        // Logs only the part of the URL before the access token, so the token does not appear in
        // the log line.
        Log.d("xxx", "我的收藏: " + url.substring(0, url.indexOf("&access_token=")));
        helper.get(url, new SpotsCallback<PageCollect<MineList>>(MineFavoriteActivity.this) {
            @Override
            public void onSuccess(Call call, Response response, PageCollect<MineList> data) {

                // Status "0" is success, "1" means the phone is signed in elsewhere and sends the
                // user to login, and any other value only shows a generic error toast.
                if (data.getStatus().equals("0")) {

                    // An empty list leaves datas empty and the adapter uncreated, so the edit,
                    // close and delete taps do nothing.
                    if (data.getCollections().size() > 0) {
                        datas = data.getCollections();
                        show(data.getCollections());
                    }
                } else if (data.getStatus().equals("1")) {
                    ToastUtils.show(MineFavoriteActivity.this, "该手机在其他地方登录");
                    // deletePass and finishAll run before LoginActivity is started, so finishAll
                    // cannot reach the login screen opened afterward.
                    ActivityCollector.deletePass(MineFavoriteActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(MineFavoriteActivity.this, LoginActivity.class));
                } else {
                    ToastUtils.show(MineFavoriteActivity.this, "系统错误");
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /**
     * 加载数据
     *
     * @param datas
     */
    public void show(List<MineList> datas) {
        // Later calls only push new data into the existing adapter; the first call also sets the
        // layout manager and item animator.
        if (mAdapter != null) {
            mAdapter.refreshData(datas);
        } else {
            mAdapter = new FavoriteAdapter(this, datas);
            mView.setAdapter(mAdapter);
            mView.setLayoutManager(new LinearLayoutManager(this));
            mView.setItemAnimator(new DefaultItemAnimator());
        }

        // Pauses Picasso requests tagged "PhotoTag" while the list moves and resumes them when
        // scrolling goes idle, so image loading waits until the list settles.
        mView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(MineFavoriteActivity.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    picasso.resumeTag("PhotoTag");
                }else {
                    picasso.pauseTag("PhotoTag");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch that calls mAdapter is guarded by datas.size() > 0, since the adapter
        // exists only after a non-empty response.
        switch (v.getId()) {
            // Leaves edit mode: brings back the back button, hides the checkboxes, clears
            // select-all and restores the edit label.
            case R.id.im_close:
                if (datas.size() > 0) {
                    back.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    mAdapter.showCheck(false);
                    ischeck = false;
                    mAdapter.setCheck(ischeck);
                    isShowDelete();
                }
                break;
            // Counts the tap in slot "12_2", then enters edit mode by showing checkboxes and
            // swapping the back button for close.
            case R.id.tv_delete://点击进入编辑
                Statistics.getInstance().touchs.put("12_2",++Statistics.getInstance().collect_2);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                if (datas.size() > 0) {
                    mAdapter.showCheck(true);
                    close.setVisibility(View.VISIBLE);
                    back.setVisibility(View.GONE);
                    isShowCheck();
                }
                break;
            // Deletion goes through the confirmation dialog rather than happening on this tap.
            case R.id.bt_delete:
                Statistics.getInstance().touchs.put("12_3",++Statistics.getInstance().collect_3);
                SpUtils.putHashMap(getApplicationContext(),"touchs",Statistics.getInstance().touchs);
                if (datas.size() > 0) {
                    showDialog();
                }

                break;
            // Clears the adapter's selection when there is data; finish runs either way.
            case R.id.im_back:
                if (datas.size() > 0) {
                    ischeck = false;
                    mAdapter.setCheck(ischeck);
                }
                finish();
                break;
        }
    }

    //动态更改布局
    public void isShowCheck() {
       bt_delete.setVisibility(View.VISIBLE);
       mCheck.setVisibility(View.VISIBLE);
        mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ischeck = !ischeck;
                mAdapter.setCheck(ischeck);
                if (ischeck) {
                    mCheck.setText("取消全选");
                } else {
                    mCheck.setText("全选");
                }
            }
        });
        mDelete.setVisibility(View.GONE);
    }

    //动态更改布局
    public void isShowDelete() {
       bt_delete.setVisibility(View.GONE);
        mCheck.setVisibility(View.GONE);
       mDelete.setVisibility(View.VISIBLE);
    }

    /**
     * 显示dialog窗口
     */
    private void showDialog() {
        // The dialog is built once and reused, so its listeners are bound a single time.
        if (mDialog == null) {
            initDialog();
        }
        mDialog.show();
    }

    /**
     * 初始化Dialog窗口
     */
    private void initDialog() {
        // Bottom-anchored, full width and wrap-content height; tapping outside or pressing back
        // dismisses it without leaving edit mode, which only the cancel button resets.
        mDialog = new Dialog(this, R.style.dialog_bottom_full);
        mDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.dialog, null);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("你确定要删除这些收藏？");
        TextView cancel = (TextView) view.findViewById(R.id.bt_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a second tap after dismissal from running the reset
                // again.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    back.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    ischeck = false;
                    mAdapter.setCheck(ischeck);
                    mAdapter.showCheck(false);
                    isShowDelete();
                }
            }
        });

        TextView commit = (TextView) view.findViewById(R.id.bt_commit);
        commit.setText("确定");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    // The adapter removes the selected entries; afterwards the screen returns to
                    // normal mode.
                    mAdapter.delete();
                    back.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    mAdapter.showCheck(false);
                    isShowDelete();
                }
            }
        });

        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set in onResume and read in onStop to time the visit in whole seconds.
     */
    private long onResumeTime;
    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records 12 as the last page the user left.
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",12);
        long onStopTime = System.currentTimeMillis();
        // Prefers the saved map so other pages' times are kept, falling back to the Statistics map
        // when none is stored yet. Resuming at 10,000 ms and stopping at 73,500 ms stores 63 under
        // "12", replacing any earlier value.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if (page_remain_times == null){
            Statistics.getInstance().page_remain_times.put("12",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",Statistics.getInstance().page_remain_times);
        }else{
            page_remain_times.put("12",(int)((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),"page_remain_times",page_remain_times);
        }
    }
}
