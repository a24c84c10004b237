/*
 * Shows the user's visit history fetched from the server and lets them select entries and delete
 * them. onCreate binds the annotated views, wires the click handlers and then requests the list. A
 * status "0" reply with at least one visit fills `datas` and builds the adapter in show. The
 * delete link turns on selection mode, the select-all label toggles the adapter's check state, and
 * the delete button opens a bottom dialog whose confirm button asks the adapter to delete. Touch
 * counters and the seconds spent on the page are saved through SpUtils, the time under key "13" in
 * onStop.
 */
package com.gallebex.scanningschool.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.adapter.mine.MineHistoryAdapter;
import com.gallebex.scanningschool.bean.mine.MineList;
import com.gallebex.scanningschool.bean.mine.Pagevisit;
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

public class MineHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every GET in requestList goes through this helper, which comes from OkHttpHelper.getInstance
     * with the argument as given.
     */
    OkHttpHelper helper = OkHttpHelper.getInstance(3);
    /**
     * These fields are filled by x.view().inject in onCreate and are null before it, so nothing
     * may touch them earlier.
     */
    @ViewInject(R.id.recycler_favorite) private RecyclerView mView;
    @ViewInject(R.id.im_close) private ImageView close;
    @ViewInject(R.id.tv_check) private TextView mCheck;
    @ViewInject(R.id.tv_delete) private TextView mDelete;
    @ViewInject(R.id.bt_delete) private TextView bt_delete;
    @ViewInject(R.id.im_back) private ImageView back;
    private Dialog mDialog;
    private MineHistoryAdapter mAdapter;
    /**
     * Holds the select-all state sent to the adapter; every path that leaves selection mode
     * through back, close or cancel sets it to false.
     */
    private boolean ischeck = false;
    /**
     * Starts empty and is replaced only by a non-empty server list, at the same moment show
     * creates mAdapter. Each onClick branch tests size() > 0 before it uses mAdapter, which is
     * null until then.
     */
    private List<MineList> datas = new ArrayList<>();
    private long onResumeTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_history);

        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        // Injection must come before init, since init sets listeners on the injected views.
        x.view().inject(this);
