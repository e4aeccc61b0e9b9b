/*
 * Wraps SPUtils key-value storage for the login flag, token, username and password, and builds the
 * app's file-storage paths once when the class loads. Each getter/setter pair shares one public
 * key constant, so a value saved by one method is read back by its partner only through that same
 * key. It also parses timestamp strings into Date objects using two fixed layouts, looks up a
 * process name by pid through ActivityManager, and builds random digit strings.
 */
package com.ralsaria.dservice.v1.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.ralsaria.dservice.v1.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @content 工具类
 */

public class AppUtils {

    /**
     * Public keys passed to SPUtils; changing a key's text makes values stored under the old key
     * unreachable through these methods.
     */
    public static final String TAG_LOGIN_STATE = "tag_login_state";
    public static final String TAG_TOKEN = "tag_token";
    public static final String USER_NAME = "user_name";
    public static final String PASS_WORD = "pass_word";
    public static final String PUSH_ID = "push_id";
    public static final String PUSH_TAG = "push_tag";
    private static final String TAG_DRIVER_TRUE_NAME = "tag_driver_info_true_name";
    private static final String TAG_DRIVER_CID = "tag_driver_info_cid";
    private static final String TAG_DRIVER_LOGIN_NAME = "tag_driver_info_login_name";
    private static final String TAG_DRIVER_PWD = "tag_driver_info_pwd";
    private static final String TAG_DRIVER_POWER = "tag_driver_info_power";
    private static final String TAG_DRIVER_ID = "tag_driver_info_id";
    private static final String TAG_DRIVER_BALANCE = "tag_driver_balance";
    private static final String TAG_DRIVER_SCORE = "tag_driver_score";
    private static final String TAG_OVER_ORDER_TIME_DELAY = "tag_over_order_time_delay";
    private static final String TAG_DRIVER_BANK_QRCODE = "tag_driver_bank_qrcode";
    private static final String TAG_DRIVER_ALIPAY_QRCODE = "tag_driver_alipay_qrcode";
    private static final String TAG_DRIVER_WEIXIN_QRCODE = "tag_driver_weixin_qrcode";
    private static final String TAG_DRIVER_OTHER_QRCODE = "tag_driver_other_qrcode";

    /**
     * Evaluated in the static initializer on first use of AppUtils, so App.getInstance() must
     * already return a live instance by then.
     */
    public static final String APP_PATH_ROOT = App.getInstance().getExternalFilesDir("//").getAbsolutePath() + "/";
    public static final String APP_PATH_AUDIOS_FILE = AppUtils.APP_PATH_ROOT + "audios/";
    public static final String APP_PATH_APK_FILE = APP_PATH_ROOT + "apk/";

    /**
     * Unlike the paths above, this one sits under the shared external storage root rather than the
     * app's own external files directory.
     */
    public static final String APP_PATH_FACE_PHOTO = Environment.getExternalStorageDirectory() + "/examplecab/examplecab_face/";

    /**
     * description 获取登录状态
     * return state
     */
    public static boolean getLoginState() {
        return SPUtils.getBoolean(TAG_LOGIN_STATE);
    }

    /**
     * description 存储登录状态
     */
    public static void saveLoginState(boolean isLogin) {
        SPUtils.putBoolean(TAG_LOGIN_STATE, isLogin);
    }

    /**
     * description 获取token
     */
    public static String getToken() {
        return SPUtils.getString(TAG_TOKEN);
    }

    /**
     * description 保存token
     */
    public static void saveToken(String mToken) {
        SPUtils.putString(TAG_TOKEN, mToken);
    }

    //获取用户名
    public static String getUsername() {
        return SPUtils.getString(USER_NAME);
    }

    //存储用户名
    public static void saveUsername(String userName) {
        SPUtils.putString(USER_NAME, userName);
    }

    //获取密码
    public static String getPassword() {
        return SPUtils.getString(PASS_WORD);
    }

    //存储密码
    public static void savePassword(String password) {
        SPUtils.putString(PASS_WORD, password);
    }


    /**
     * 将字符串转换成日期时间对象
     *
     * @param str 字符串日期时间
     * @return 日期时间对象
     */
    public static Date string2DateTime(String str) {
        // Stays null for any length other than 23 or 19, and when parsing fails.
        Date date = null;
        try {
            // The length picks the layout: "2024-01-02 03:04:05.678" has 23 characters and takes
            // the millisecond layout, while "2024-01-02 03:04:05" has 19 and takes the plain one.
            if (str.length() == 23)
                date = string2DateTime(str, "yyyy-MM-dd HH:mm:ss.SSS");
            else if (str.length() == 19)
                date = string2DateTime(str, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            // The failure is only logged, so callers must handle a null Date instead of an
            // exception.
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 将字符串转换成东八区(北京时区+8)日期时间对象
     *
     * @param str    字符串形式的日期时间
     * @param format 日期时间格式
     * @return 日期时间对象
     * @throws ParseException
     */
    public static Date string2DateTime(String str, String format) throws ParseException {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        CommonUtils.setGMT8(sdf);
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            // Rethrown unchanged, leaving the single-argument overload to decide whether a parse
            // failure becomes null.
            throw e;
        }
    }


    /**
     * 根据进程id，返回进程名
     *
     * @param context
     * @param pid
     * @return
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Null is returned both here and when no running process has the given pid, so callers
        // cannot tell the two cases apart.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 随机生成指定个数数字
     *
     * @param size 指定数字的个数
     * @return 返回的随机字符串
     */
    public static String randomNum(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Math.random() * 9 + 1 falls in [1, 10), so the cast gives a digit from 1 to 9 and 0
            // never appears; for example 0.5 becomes 5.5 and then 5.
            int rand = (int) (Math.random() * (10 - 1) + 1);
            sb.append(rand);
        }
        // Size 0 or a negative size skips the loop and returns an empty string.
        return sb.toString();
    }
}
