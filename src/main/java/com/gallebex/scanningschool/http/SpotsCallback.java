/*
 * Shows a progress dialog from OnRequestBefore until onResponse or onFailure closes it, and toasts
 * on network failure; subclasses supply onSuccess and onError.
 */
package com.gallebex.scanningschool.http;

import android.app.ProgressDialog;
import android.content.Context;

import com.gallebex.scanningschool.util.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求期间显示加载对话框的回调，收到响应或失败时关闭；网络失败时提示。
 */
public abstract class SpotsCallback<T> extends BaseCallback<T> {

    private Context mContext;
    private ProgressDialog mDialog;

    public SpotsCallback(Context context) {
        mContext = context;
        // Built once per callback object, so reusing a callback for a second request shows the
        // same dialog again.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("拼命加载中...");
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void showDialog() {
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void OnRequestBefore(Request request) {
        showDialog();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dismissDialog();
        ToastUtils.show(mContext, "网络不给力");
    }

    @Override
    public void onResponse(Response response) {
        // Runs before onSuccess or onError, so the dialog is already gone when they run.
        dismissDialog();
    }
}
