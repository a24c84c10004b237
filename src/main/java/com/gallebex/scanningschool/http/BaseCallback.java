/*
 * The constructor reads T from the subclass's declared superclass into mType, which OkHttpHelper
 * compares with String.class to choose between passing the raw body and parsing it with Gson.
 */
package com.gallebex.scanningschool.http;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求回调。T 是响应体解析成的类型（String 时保持原文），由匿名子类的泛型参数得出。
 * OkHttpHelper 在主线程调用这些方法。
 */
public abstract class BaseCallback<T> {

    Type mType;

    public BaseCallback() {
        mType = getSuperclassTypeParameter(getClass());
    }

    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass declared without a type argument has a plain Class as its generic superclass,
        // so T cannot be read and construction fails.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // For new SpotsCallback<Info>(ctx){...} the superclass is SpotsCallback<Info>, giving
        // Info; canonicalize returns a non-array Class such as String unchanged, so OkHttpHelper's
        // == test holds.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    //请求发出之前
    protected abstract void OnRequestBefore(Request request);

    //请求失败（网络不通、超时等）
    public abstract void onFailure(Call call, IOException e);

    //收到响应，在 onSuccess / onError 之前
    public abstract void onResponse(Response response);

    //响应成功且解析成功
    public abstract void onSuccess(Call call, Response response, T t);

    //响应码不是 2xx（e 为 null），或响应体无法解析成 T
    public abstract void onError(Call call, Response response, int code, Exception e);
}
