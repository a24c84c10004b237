/*
 * Drives an app-update flow on behalf of one Activity: messages sent to mHandler either show an
 * upgrade dialog or show a toast and move on to LoginActivity. Choosing to upgrade opens a
 * progress dialog, downloads an APK from VideoActivity.url into the app's files directory with
 * xUtils, hands it to the system installer and then moves to LoginActivity; declining moves there
 * at once. The Activity is held in a static field shared by every instance, so the most recently
 * constructed instance decides which Activity all of them use.
 */
package com.gallebex.scanningschool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.gallebex.scanningschool.activity.login.LoginActivity;
import com.gallebex.scanningschool.activity.main.VideoActivity;
import com.gallebex.scanningschool.bean.VersionEntity;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VersionServerUtils {
    private static String TAG = "VersionServerUtils";
    private VersionEntity versionEntity = new VersionEntity();

    private static Activity mContext;

    public interface MyCallCallBack {
        void onFailure(HttpException ex, String msg);

        void onLoading(long total, long current, boolean isDownloading);
    }

    // 提示弹出对话框
    private final int UPDATA_DIALOG = 1;
    // URL错误
    private final int URL_ERROR = 2;
    // 网络IO错误
    private final int IO_ERROR = 3;
    // JSON解析错误
    private final int JSON_ERROR = 4;
    // 进入主界面
    private final int ENTER_HOME = 5;

    //本地版本号
    private int mVersionCode;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object. Messages are handled on that thread, which needs a looper for the
     * dialogs and toasts shown here, normally the main thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_DIALOG: // 显示升级对话框
                    showDialog();
                    break;
                case URL_ERROR:
                    ToastUtils.show(mContext, "网络链接错误");
                    enterHome();
                    break;
                case IO_ERROR:
                    ToastUtils.show(mContext, "网络访问异常");
                    //进主界面
                    enterHome();
                    break;
                case JSON_ERROR:
                    ToastUtils.show(mContext, "数据解析异常");
                    //进主界面
                    enterHome();
                    break;
                case ENTER_HOME:
                    //进主界面
                    enterHome();
                    break;
            }
        };
    };


    /**
     * x.view().inject processes the xUtils view annotations on the given Activity.
     */
    public VersionServerUtils(int versionCode, Activity context) {
        mVersionCode = versionCode;
        mContext = context;
        Log.d(TAG, "VersionServerUtils: "+mVersionCode);
        //解析xUtils注解
        x.view().inject(mContext);
    }

    public void getServerVersion() {
    }
    /**
     * Starts LoginActivity and then finishes the current one, so Back does not return to it. It
     * relies on mContext having been set by a constructor.
     */
    private static void enterHome() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);

        //finish当前页面
        mContext.finish();
    }
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // initProgressDialog must run before downLoadApk, because every download callback uses
        // mProgressDialog.
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: 立即升级");
                //下载apk并安装
                initProgressDialog();
                downLoadApk();
            }
        });
        builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: 暂不升级");
                //对话框取消
                dialog.dismiss();
                //进入主界面
                enterHome();
            }
        });
        builder.show();
    }

    //从服务器获取apk文件，并安装
    private void downLoadApk(){
        Log.d(TAG, "downLoadApk: "+ VideoActivity.url);
        // The request is sent as POST. With a save path set, xUtils writes the response body to
        // that file and passes the File to onSuccess.
        RequestParams params = new RequestParams(VideoActivity.url);
        //设置本地文件存放目录，用应用私有目录下的house.apk
        params.setSaveFilePath(new File(mContext.getFilesDir(), "house.apk").getAbsolutePath());
        x.http().post(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Log.d(TAG, "onSuccess:下载成功 "+result);
                //安装apk
                installApk(result);
                //取消进度条对话框
                mProgressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError:下载失败 "+ex+isOnCallback);
                //取消进度条对话框，随后 onFinished 进主界面
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after onSuccess as well as after onError, so LoginActivity is started and this
            // Activity finished even right after the installer was launched.
            @Override
            public void onFinished() {
                //进主界面
                enterHome();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            //当前的下载进度，total为总大小，current为当前进度
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Both sizes are cast to int, so the bar is accurate only for files smaller than
                // Integer.MAX_VALUE bytes.
                mProgressDialog.setMax((int) total);
                mProgressDialog.setMessage("正在下载......");
                mProgressDialog.setProgress((int) current);
            }
        });
    }

    //安装文件
    private void installApk(File result) {
        Log.d(TAG, "installApk: "+result);
        //安装程序需要读取该文件，只开放读权限
        result.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The authority is the package name plus .fileprovider. It has to match a FileProvider
        // declared for this app, and the file must lie in a path that provider exposes, or
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", result),
                "application/vnd.android.package-archive");
        // Lets the installer read the content URI; without this flag it could not open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivityForResult(intent, 0);
    }

    /**
     * Null until initProgressDialog runs.
     */
    private ProgressDialog mProgressDialog;
    protected void initProgressDialog() {
        Log.d(TAG, "initProgressDialog: ");
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("准备下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
        mProgressDialog.show();
    }
}
