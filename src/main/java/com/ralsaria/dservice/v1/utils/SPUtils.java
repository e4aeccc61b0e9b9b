/*
 * Reads and writes string and boolean values in one private SharedPreferences file named dservice,
 * fetched from the App instance on every call.
 */
package com.ralsaria.dservice.v1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsaria.dservice.v1.App;

/**
 * @content 应用的SharedPreferences存取
 */
public class SPUtils {

    private static final String FILE_NAME = "dservice";

    private static SharedPreferences getSP() {
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    //未保存时返回null
    public static String getString(String key) {
        return getSP().getString(key, null);
    }

    //value为null时删除该键
    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        getSP().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A key that was never saved reads as false.
        return getSP().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getSP().edit().putBoolean(key, value).apply();
    }
}
