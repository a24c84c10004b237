/*
 * Callback that shows no progress and only toasts on network failure, leaving subclasses to
 * implement onSuccess and onError.
 */
package com.gallebex.scanningschool.http;

import android.content.Context;

import com.gallebex.scanningschool.util.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 不显示加载对话框的回调；网络失败时提示。
 */
public abstract class simpleCallBack<T> extends BaseCallback<T> {

    private Context mContext;

    public simpleCallBack(Context context) {
        mContext = context;
    }

    /**
     * There is no dialog to show or to close, so this hook and onResponse stay empty.
     */
    @Override
    protected void OnRequestBefore(Request request) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ToastUtils.show(mContext, "网络不给力");
    }

    @Override
    public void onResponse(Response response) {
    }
}
