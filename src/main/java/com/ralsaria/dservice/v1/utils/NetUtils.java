/*
 * Builds the base form parameters for a request, adding token and cid only when App holds
 * non-empty values, so the returned map may hold neither key.
 */
package com.ralsaria.dservice.v1.utils;

import android.text.TextUtils;

import com.ralsaria.dservice.v1.App;

import java.util.HashMap;
import java.util.Map;

/**
 * @content 网络请求工具类
 */
public class NetUtils {

    /**
     * 每个请求都带的基本参数：已保存的token和cid
     */
    public static Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(App.getToken())) {
            params.put("token", App.getToken());
        }
        if (!TextUtils.isEmpty(App.getCid())) {
            params.put("cid", App.getCid());
        }
        return params;
    }
}
