/*
 * Request callback: onBefore first, then requestSuccess or requestFailure, with onAfter called
 * last.
 */
package com.ralsaria.dservice.v1.okhttp;

import java.io.IOException;

import okhttp3.Request;

/**
 * 请求回调，均在主线程调用
 */
public interface MyDataCallBack<T> {

    void onBefore(Request request);

    void onAfter();

    void requestSuccess(T result);

    void requestFailure(Request request, IOException e);
}
