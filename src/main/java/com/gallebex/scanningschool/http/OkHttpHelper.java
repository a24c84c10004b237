/*
 * Sends GET and form POST requests through OkHttp and routes each outcome to a BaseCallback.
 * getInstance keeps one helper per timeout, each built from a single shared base client. doRequest
 * calls OnRequestBefore on the caller's thread, queues the call, reads the body on OkHttp's
 * thread, then posts to the main looper, where onResponse runs before onSuccess or onError. A
 * network or body-read failure reaches only onFailure, also on the main thread.
 */
package com.gallebex.scanningschool.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 封装：getInstance(n) 得到连接、写入超时为 n 秒的实例（同一 n 共用一个）。
 * 响应体用 Gson 解析成回调的类型 T，所有回调都在主线程执行。
 */
public class OkHttpHelper {

    /**
     * Keyed by timeout in seconds and touched only inside the synchronized getInstance.
     */
    private static final Map<Integer, OkHttpHelper> mInstances = new HashMap<>();
    private static OkHttpClient mBaseClient;

    private OkHttpClient mHttpClient;
    private Gson mGson;

    private OkHttpHelper(int timeout) {
        if (mBaseClient == null) {
            mBaseClient = new OkHttpClient();
        }
        //共用连接池和线程池，只改超时
        mHttpClient = mBaseClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
        mGson = new Gson();
    }

    /**
     * getInstance(10) twice returns one helper; getInstance(30) then adds a second, whose client
     * shares the base client's pool and dispatcher.
     */
    public static synchronized OkHttpHelper getInstance(int timeout) {
        OkHttpHelper helper = mInstances.get(timeout);
        if (helper == null) {
            helper = new OkHttpHelper(timeout);
            mInstances.put(timeout, helper);
        }
        return helper;
    }

    public void get(String url, BaseCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "android")
                .get()
                .build();
        doRequest(request, callback);
    }

    public void post(String url, Map<String, Object> params, BaseCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map sends an empty form; a null value becomes an empty field and other values go
        // through toString, so 3 is sent as "3".
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "android")
                .post(builder.build())
                .build();
        doRequest(request, callback);
    }

    private void doRequest(final Request request, final BaseCallback callback) {
        // Built on the main looper, so every callback below runs on the main thread whatever
        // thread started the request.
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.OnRequestBefore(request);
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                //在子线程读出响应体，再回到主线程分发
                final String resultStr;
                try {
                    // string() reads the whole body here, off the main thread; if that read fails,
                    // control goes to onFailure and onResponse is never called.
                    resultStr = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onResponse comes first for every code, non-2xx included, so work such as
                        // closing a dialog is done before the result is handled.
                        callback.onResponse(response);
                        if (response.isSuccessful()) {
                            if (callback.mType == String.class) {
                                callback.onSuccess(call, response, resultStr);
                            } else {
                                Object result;
                                try {
                                    // A body Gson cannot parse goes to onError with the exception;
                                    // an empty body parses to null, which reaches onSuccess as t.
                                    result = mGson.fromJson(resultStr, callback.mType);
                                } catch (JsonParseException e) {
                                    callback.onError(call, response, response.code(), e);
                                    return;
                                }
                                callback.onSuccess(call, response, result);
                            }
                        } else {
                            // Non-2xx codes reach onError with a null exception; the body text
                            // read above is not passed on.
                            callback.onError(call, response, response.code(), null);
                        }
                    }
                });
            }
        });
    }
}
