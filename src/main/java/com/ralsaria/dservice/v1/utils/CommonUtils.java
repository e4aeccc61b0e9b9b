/*
 * Static helpers: pin a date format to GMT+8, delete a file tree depth-first, and print to
 * standard output only while the app's debug flag is on.
 */
package com.ralsaria.dservice.v1.utils;

import com.ralsaria.dservice.v1.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * @content 通用工具类
 */
public class CommonUtils {

    /**
     * 设置为东八区(北京时区+8)
     */
    public static void setGMT8(SimpleDateFormat sdf) {
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * 删除文件，或文件夹及其中的所有文件
     */
    public static void deleteAllFiles(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a non-empty folder won't delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        file.delete();
    }

    /**
     * 调试模式下打印到控制台
     */
    public static void printLogToConsole(String msg) {
        if (App.DEBUG_APP_ON) {
            System.out.println(msg);
        }
    }
}
