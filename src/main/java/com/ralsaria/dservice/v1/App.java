/*
 * Application subclass that sets up process-wide state at startup and exposes it through static
 * members. onCreate stores the instance, then registers activity lifecycle logging, initializes
 * the ad SDK, reads the version code and starts GPS updates, in that order. The location listener
 * writes the latest coordinates, bearing and speed into static fields that other code reads. These
 * stay 0 until a fix arrives, or for good if the permission was missing. Other static members hold
 * the ad switch, a cid value and the token; the token is handed to AppUtils.
 */
package com.ralsaria.dservice.v1;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ralsaria.dservice.v1.utils.AppUtils;

import java.util.Locale;

public class App extends Application {

    private String TAG = "App";

    public static boolean DEBUG_APP_ON = true;

    /**
     * Assigned in onCreate, so getInstance returns null before the Application exists.
     */
    public static App instance = null;

    /**
     * Defaults to true and changes only through setAdvert_switch; the shown code does not persist
     * it.
     */
    private static boolean advert_switch = true;

    //当前位置坐标、方向和速度
    public static double LOCATION_LATITUDE = 0;
    public static double LOCATION_LONGITUDE = 0;
    public static float LOCATION_BEARING = 0;
    public static float LOCATION_SPEED = 0;

    public static final String RECEIVER_ACTION_CLOSE_APP = "receiver_action_close_app";

    /**
     * Stays 0 if the package lookup in init fails.
     */
    private static int currentVersionCode = 0;

    public static boolean isAdvert_switch() {
        return advert_switch;
    }

    public static void setAdvert_switch(boolean advert_switch) {
        App.advert_switch = advert_switch;
    }

    public static App getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code reached from the following init steps can already call getInstance.
        instance = this;

        initLifeCycle();
        initTTAD();
        init();
        initLocation();
    }

    /**
     * 开始接收定位，更新当前位置坐标、方向和速度；未授予定位权限时不开始
     */
    public void initLocation() {
        // Only the fine location permission is checked. Without it the method returns and the
        // location fields keep their last values, so it must be called again once the permission
        // is granted. Each call registers a new listener.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Uses the GPS provider with a 1000 ms minimum interval and a 0 m minimum distance, so a
        // stationary device keeps reporting. Callbacks arrive on the calling thread's Looper,
        // which is the main thread when called from onCreate.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LOCATION_LATITUDE = location.getLatitude();
                LOCATION_LONGITUDE = location.getLongitude();
                LOCATION_BEARING = location.getBearing();
                LOCATION_SPEED = location.getSpeed();
            }
        });
    }

    private void init(){
        //版本号放在这里
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentLanguage(){
        // Returns the language code only, with no region, e.g. "zh" for a Chinese locale.
        return Locale.getDefault().getLanguage();
    }

    public static int getCurrentVersionCode() {
        return currentVersionCode;
    }

    private static  TTAdManager ttAdManager;

    /**
     * Fetches the manager lazily and caches it. initTTAD calls this right after TTAdSdk.init, so
     * later callers get the cached instance.
     */
    public static  TTAdManager getTTAdManager(){
        if(ttAdManager == null){
            ttAdManager = TTAdSdk.getAdManager();
        }
        return ttAdManager;
    }

    private void initTTAD(){
        // asyncInit(true) lets the SDK finish setup in the background, and
        // supportMultiProcess(false) configures it for a single process.
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId("YOUR_TT_AD_APP_ID")
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName("示例出行管理系统")
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .asyncInit(true)
                        .debug(true)
                        .build());
        //获取TTAdManager对象
        getTTAdManager();
    }

    /**
     * Held in memory only: null until setCid is called, and lost when the process ends.
     */
    private static String cid;
    public static String getCid() {
        return cid;
    }
    public static void setCid(String cid) {
        App.cid = cid;
    }

    public static String getToken() {
        return AppUtils.getToken();
    }


    public static void setToken(String token) {
        AppUtils.saveToken(token);
    }

    private void initLifeCycle(){
        // registerActivityLifecycleCallbacks exists from API 14, so older devices simply get no
        // lifecycle logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     Created");
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     Started");
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     Resumed");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     Paused");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     Stopped");
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     SaveInstanceState");
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.i(TAG,activity.getLocalClassName() + "   ActivityLife     Destroyed");
                }
            });
        }
    }

}
