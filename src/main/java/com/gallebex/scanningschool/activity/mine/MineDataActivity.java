/*
 * Shows the signed-in user's profile. On creation it first paints a cached portrait from shared
 * preferences. It then fetches the profile over HTTP, using the phone number and token held
 * statically in MainActivity, and fills the views from the returned Info. The edit icon passes the
 * loaded fields to EditActivity and waits for a result; a result code of 2 triggers a refetch and
 * sets reStart, so leaving the page reports code 4 instead of RESULT_OK. Clicks and time on screen
 * are counted into the Statistics singleton and persisted through SpUtils under page id 22.
 */
package com.gallebex.scanningschool.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.ActivityCollector;
import com.gallebex.scanningschool.activity.BaseActivity;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.bean.mine.Info;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.http.SpotsCallback;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.StatusBarCompat;
import com.gallebex.scanningschool.util.ToastUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineDataActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image)
    private CircleImageView image;
    @ViewInject(R.id.ed_name)
    private TextView name;
    @ViewInject(R.id.ed_sex)
    private ImageView im_sex;
    @ViewInject(R.id.area)
    private TextView area;
    @ViewInject(R.id.classs)
    private TextView classs;
    @ViewInject(R.id.qm)
    private TextView qianming;
    @ViewInject(R.id.im_back)
    private ImageView im_back;
    @ViewInject(R.id.im_edit)
    private ImageView im_edit;

    OkHttpHelper helper=OkHttpHelper.getInstance(3);
    /**
     * Last profile returned with status "0". It stays null until the first successful load, and
     * the edit button does nothing while it is null.
     */
    private Info datas;
    /**
     * 0 until EditActivity returns result code 2, then 1. Both exit paths read it to pick the
     * result code sent back to the caller.
     */
    private int reStart=0;
    /**
     * Cached portrait, shown at once and reused as the Picasso placeholder while the fresh
     * portrait downloads.
     */
    private Drawable drawable;
    private  Bitmap bitmap;
    /**
     * Set on every onResume and read in onStop to work out how many seconds the page stayed
     * visible.
     */
    private long onResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_data);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        // The @ViewInject fields are only filled by this call, so it must run before initView
        // touches them.
        x.view().inject(this);
        MobclickAgent.onEvent(this, "MineDataActivity");
        initView();
        requesData();
    }

    private void initView() {
        im_back.setOnClickListener(this);
        im_edit.setOnClickListener(this);
        image.setOnClickListener(this);
        // Loaded before the network request so the avatar shows something while the profile is
        // still loading.
        drawable=loadDrawable();
        image.setImageDrawable(drawable);

    }

    /**
     * Called from onCreate and again after a successful edit. The success callback routes on the
     * status string in the response.
     */
    public void requesData(){
        String url="http://203.0.113.1:80/api/profile/info/?phone_number="+MainActivity.phone_number+"&access_token="+MainActivity.access_token;
        helper.get(url, new SpotsCallback<Info>(this) {
            @Override
            public void onSuccess(Call call, Response response, Info infos) {
                if (infos.getStatus().equals("0")){
                    if(infos!=null) {
                        datas=infos;
                        ShowView(infos);
                    }
                }else if(infos.getStatus().equals("1")){
                    ToastUtils.show(MineDataActivity.this,"该手机在其他地方登录");
                    ActivityCollector.deletePass(MineDataActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(MineDataActivity.this,LoginActivity.class));
                }else {
                    // Any other status shows an error toast and closes only this page.
                    ToastUtils.show(MineDataActivity.this,"主界面系统错误");
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }
    //获取缓存图片
    private Drawable loadDrawable(){
        SharedPreferences sp_image=getSharedPreferences("Image",Context.MODE_PRIVATE);
        sp_image.edit();
        String temp=sp_image.getString("P","");
        return Drawable.createFromStream(new ByteArrayInputStream(Base64.decode(temp.getBytes(), Base64.DEFAULT)),"");
    }

    private void ShowView(Info datas) {
        // Only an exact match on this value shows the male icon; every other value, including an
        // empty one, shows the female icon.
        if (datas.getSex().equals("男")){
            im_sex.setImageResource(R.mipmap.man_check);
        }
        else {
            im_sex.setImageResource(R.mipmap.girl_check);
        }
        // Both caches are bypassed for network and memory, so the portrait is always fetched fresh
        // and an image changed in EditActivity appears after the refetch.
        Picasso.with(this).
                load(ActivityCollector.toBrowserCode(datas.getPortrait_url())).
                fit().
                placeholder(drawable).
                networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).
                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                into(image);
        // The two area parts are joined with no separator.
        area.setText(datas.getArea0()+datas.getArea1());
        // Maps grade numbers 6 to 12 to their labels; for example, 10 gives the third label. Any
        // other value leaves the previous text in place.
        if(datas.getGrade()==8){
            classs.setText("初二");
        }else if(datas.getGrade()==9){
            classs.setText("初三");
        }else if(datas.getGrade()==10){
            classs.setText("高一");
        } else if(datas.getGrade()==11){
            classs.setText("高二");
        } else if(datas.getGrade()==12){
            classs.setText("高三");
        }else if(datas.getGrade()==7){
            classs.setText("初一");
        }else if(datas.getGrade()==6){
            classs.setText("小学");
        }

        name.setText(datas.getNickname());
        qianming.setText(datas.getSignature());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                // Increments the mda_1 counter, stores it under "22_1" in the shared touch map,
                // then persists the whole map.
                Statistics.getInstance().touchs.put("22_1",++Statistics.getInstance().mda_1);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);

                Intent intent1=new Intent(this,MineActivity.class);
                // Same result choice as onBackPressed, so the caller sees 4 whenever a refetch
                // happened after an edit.
                if (reStart==0){
                    setResult(RESULT_OK,intent1);
                }else {
                    setResult(4,intent1);
                }
                finish();
                break;
            case R.id.im_edit:
                Statistics.getInstance().touchs.put("22_2",++Statistics.getInstance().mda_2);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                // The click is counted before this check, so clicks made before the profile loads
                // are still recorded.
                if (datas==null) break;

                Intent intent=new Intent(this,EditActivity.class);
                intent.putExtra("image",datas.getPortrait_url());
                intent.putExtra("Nickname",datas.getNickname());
                intent.putExtra("Sex",datas.getSex());
                // Sends the displayed grade label rather than the numeric grade.
                intent.putExtra("Grade",classs.getText().toString());
                intent.putExtra("Signature",datas.getSignature());
                intent.putExtra("Area0",datas.getArea0());
                intent.putExtra("Area1",datas.getArea1());
                // Request code 2 is not checked on return; onActivityResult branches on the result
                // code alone.
                startActivityForResult(intent,2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 triggers a reload. Any other result, including a cancel, resets
        // reStart to 0.
        if (resultCode==2){
            reStart=1;
            requesData();
        }else {
            reStart=0;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent1=new Intent(this,MineActivity.class);
        if (reStart==0){
            setResult(RESULT_OK,intent1);
        }else {
            setResult(4,intent1);
        }
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime=System.currentTimeMillis();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Records this page's id as the last page left.
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 22);
        long onStopTime=System.currentTimeMillis();
        HashMap<String,Integer> page_remain_times=SpUtils.getHashMap(getApplicationContext(),"page_remain_times");
        // If nothing is stored yet, it writes into the in-memory Statistics map instead. Either
        // way, only key "22" is replaced.
        if(page_remain_times==null){
            // Whole seconds since the last resume, truncated by integer division: resumed at
            // 10,000 ms and stopped at 45,500 ms gives 35.
            Statistics.getInstance().page_remain_times.put("22", (int) ((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("22", (int) ((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }
    }
}
