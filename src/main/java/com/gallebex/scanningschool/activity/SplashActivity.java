/*
 * Splash screen that decides where the app goes at startup. onCreate counts launches. On the first
 * launch it opens GuideActivity; otherwise click() makes sure READ_PHONE_STATE is granted, asking
 * for it if needed, and then calls showView. showView loads the saved login and checks the
 * network. With no network it opens MainActivity signed out; otherwise getServerVersion fetches
 * the server version, waits one second, and then either offers an APK upgrade (download, signature
 * check, install) or calls enterHome, which auto-logs in or opens LoginActivity. Fields carry
 * state between these async steps: the credentials set by showView, and current/force/load_url set
 * by the version reply.
 */
package com.gallebex.scanningschool.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.gallebex.scanningschool.R;
import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.MainActivity;
import com.gallebex.scanningschool.http.BaseCallback;
import com.gallebex.scanningschool.http.OkHttpHelper;
import com.gallebex.scanningschool.statistics.Statistics;
import com.gallebex.scanningschool.util.SpUtils;
import com.gallebex.scanningschool.util.ToastUtils;
import com.gallebex.scanningschool.util.VersionLocalUtils;
import com.gallebex.scanningschool.util.VersionServerUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends AppCompatActivity {

    private static String TAG = "xxx";
    private String mVersionName;    //版本号
    /**
     * Read only by the "not now" button of showUpDialog: 0 continues to enterHome, and any other
     * value closes the activity.
     */
    private int force;              //1强制更新，0不强制更新
    public VersionServerUtils versionServerUtils;   //版本更新
    /**
     * Server version string, parsed as a float by the timer task in getServerVersion.
     */
    private String current;         //服务器apk 版本
    private String load_url;        //apk路径
    /**
     * Created by initProgressDialog, which the upgrade button calls before downLoadApk, because
     * every download callback dereferences it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set in showView from the "login" preferences and null when no account is saved; enterHome
     * reads it to choose auto-login.
     */
    private String phone_number;
    private String crypt_password;
    /**
     * Assigned in checkNetworkState and reused by isNetworkAvailable, so isNetworkAvailable must
     * run after it.
     */
    private ConnectivityManager manager;        //联网
    OkHttpHelper helper = OkHttpHelper.getInstance(1);

    //创建文件保存路径
    private File mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mVersionName = VersionLocalUtils.getVersionName(this);

        //保存用户启动app的次数
        int open_seq = SpUtils.getInt(getApplicationContext(),"open_seq",-1);
        if(open_seq != -1){
            Statistics.getInstance().startAppTime = System.currentTimeMillis();
        }
        SpUtils.putInt(getApplicationContext(),"open_seq",open_seq+1);

        //判断首次安装
        SharedPreferences sp_guide = getSharedPreferences("sp_guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_guide.edit();
        // Also reads 0 after the upgrade button clears sp_guide, so the guide shows again on the
        // next launch.
        int first = sp_guide.getInt("first", 0);// 0 代表第一次
        if (first == 0) { //等于0 代表第 1 次
            startActivity(new Intent(this, GuideActivity.class));
            editor.putInt("first", 1);
            editor.commit();
            // The guide branch ends the splash here, so no permission, network or version check
            // runs.
            finish();
        } else { //展示欢迎页

            Statistics.getInstance().exit_number = 0;
            click();
        }
        // Runs on both branches, including after finish() on the guide path.
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }

    }


    /**
     * 调用6.0的权限申请方法
     */
    public void click() {

        // Only READ_PHONE_STATE is checked. If it is already granted, navigation continues at
        // once; otherwise it resumes in onRequestPermissionsResult with request code 10000.
        boolean isAllGranted = checkPermissionAllGranted(new String[]{Manifest.permission.READ_PHONE_STATE});

        // 判断是否所有的权限都已经授予了
        if (isAllGranted) {
            showView();
        }else {

            // 权限未全部授予, 则申请权限
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    10000);
        }
    }


    private void showView() {
        //区分登录状态，
        SharedPreferences sp_login = getSharedPreferences("login", MODE_PRIVATE);
        // These values feed enterHome once the version check passes.
        phone_number = sp_login.getString("phone_number", null);
        crypt_password = sp_login.getString("crypt_password", null);

        // Starts navigation: it either leaves for MainActivity or starts the async version
        // request.
        checkNetworkState();//检测联网

        //判断首次安装
        SharedPreferences sp_QuanXian = getSharedPreferences("sp_QuanXian", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sp_QuanXian.edit();
        int isHave = sp_QuanXian.getInt("sp_QuanXian", 0);// 0 代表第一次
        if (isHave == 0) { //等于0 代表第 1 次
            editor1.putInt("sp_QuanXian", 1);
            editor1.commit();
        }
    }


    /**
     * 检查所有权限是否已经授予了
     *
     * @param permissions 权限数组
     * @return 如果所有的权限都授予了, 返回true; 否则, 返回false
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            // 判断当前的权限是否被授予了
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限时回调的方法
     *
     * @param requestCode  请求码
     * @param permissions  申请的权限
     * @param grantResults 授予的权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 根据之前自定义的requestCode来判断是否为所需要的返回结果
        if (requestCode == 10000) {
            // PERMISSION_GRANTED -> 已被允许      PERMISSION_DENIED -> 拒绝
            // 判断grantResults, 看是否已经被处理了
            Boolean result = true;
            // An empty grantResults array leaves result true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            if (result) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);//获取 TelephonyManager 对象
                // The device id is kept in the Statistics singleton and also stored under
                // "user_id".
                Statistics.getInstance().user_id = telephonyManager.getDeviceId();//获取设备统一识别号 --user_id
                SpUtils.putString(getApplicationContext(), "user_id", Statistics.getInstance().user_id);

            }
            // Called whether or not the permission was granted, so a denial still continues to the
            // network and version check.
            showView();
        }
    }

    // 提示用户去应用设置界面手动开启权限
    private void openAppDetails() {
        // Points the user to this app's system detail settings; both buttons close the splash.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("扫描看看需要使用“摄像头权限” ， “存储权限”，请到 “应用信息 -> 权限” 中授予！，以正常使用功能");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }




    /*
    * 用户密码自动登录
    * 登录成功后，将用户名、密码信息保存在本地SharedPreferences文件中，并进入主界面；
    * 否则进入登录界面
    * */
    public void login(String phone_number, String crypt_password) {
        // Builds a dedicated client with 1-second connect and write timeouts. A timeout reaches
        // onFailure, which sends the user to LoginActivity.
        OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
        ClientBuilder.connectTimeout(1, TimeUnit.SECONDS);
        ClientBuilder.writeTimeout(1, TimeUnit.SECONDS);
        OkHttpClient client = ClientBuilder.build();

        FormBody paramsBody = new FormBody.Builder()
                .add("phone_number", phone_number)
                .add("crypt_password", crypt_password)
                .build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:80/api/users/login/")
                .addHeader("User-Agent", "android")
                .header("Content-Type", " charset=utf-8;")
                .post(paramsBody)
                .build();

        // OkHttp delivers these callbacks on a background thread, so every activity start is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            // Filled by the JSON parse on the network thread and read later inside the UI
            // runnable.
            private String status;
            private String access_token;

            @Override
            public void onFailure(Call call, IOException e) {
                //错误操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCollector.deletePass(SplashActivity.this);
                        // 界面跳转法需要放这里面
                        Intent intent1 = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent1);
                        finish();

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For a non-2xx reply, the else branch closes the body and reuses onFailure, so
                // both failure paths end at LoginActivity.
                if (response.isSuccessful()) {
                    //回调也是在子线程
                    String str = response.body().string();

                    JSONObject result = null;
                    try {
                        // If parsing throws, status stays null and the runnable takes the
                        // LoginActivity branch. If "status" parses but "access_token" is missing,
                        // the token stays null.
                        result = new JSONObject(str);
                        status = result.getString("status");
                        access_token = result.getString("access_token");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "0" is treated as a successful login.
                            if ("0".equals(status)) {
                                SharedPreferences sp_login = getSharedPreferences("login", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp_login.edit();
                                //取出
                                String number = sp_login.getString("phone_number", null);
                                String password = sp_login.getString("crypt_password", null);
                                if (number != null && password != null) {
                                    // The whole "login" file is wiped before the credentials are
                                    // rewritten whenever both keys already existed.
                                    editor.clear().commit();
                                }
                                // These are login's parameters, the values enterHome passed in
                                // from the saved preferences.
                                editor.putString("phone_number", phone_number);
                                editor.putString("crypt_password", crypt_password);


                                editor.commit();
                                // 界面跳转法需要放这里面
                                Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
                                // "true" marks a signed-in start; every other path into
                                // MainActivity passes "false".
                                intent1.putExtra("sign", "true");
                                intent1.putExtra("phone_number", phone_number);
                                intent1.putExtra("access_token", access_token);
                                intent1.putExtra("crypt_password", crypt_password);
                                startActivity(intent1);
                                finish();
                            } else {
                                ActivityCollector.deletePass(SplashActivity.this);
                                // 界面跳转法需要放这里面
                                Intent intent1 = new Intent(SplashActivity.this, LoginActivity.class);
                                startActivity(intent1);
                                finish();
                            }
                        }
                    });
                } else {
                    response.close();
                    onFailure(call, new IOException(response.message()));
                }
            }
        });
    }


    /**
     * Callback contract with a failure hook that takes an HttpException and a message, and a
     * progress hook with total and current amounts plus an upload flag.
     */
    public interface MyCallCallBack {

        void onFailure(HttpException e, String s);

        public void onLoading(long total, long current, boolean isUploading);
    }

    /**
     * Fetches JSON holding current, force, url and domain through the shared helper. A network
     * failure, an error reply or a parse error all open MainActivity with sign "false" and a
     * toast.
     */
    public void getServerVersion() {
        String url = "http://203.0.113.10:80/api/system/update/";
        helper.get(url, new BaseCallback<String>() {
            // Lives on the callback object; it is copied into the "domain" preferences only after
            // every field parsed.
            private int domain;

            @Override
            protected void OnRequestBefore(Request request) {

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: ");
                ToastUtils.show(getApplicationContext(), "网络不给力，登录失败");
                Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
                intent1.putExtra("sign", "false");
                startActivity(intent1);
                finish();
            }

            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onSuccess(Call call, Response response, String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    Log.i("xxx", "onSuccess: " + result);
                    current = result.getString("current");
                    force = result.getInt("force");
                    load_url = result.getString("url");
                    domain = result.getInt("domain");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Routes a malformed reply into the same fallback as a server error; fields
                    // parsed before the failing key keep their new values.
                    onError(call, response, response.code(), e);
                    return;
                }
                SharedPreferences sp_domain = getSharedPreferences("domain",MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_domain.edit();
                editor.putInt("domain",domain);
                editor.commit();

                //1秒后比较本地与服务器版本，决定提示升级还是进入主页
                Timer timer = new Timer();
                TimerTask tast = new TimerTask() {
                    @Override
                    public void run() {
                        // Both names are compared as floats. For example, local "1.2" and server
                        // "1.3" give 1.2 < 1.3, so the dialog shows; equal or higher local values
                        // go to enterHome.
                        float code = Float.parseFloat(mVersionName);
                        float current_code = Float.parseFloat(current);
                        if (code < current_code) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUpDialog();
                                }
                            });
                        } else {
                            enterHome();
                        }
                    }
                };
                timer.schedule(tast, 1000);
            }

            @Override
            public void onError(Call call, Response response, int code, Exception e) {
                Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
                intent1.putExtra("sign", "false");
                ToastUtils.show(getApplicationContext(), "网络不给力，登录失败");
                startActivity(intent1);
                finish();
            }
        });
    }

    /**
     * "Upgrade now" creates the progress dialog before starting the download, and clears sp_guide
     * so GuideActivity appears on the next launch.
     */
    private void showUpDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("有更新版本");

        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: " + "立即升级");
                //创建进度条显示对话框
                initProgressDialog();
                SharedPreferences sp_guide = getSharedPreferences("sp_guide",MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_guide.edit();
                editor.clear().commit();

                //下载最新版本
                downLoadApk();
            }
        });
        builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: " + "暂不升级");
                // 判断是否强制更新，1：强制更新
                if (force == 0) {
                    //要进入程序的主界面
                    enterHome();
                } else {
                    finish();
                }
                // On the force branch, finish() has already run before this dismiss.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 进入主页面：有保存的账号时自动登录，否则进入登录界面
     */
    private void enterHome() {

        Intent localIntent = new Intent(SplashActivity.this, LoginActivity.class);
        // Both credentials null opens LoginActivity. A saved phone number tries login with the
        // stored password.
        if (phone_number == null){
            if (crypt_password == null){
                // 界面跳转法需要放这里面
                startActivity(localIntent);
                finish();
            }
        }else {
            login(phone_number,crypt_password);
        }

    }

    /**
     * 下载新版本，并且安装
     * 使用 xUtils 联网下载
     */
    private void downLoadApk() {
        // Downloads load_url with xUtils into ScanningSchool.apk at the root of external storage,
        // and updates mProgressDialog as bytes arrive.
        final RequestParams params = new RequestParams(load_url);    //要下载的地址
        // 本地文件保存的路径
        params.setSaveFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScanningSchool.apk");
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                //下载的已经完成
                if (hasSameSignature(result)) {
                    // Installation is started only when hasSameSignature accepts the file; a
                    // mismatch is treated like a failed download.
                    installApk(result);
                    //隐藏进度条对话框
                    mProgressDialog.dismiss();
                } else {
                    ToastUtils.show(getApplicationContext(), "下载失败");
                    mProgressDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError:下载失败 " + ex + isOnCallback);
                ToastUtils.show(getApplicationContext(), "下载失败");
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //total 总的容量   已下载的容量current 是否正在下载
                //显示下载的进度
                mProgressDialog.setMax((int) total);
                mProgressDialog.setMessage("正在下载......");
                mProgressDialog.setProgress((int) current);
            }

        });

    }

    /**
     * 检查下载的APK与当前应用包名及签名一致
     */
    private boolean hasSameSignature(File apk) {
        // Accepts the file only when its package name equals this app's and its signature array
        // equals the installed app's, compared element by element in order. Any unreadable archive
        // or lookup failure returns false.
        if (apk == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装APK安装包
     */
    private void installApk(File fileUri) {
        Log.d(TAG, "installApk: " + fileUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);     //添加分类
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", fileUri),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //当前的页面能监听到是否安装完成
        startActivityForResult(intent, 0);
    }

    /**
     * 当安装完成之后，会回调onActivityResult()
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("xxx", "onActivityResult: 安装完成了");
        finish();
    }

    /**
     * 显示下载时进度条的对话框
     */
    protected void initProgressDialog() {
        Log.d(TAG, "initProgressDialog: ");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("准备下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
        mProgressDialog.show();
    }


    /**
     * flag stays false when there is no active network or it reports unavailable; in that case
     * MainActivity opens signed out.
     */
    private boolean checkNetworkState() {
        boolean flag = false;
        //得到网络连接信息
        manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
            Toast.makeText(this, "您还没有开启网络", Toast.LENGTH_SHORT).show();
            Intent intent1 = new Intent(SplashActivity.this, MainActivity.class);
            intent1.putExtra("sign", "false");
            startActivity(intent1);
            finish();

        } else {
            // getServerVersion only enqueues the request, so isNetworkAvailable runs right away,
            // reusing the manager set above.
            getServerVersion();
            isNetworkAvailable();
        }
        return flag;
    }

    /**
     * Offers the system Wi-Fi settings. SDK levels above GINGERBREAD_MR1 use ACTION_WIFI_SETTINGS;
     * older ones target the settings component directly. Cancel does nothing.
     */
    private void setNetwork() {
        Toast.makeText(this, "wifi is closed!", Toast.LENGTH_SHORT).show();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("网络提示信息");
        builder.setMessage("网络不可用，如果继续，请先设置网络！");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                //先判断当前系统版本
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {  //3.0以上
                    intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create(); //创建对话框
        builder.show(); //显示对话框
    }

    /**
     * Works on a local copy of the Statistics value, so only the "net_condition" preference is
     * written and the Statistics field is not reassigned. An existing value is kept. With both
     * links up, "flow" is set first and wins, though both toasts show.
     */
    private void isNetworkAvailable() {
        String net_condition = Statistics.getInstance().net_condition;
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo can return null on devices without mobile data, so gprs is null and the
        // mobile branch is skipped.
        NetworkInfo.State gprs = mobile == null ? null : mobile.getState();
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
            Toast.makeText(this, "当前网络为数据流量", Toast.LENGTH_SHORT).show();

            //已有 net_condition 时不改变该参数
            if (net_condition == null) {
                net_condition = "flow";
            }
        }
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            Toast.makeText(this, "当前网络为wifi", Toast.LENGTH_SHORT).show();

            //已有 net_condition 时不改变该参数
            if (net_condition == null) {
                net_condition = "wifi";
            }
        }
        SpUtils.putString(getApplicationContext(), "net_condition", net_condition);
    }


}