//        友盟统计接入
        MobclickAgent.onEvent(this, "MineHistoryActivity");

        init();

        // Runs after init so the controls are wired before any list arrives; until then the
        // guarded click branches do nothing.
        requestList();

    }

    public void init(){
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pre-increment bumps the his_1 counter first and stores the new value under
                // "13_1"; the whole touchs map is then saved again.
                Statistics.getInstance().touchs.put("13_1",++ Statistics.getInstance().his_1);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);

            }
        });
        close.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        // This first listener falls to the default case in onClick; isShowCheck later replaces it
        // with the select-all toggle.
        mCheck.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * @Method: requestList
     * @Description: 请求数据
     */
    public void requestList(){
        // The phone number and access token are read from MainActivity's static fields when the
        // request is made.
        String url = "http://203.0.113.10:80/api/profile/visit_list/?phone_number="+ MainActivity.phone_number+"&access_token="+MainActivity.access_token;

        helper.get(url, new SpotsCallback<Pagevisit<MineList>>(MineHistoryActivity.this) {
            @Override
            public void onSuccess(Call call, Response response, Pagevisit<MineList> data) {
                // Status "0" means success; "1" means the number is signed in elsewhere; any other
                // status shows a system-error toast.
                if (data.getStatus().equals("0")) {

                    // An empty list leaves `datas` empty and creates no adapter, so the edit,
                    // close and delete controls stay inert.
                    if (data.getVisits().size() > 0)
                    {
                        datas = data.getVisits();
                        show(data.getVisits());
                    }
                }else if(data.getStatus().equals("1")){

                    ToastUtils.show(MineHistoryActivity.this,"该手机在其他地方登录");
                    // deletePass and finishAll run before LoginActivity starts, so the login
                    // screen opens after this page and the others are finished.
                    ActivityCollector.deletePass(MineHistoryActivity.this);
                    ActivityCollector.finishAll();

                    startActivity(new Intent(MineHistoryActivity.this, LoginActivity.class));
                }else {

                    ToastUtils.show(MineHistoryActivity.this,"系统错误");
                }
            }

            // A failed request changes nothing here, and the page stays empty.
            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    /**
     * @Method: show
     * @Description: 展示历史记录页面
     */

    private void show(List<MineList> datas){


        // show builds a fresh adapter over the list it is given. That list is the same one just
        // stored in `datas`.
        mAdapter = new MineHistoryAdapter(this,datas);

        // Picasso requests tagged "PhotoTag" are paused while the list moves and resumed when it
        // reaches SCROLL_STATE_IDLE, so only visible rows load images.
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Picasso picasso = Picasso.with(MineHistoryActivity.this);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    picasso.resumeTag("PhotoTag");  // 重新执行加载
                } else {
                    picasso.pauseTag("PhotoTag");   // 停止
                }
            }
        });

        mView.setAdapter(mAdapter);
        mView.setLayoutManager(new LinearLayoutManager(this));
        mView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {

        // Clicks from the back, close, delete-link and delete-button views all come through this
        // switch, keyed by view id.
        switch (v.getId()){
            case R.id.im_back :
                // Before finishing, the adapter's select-all state is cleared, but only when an
                // adapter exists.
                if (datas.size() > 0){
                    ischeck = false;
                    mAdapter.setCheck(ischeck);
                }
                finish();
                break;
            case R.id.im_close :
                // Close leaves selection mode. It brings back the back arrow, hides the
                // checkboxes, resets select-all and swaps the footer back through isShowDelete.
                Statistics.getInstance().touchs.put("13_3",++ Statistics.getInstance().his_3);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                if (datas.size() > 0){
                    back.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    mAdapter.showCheck(false);
                    ischeck = false;
                    isShowDelete();
                    mAdapter.setCheck(ischeck);
                }
                break;
            case R.id.tv_delete :
                Statistics.getInstance().touchs.put("13_2",++ Statistics.getInstance().his_2);
                SpUtils.putHashMap(getApplicationContext(),"touchs", Statistics.getInstance().touchs);
                // The delete link enters selection mode. It shows the checkboxes and the close
                // icon in place of the back arrow, then shows the footer controls.
                if (datas.size() > 0){
                    mAdapter.showCheck(true);
                    close.setVisibility(View.VISIBLE);
                    back.setVisibility(View.GONE);
                    isShowCheck();
                }
                break;
            case R.id.bt_delete :
                if (datas.size() > 0){
                    // The confirm dialog opens only when there is something to delete.
                    showDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Method: isShowCheck
     * @Description: 显示删除浏览记录
     */
    public void isShowCheck(){

        bt_delete.setVisibility(View.VISIBLE);
        mCheck.setVisibility(View.VISIBLE);

        // Each call sets a new listener. From ischeck false, one tap sets true and shows "取消全选"
        // (deselect all); the next tap sets false and shows "全选" (select all).
        mCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ischeck = !ischeck;
                        mAdapter.setCheck(ischeck);
                        if (ischeck){
                            mCheck.setText("取消全选");
                        }else {
                            mCheck.setText("全选");
                        }
                    }
                });
        mDelete.setVisibility(View.GONE);
    }
    /**
     * @Method: isShowDelete
     * @Description: 隐藏删除浏览记录
     */
    public void isShowDelete(){

        // This undoes isShowCheck: the delete button and select-all label hide, and the delete
        // link shows again.
        bt_delete.setVisibility(View.GONE);
        mCheck.setVisibility(View.GONE);
        mDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Method: showDialog
     * Description: 展示dialog
     */

    private void showDialog() {
        // The dialog is built once on first use and the same instance is shown each later time.
        if (mDialog == null) {
            initDialog();
        }
        mDialog.show();
    }

    /**
     * Method: initDialog
     * Description: 加载Dialog
     */
    private void initDialog() {
        mDialog = new Dialog(this, R.style.dialog_bottom_full);
        // Closing by an outside touch or the back key skips the cancel button's handler, so
        // selection mode stays on.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);

        View view = View.inflate(this, R.layout.dialog, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("你确定要删除这些观看记录？");

        final TextView cancel = (TextView) view.findViewById(R.id.bt_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a stray second tap from running the reset twice.
                // Cancel dismisses the dialog and resets all selection state.
                if (mDialog != null && mDialog.isShowing()){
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

        final TextView commit = (TextView) view.findViewById(R.id.bt_commit);
        commit.setText("确定");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                    // The adapter removes the checked items; the UI then leaves selection mode
                    // just as close does.
                    mAdapter.delete();
                    back.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    mAdapter.showCheck(false);
                    isShowDelete();
                }
            }
        });

        window.setContentView(view);
        // The width is set to full screen after the content view is attached; WRAP_CONTENT height
        // sits the sheet at the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is the start time that onStop subtracts from.
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks 13 as the last page left.
        SpUtils.putInt(getApplicationContext(),"terminate_pageid",13);
        long onStopTime = System.currentTimeMillis();
        // When no saved map exists, the singleton's map is used and saved. Either way key "13" is
        // overwritten, not added to. Example: resume at 10,000 ms and stop at 75,500 ms gives
        // 65,500 / 1000 = 65 seconds, since integer division truncates.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        if(page_remain_times == null){
            Statistics.getInstance().page_remain_times.put("13",(int) ((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),
                    "page_remain_times",Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("13",(int) ((onStopTime - onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(),
                    "page_remain_times",page_remain_times);
        }

    }
}
