/*
 * Shows the user's profile page. When MainActivity.sign is "true", it shows a Base64 avatar cached
 * in the "Image" preferences right away, then fetches profile info over HTTP and fills in the
 * nickname, signature, sex icon and follow and fan counts. Otherwise it shows a login and register
 * panel. Most clicks bump a counter in the Statistics singleton, save the whole touchs map through
 * SpUtils, and open the target screen only when signed in; if not signed in, a bottom login dialog
 * appears instead. When no avatar is cached, a background thread downloads the portrait and hands
 * the bitmap to a Handler, which saves it for the next visit. onResume and onStop record time on
 * screen in seconds.
 */
package com.gallebex.scanningschool.activity.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import com.gallebex.scanningschool.activity.login.RegActivity;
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人主页
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView draweeView;
    private TextView name,qianming,follow,fans;
    private Info info;
    /**
     * Base64 avatar read from key "P" of the "Image" preferences. Empty means no local copy, and
     * ShowView uses that to decide whether to start the download thread.
     */
    private String temp;
    /**
     * Shared HTTP helper used by requesData; the argument is passed as it stands.
     */
    OkHttpHelper helper = OkHttpHelper.getInstance(3);
    /**
     * Avatar decoded from temp, shown at once and later used as Picasso's placeholder.
     */
    private Drawable drawable;
    private ImageView sex;
    /**
     * Bottom login prompt, built on first use by showDialog and reused after that.
     */
    private Dialog mDialog;
    /**
     * Set from the response before ShowView runs, and read by networkTask on its background
     * thread.
     */
    private String image_url;
    /**
     * Timestamp from onResume; onStop subtracts it to get the time spent on this page.
     */
    private long onResumeTime;
    private int reStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        StatusBarCompat.compat(this, Color.parseColor("#b1c534"));
        MobclickAgent.onEvent(MineActivity.this, "MineActivity");
        // 首次进入个人页时记录当时的打开序号
        boolean isFirstMy = SpUtils.getBoolean(getApplicationContext(), "isFirstMy", true);
        if (isFirstMy){
            int open_seq = SpUtils.getInt(getApplicationContext(), "open_seq", 0);
            SpUtils.putInt(getApplicationContext(),"first_my",open_seq);
            // Clearing the flag after the copy means later visits skip this block, so first_my
            // keeps the value from the very first visit.
            SpUtils.putBoolean(getApplicationContext(), "isFirstMy", false);
            Log.e("TAG","first_my"+open_seq);
        }
        initView();
    }

    private void initView(){
        findViewById(R.id.linearLayout1).setOnClickListener(this);
        findViewById(R.id.linearLayout2).setOnClickListener(this);
        findViewById(R.id.linearLayout3).setOnClickListener(this);
        findViewById(R.id.linearLayout4).setOnClickListener(this);
        findViewById(R.id.linearLayout5).setOnClickListener(this);
        findViewById(R.id.im_back).setOnClickListener(this);
        draweeView=(CircleImageView) findViewById(R.id.drawee_view);
        name=(TextView)findViewById(R.id.tv_name);
        qianming=(TextView)findViewById(R.id.tv_qianming);
        follow=(TextView)findViewById(R.id.tv_follow);
        fans=(TextView)findViewById(R.id.tv_fans);
        sex=(ImageView)findViewById(R.id.im_sex);
        draweeView.setOnClickListener(this);
        fans.setOnClickListener(this);
        follow.setOnClickListener(this);
        name.setOnClickListener(this);
        // sign is a String compared with "true", so it must be non-null here. Any other value,
        // including "false", shows the not-logged-in panel.
        if (MainActivity.sign.equals("true")){
            SharedPreferences sp_image = getSharedPreferences("Image", Context.MODE_PRIVATE);
            sp_image.edit();
            temp = sp_image.getString("P", "");
            // A cached avatar is shown before the network call returns, so the header is not blank
            // while the request is in flight.
            if (!TextUtils.isEmpty(temp)){
                drawable = loadDrawable();
                draweeView.setImageDrawable(drawable);
            }
            findViewById(R.id.login).setVisibility(View.VISIBLE);
            findViewById(R.id.no_login).setVisibility(View.GONE);
            // The profile is requested only in the signed-in branch, because the request needs
            // MainActivity's phone number and access token.
            requesData();
        }else {
            findViewById(R.id.login).setVisibility(View.GONE);
            findViewById(R.id.no_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login).setOnClickListener(this);
            findViewById(R.id.tv_reg).setOnClickListener(this);
        }
    }

    public void requesData(){
       // The query carries MainActivity.phone_number and access_token exactly as they are stored.
       String url="http://203.0.113.10:80/api/profile/info/?phone_number="+MainActivity.phone_number+"&access_token="+MainActivity.access_token;
        Log.i("xxx",  "requesData");
        helper.get(url, new SpotsCallback<Info>(this) {
            @Override
            public void onSuccess(Call call, Response response, Info infos) {
                // Status "0" renders the profile. Status "1" means the account is in use on
                // another device: the saved password is removed through
                // ActivityCollector.deletePass, every collected activity is finished, and login
                // opens. Any other status shows a toast and closes this page.
                if (infos.getStatus().equals("0")) {
                    if (infos != null) {
                        info = infos;
                        // Saved before ShowView because ShowView may start networkTask, which
                        // reads image_url.
                        image_url=infos.getPortrait_url();
                        ShowView(info);
                    }
                }else if (infos.getStatus().equals("1")){
                    ToastUtils.show(MineActivity.this,"该手机在其他地方登录");
                    ActivityCollector.deletePass(MineActivity.this);
                    ActivityCollector.finishAll();
                    startActivity(new Intent(MineActivity.this,LoginActivity.class));
                }else {
                    ToastUtils.show(MineActivity.this,"主界面系统错误");
                    finish();
                }
            }
            @Override
            public void onError(Call call, Response response, int code, Exception e) {

            }
        });
    }

    private void ShowView(Info info){
        // Only the exact string "男" gets the man icon; every other value, including an empty one,
        // gets the girl icon.
        if (info.getSex().equals("男")){
            sex.setImageResource(R.mipmap.man_check);
        }else {
            sex.setImageResource(R.mipmap.girl_check);
        }
        name.setText(info.getNickname());
        // The signature becomes clickable only when it has text, so an empty signature never opens
        // the edit screen.
        if (!TextUtils.isEmpty(info.getSignature())){
            qianming.setOnClickListener(this);
        }
        qianming.setText(info.getSignature());
        // With no local copy, the download thread fetches the portrait to save it, and Picasso
        // loads it for display. Both Picasso calls skip its memory and disk caches, so the
        // portrait is fetched again on each call. The preference copy is the only thing reused
        // across visits. The thread uses the raw URL, while Picasso uses
        // ActivityCollector.toBrowserCode of it.
        if (TextUtils.isEmpty(temp)) {
            new Thread(networkTask).start();
            Picasso.with(MineActivity.this).load(ActivityCollector.toBrowserCode(info.getPortrait_url())).
                    fit().networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(draweeView);
        }else {
            // With a local copy, the cached drawable stays visible as the placeholder until the
            // fresh image arrives.
            Picasso.with(MineActivity.this).load(ActivityCollector.toBrowserCode(info.getPortrait_url())).
                    fit().networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(drawable).into(draweeView);
        }
        follow.setText(info.getFollowing_number() + " 关注");
        fans.setText(info.getFollower_number() + " 粉丝");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                // Each tracked button pre-increments its own counter in Statistics, puts the new
                // count into touchs under its key, then saves the entire map. For example, if the
                // counter was 2, it becomes 3, and "11_2" is stored as 3.
                Statistics.getInstance().touchs.put("11_2", ++Statistics.getInstance().my_2);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                finish();
                break;
            case R.id.drawee_view:
                if (MainActivity.sign.equals("true")){
                    Statistics.getInstance().touchs.put("11_1", ++Statistics.getInstance().my_1);
                    SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                    Intent intent=new Intent(MineActivity.this,MineDataActivity.class);
                    // Request code 1; onActivityResult checks only the result code, so the request
                    // code is not used to tell results apart.
                    startActivityForResult(intent,1);
                }else {
                    showDialog();
                }
                break;
            // Unlike the avatar, a tap on the name opens the same screen without touching any
            // counter.
            case R.id.tv_name:
                if (MainActivity.sign.equals("true")){
                    Intent intent=new Intent(MineActivity.this,MineDataActivity.class);
                    startActivityForResult(intent,1);
                }else {
                    showDialog();
                }
                break;
            case R.id.tv_follow:
                Statistics.getInstance().touchs.put("11_3", ++Statistics.getInstance().my_3);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(MineFollowActivity.class);
                break;
            case R.id.tv_fans:
                Statistics.getInstance().touchs.put("11_4", ++Statistics.getInstance().my_4);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(MineFansActivity.class);
                break;
            case R.id.linearLayout3:
                Statistics.getInstance().touchs.put("11_7", ++Statistics.getInstance().my_7);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(NewCommentActivity.class);
                break;
            case R.id.linearLayout1:
                Statistics.getInstance().touchs.put("11_5", ++Statistics.getInstance().my_5);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(MineFavoriteActivity.class);
                break;
            case R.id.tv_qianming:
                if (MainActivity.sign.equals("true")){
                    Intent intent=new Intent(MineActivity.this,MineDataActivity.class);
                    startActivityForResult(intent,1);
                    // Unlike the avatar and name branches, this one also finishes the profile page
                    // right after starting the data screen.
                    finish();
                }else {
                    showDialog();
                }
                break;
            // Login and register open directly with no sign check, because these views are wired
            // up only in the not-logged-in panel.
            case R.id.tv_login:
                startActivity(new Intent(MineActivity.this,LoginActivity.class));
                break;
            case R.id.tv_reg:
                startActivity(new Intent(MineActivity.this,RegActivity.class));
                break;
            case R.id.linearLayout2:
                Statistics.getInstance().touchs.put("11_6", ++Statistics.getInstance().my_6);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(MineHistoryActivity.class);
                break;
            case R.id.linearLayout4:
                Statistics.getInstance().touchs.put("11_8", ++Statistics.getInstance().my_8);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(SetActivity.class);
                break;
            case R.id.linearLayout5:
                Statistics.getInstance().touchs.put("11_9", ++Statistics.getInstance().my_9);
                SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
                StartActivity(FeedBackActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 from MineDataActivity triggers a fresh profile fetch so the header shows
        // the edited data. reStart is set to 1 first.
        if (resultCode==4){
            reStart=1;
            requesData();
        }
    }

    /**
     * Shared sign-in gate for the menu entries: it starts the given screen only when signed in,
     * and otherwise shows the login prompt.
     */
    public void StartActivity(Class activity) {
        if (MainActivity.sign.equals("true")) {
            startActivity(new Intent(this, activity));
        }else {
            showDialog();
        }
    }

    private void showDialog() {
        // The dialog is built once and reused, so its listeners and layout are not set up again on
        // later taps.
        if (mDialog == null) {
            initShareDialog();
        }
        mDialog.show();
    }
    private void initShareDialog() {
        // Styled as a bottom sheet: pinned to the bottom, full width, wrap-content height, and
        // dismissible by back press or an outside tap.
        mDialog = new Dialog(this, R.style.dialog_bottom_full);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.dialog, null);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses, and only while the dialog is showing.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm opens login but leaves the dialog open behind it.
                if (mDialog != null && mDialog.isShowing()) {
                    startActivity(new Intent(MineActivity.this,LoginActivity.class));
                }
            }
        });
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void click(View v) {
        // Counts the tap under "11_10", then opens the About screen only if both storage
        // permissions are held. Otherwise it asks for them with request code 10000, and the answer
        // arrives in onRequestPermissionsResult.
        Statistics.getInstance().touchs.put("11_10", ++Statistics.getInstance().my_10);
        SpUtils.putHashMap(getApplicationContext(), "touchs", Statistics.getInstance().touchs);
        boolean isAllGranted = checkPermissionAllGranted(
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
        );
        if (isAllGranted) {
            openAbout();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10000);
        }
    }


    /**
     * 检查是否所有权限都已授予
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 10000 matches the request code used in click, so results of other requests are ignored
        // here.
        if (requestCode == 10000) {
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                openAbout();
            } else {
                // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
                openAppDetails();
            }
        }
    }

    /**
     * 打开关于页面
     */
    private void openAbout() {
        Intent intent = new Intent(MineActivity.this,AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 提示并引导用户打开 APP 的详情设置
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("备份通讯录需要访问 “内部存储器” 和 “外部存储器”，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the system app-details screen for this package. The flags launch it in a
                // new task, keep it out of history and hide it from recents, so returning comes
                // back here.
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        // A null listener means cancel only closes the alert.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. The bitmap may be null if the download failed.
     */
    Handler handler= new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap=msg.getData().getParcelable("bitmap");
            saveDrawable(bitmap);
        };
    };
    //本地保存头像
    private void saveDrawable(Bitmap bitmap) {
        SharedPreferences sp_image = getSharedPreferences("Image", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_image.edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null bitmap skips the write, so a failed download leaves any earlier cached avatar
        // untouched. The stream is closed either way.
        if (bitmap != null) {
            // JPEG at quality 50, Base64-encoded and saved under the same "Image"/"P" key that
            // initView reads. commit writes before returning.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            String imageBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            editor.putString("P", imageBase64);
            editor.commit();
        }
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //获取本地头像
    private Drawable loadDrawable() {
        // Reverses saveDrawable: it decodes temp from Base64 back to JPEG bytes and builds a
        // Drawable from them. It must only be called when temp is non-empty.
        return Drawable.createFromStream(new ByteArrayInputStream(Base64.decode(temp.getBytes(), Base64.DEFAULT)), "");
    }

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            URL fileUrl = null;
            Bitmap bitmap = null;
            try {
                // A malformed URL ends the task without sending a message, so nothing is cached.
                fileUrl = new URL(image_url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // An IOException skips the decode and leaves bitmap null, but the message is still
                // sent below, and saveDrawable then ignores the null.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bitmap", bitmap);
            msg.setData(bundle);
            // The bitmap travels in a Bundle under "bitmap", the same key handleMessage reads
            // back.
            handler.sendMessage(msg);
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        onResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Page id 11 is saved as the terminate page every time this screen stops.
        SpUtils.putInt(getApplicationContext(), "terminate_pageid", 11);
        long onStopTime = System.currentTimeMillis();
        // Time on screen is whole seconds, truncated by integer division. For example, 65,400 ms
        // between onResume and onStop stores 65 under "11", replacing the previous value rather
        // than adding to it.
        HashMap<String,Integer> page_remain_times = SpUtils.getHashMap(getApplicationContext(), "page_remain_times");
        // If no map has been saved yet, the Statistics singleton's map is filled and saved
        // instead.
        if (page_remain_times==null){
            Statistics.getInstance().page_remain_times.put("11", (int) ((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", Statistics.getInstance().page_remain_times);
        }else {
            page_remain_times.put("11", (int) ((onStopTime-onResumeTime)/1000));
            SpUtils.putHashMap(getApplicationContext(), "page_remain_times", page_remain_times);
        }
    }
}
