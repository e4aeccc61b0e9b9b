/*
 * Shows a heat map layer of points for one half-hour slot and lets the user pick the slot and one
 * of two data types, with a full-screen video ad subject to timing rules. onCreate binds the
 * views, and init builds eight time labels for the seek bar and issues the first query. Each
 * seek-bar release and each up/down click runs showAdIfDue and then query. A successful reply
 * flows from query through handleData into draw, which replaces the map's overlays with one heat
 * layer. The map view receives the activity's lifecycle callbacks, and ad timing rests on
 * firstTime and lastTime, which showAdIfDue and show share.
 */
package com.ralsaria.dservice.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.TileOverlayOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.dservice.v1.API;
import com.ralsaria.dservice.v1.App;
import com.ralsaria.dservice.v1.R;
import com.ralsaria.dservice.v1.entity.HeatMapList;
import com.ralsaria.dservice.v1.okhttp.MyDataCallBack;
import com.ralsaria.dservice.v1.okhttp.OkHttpClientManager;
import com.ralsaria.dservice.v1.utils.CommonUtils;
import com.ralsaria.dservice.v1.utils.NetUtils;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class HeatmapActivity extends Activity {
    /**
     * Bound to R.id.heat_map by the view binding; up, down, advertisement and indicatorSeekBar are
     * bound the same way, so all are null until onCreate binds them.
     */
    MapView map;
    TextView up;
    TextView down;
    RelativeLayout advertisement;
    IndicatorSeekBar indicatorSeekBar;
    private AMap amap;
    private String TAG;

    /**
     * Index into array of the chosen slot; 7 is the last of the eight labels, so the first query
     * asks for the most recent half hour.
     */
    private int position = 7;
    private String[] array;
    /**
     * Data type sent with each query; onViewClicked sets it to "1" for up and "2" for down.
     */
    private String td_type = "1";
    /**
     * Points of the latest successful reply, rebuilt by handleData and read by draw.
     */
    private LatLng[] latlngs;
    /**
     * Updated when a camera move finishes and read only for the first camera move in draw, so that
     * move keeps the user's zoom, or the starting 17.
     */
    private float zoom = 17;
    /**
     * Cleared by the first draw that has at least one point, so the camera jumps to the data once
     * and later queries leave the view where the user put it.
     */
    private boolean moveCameraToFirstPoint = true;

    //广告
    private boolean shouldShowAd = false;
    private long lastTime = 0;  //记录上一次显示广告的时间
    private long firstTime = 0; //记录第一次显示页面的时间
    /**
     * Holds an ad between caching and showing; show sets it back to null right after displaying
     * it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private AdSlot adSlot;
    private TTAdNative mTTAdNative;

    /**
     * lastTime is stamped before the request, so the 60 s gap in showAdIfDue counts from the
     * attempt even if loading fails.
     */
    private void show() {
        //记录当前时间
        lastTime = System.currentTimeMillis();
        //请求全屏视频广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            // A failed load only logs, and lastTime is already set, so the next try waits the full
            // minute.
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError = " + code + ", " + message);
            }

            // The loaded ad is not kept here; display waits for the cached callback below, which
            // receives the ad again.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.e(TAG, "Callback --> " + "fullScreenVideoAd = ttFullScreenVideoAd");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e(TAG, "Callback --> " + "onFullScreenVideoCached");
            }

            // The ad is stored, given a listener that only logs, then shown with the
            // GAME_GIFT_BONUS scene once its video is cached.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached TTRewardVideoAd ttRewardVideoAd");
                fullScreenVideoAd = ad;
                //设置广告互动监听回调
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {//设置全屏视频广告交互回调
                    @Override//广告展示
                    public void onAdShow() {
                        Log.e(TAG, "Callback --> onAdShow");
                    }

                    @Override//广告下载栏点击
                    public void onAdVideoBarClick() {
                        Log.e(TAG, "Callback --> onAdVideoBarClick");
                    }

                    @Override//广告关闭
                    public void onAdClose() {
                        Log.e(TAG, "Callback --> onAdClose");
                    }

                    @Override//广告视频播放完成
                    public void onVideoComplete() {
                        Log.e(TAG, "Callback --> onVideoComplete");
                    }

                    @Override//跳过视频
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> onSkippedVideo");
                    }
                });
                //缓存完成后展示广告
                if (fullScreenVideoAd != null) {
                    // Clearing the field after showing means each cached ad is shown once.
                    fullScreenVideoAd.showFullScreenVideoAd(HeatmapActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    fullScreenVideoAd = null;
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heatmap);
        // Must run before init, which uses the bound views up, map and indicatorSeekBar.
        ButterKnife.bind(this);
        TAG = getLocalClassName();

        init(savedInstanceState);

        // Set after init, so the 30 s quiet period in showAdIfDue starts once the screen is built.
        firstTime = System.currentTimeMillis();
    }


    /**
     * The ad objects are created after the first query, yet they are ready before any click or
     * seek can reach showAdIfDue, because input is not handled until onCreate returns.
     */
    private void init(Bundle savedInstanceState) {


        // Marks up as selected, matching td_type's starting value of "1".
        up.setSelected(true);

        // MapView needs onCreate with the saved bundle before its map is used.
        map.onCreate(savedInstanceState);

        amap = map.getMap();

        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(final CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;

            }
        });


        // Current hour and minute as 24-hour values, read back from the HH:mm text.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date now = new Date(System.currentTimeMillis());
        String str = sdf.format(now);
        String[] split = str.split(":");
        int h = Integer.parseInt(split[0]);
        int m = Integer.parseInt(split[1]);
        Log.i(TAG, "h：" + h);
        Log.i(TAG, "m：" + m);

        int mm = 0;

        // Builds eight labels 30 minutes apart, ending at the last half-hour boundary before now.
        // 14:45 gives 11:00 ... 14:30, and 14:10 gives 10:30 ... 14:00. At exactly 14:30, m - 30
        // is not positive, so the labels also end at 14:00. Hours wrap past midnight: 1:45 gives
        // 22:00 ... 1:30.
        if (m - 30 > 0) {
            mm = 30;
        } else {
            mm = 0;
        }

        if (mm == 30) {
            h = h - 3;
        } else {
            h = h - 4;
        }
        // Adding 24 before the modulo keeps the hour non-negative: at 2:10, mm is 0, h becomes 2 -
        // 4 = -2, and (-2 + 24) % 24 = 22, so the labels start at 22:30.
        h = (h + 24) % 24;

        array = new String[8];
        if (mm == 30) {
            array[0] = h + ":" + "00";
        } else {
            array[0] = h + ":" + "30";
        }

        // Labels alternate :30 and :00, and the hour advances only on the step from :30 to :00,
        // wrapping to 0 after 23.
        for (int i = 1; i < 8; i++) {
            if (array[i - 1].contains("30")) {
                h = (h + 1) % 24;
                array[i] = h + ":" + "00";
            } else {
                array[i] = h + ":" + "30";
            }
        }

        // The eight labels become the tick texts, so a tick index is also an index into array.
        indicatorSeekBar.setTextArray(array);

        indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                position = seekBar.getThumbPosOnTick();
                // showAdIfDue runs before query, so changing the slot may bring up an ad, within
                // its timing rules.
                showAdIfDue();
                query();
            }
        });

        query();

        //创建TTAdNativne对象，用于调用广告请求接口
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        /** 穿山甲相关 */
        adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_CODE_ID")    //广告位ID
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
    }

    /**
     * Posts td_type, the slot's date and its label asynchronously; the reply either replaces the
     * heat layer or clears the map.
     */
    private void query() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date(System.currentTimeMillis());
        // A slot with a later hour than now lies before midnight, so it is yesterday's.
        if (Integer.parseInt(array[position].split(":")[0]) > Integer.parseInt(new SimpleDateFormat("H").format(now))) {
            // At 1:45, slot 22:00 has hour 22 > 1, so its date goes back one day; slot 1:30 has
            // hour 1, which is not greater, and keeps today's date.
            now = new Date(now.getTime() - 24 * 60 * 60 * 1000L);
        }
        String tdDate = sdf.format(now);


        final String url = API.GET_HEATMAP_LIST;
        // The three heatmap keys are added to the common parameters from NetUtils.buildParams.
        Map<String, String> params = NetUtils.buildParams();
        params.put("td_type", td_type);
        params.put("td_date", tdDate);
        params.put("td_time_key", array[position]);

        CommonUtils.printLogToConsole("query params = " + params);

        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void requestFailure(Request request, IOException e) {

                e.printStackTrace();
                // As with a failed reply, the old layer does not stay as if it were this one.
                amap.clear();


            }

            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole("query result = " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a success key changes nothing, so the previous layer stays
                    // on the map.
                    if (jsonObject.has("success")) {
                        if (jsonObject.getBoolean("success")) {
                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            // data holds a JSON array, which Gson turns into HeatMapList entries.
                            List<HeatMapList> list = gson.fromJson(data, new TypeToken<List<HeatMapList>>() {
                            }.getType());

                            handleData(list);

                        } else {
                            // With success false, the map is cleared and the server's message is
                            // shown as a toast.
                            amap.clear();
                            Toast.makeText(HeatmapActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the map keeps whatever it showed before.
                    e.printStackTrace();
                }

            }

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Converts each entry to a LatLng in list order, so latlngs[0] is the reply's first point,
     * which draw uses for the first camera move.
     */
    private void handleData(List<HeatMapList> list) {

        latlngs = new LatLng[list.size()];
        for (int i = 0; i < list.size(); i++) {
            LatLng latLng = new LatLng(list.get(i).getLat(), list.get(i).getLng());
            latlngs[i] = latLng;
        }

        draw();


    }

    private void draw() {
        // All overlays are removed first, so each query leaves at most one heat layer instead of
        // stacking them.
        amap.clear();

        // The provider is built from the current latlngs, with the builder's other settings at
        // their defaults.
        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
        builder.data(Arrays.asList(latlngs));
        HeatmapTileProvider mHeatmapTileProvider = builder.build();

        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(mHeatmapTileProvider);

        amap.addTileOverlay(tileOverlayOptions);

        // 首次有数据时将镜头移到第一个点
        if (moveCameraToFirstPoint && latlngs.length > 0) {
            moveCameraToFirstPoint = false;
            // Bearing and tilt are 0, and zoom is the last value the camera listener reported.
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlngs[0], zoom, 0, 0));
            amap.moveCamera(cu);
        }

    }

    /**
     * The view binding sends clicks on R.id.up and R.id.down here.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.up:
                td_type = "1";
                // The chosen button gets the second background, and the other gets the plain one.
                down.setBackground(getResources().getDrawable(R.drawable.circular_bg_white));
                up.setBackground(getResources().getDrawable(R.drawable.circular_bg_white2));

                showAdIfDue();
                query();


                break;
            case R.id.down:
                td_type = "2";
                up.setBackground(getResources().getDrawable(R.drawable.circular_bg_white));
                down.setBackground(getResources().getDrawable(R.drawable.circular_bg_white2));
                showAdIfDue();

                query();


                break;
        }
    }

    /**
     * With firstTime at 0 s, a call at 20 s returns. At 40 s lastTime is still 0, so the gap
     * exceeds 60 s, and if App.isAdvert_switch() is true, show runs and sets lastTime to 40 s. A
     * call at 80 s sees a 40 s gap and skips, and at 110 s the 70 s gap lets an ad be requested
     * again.
     */
    private void showAdIfDue() {

        long currentTime = System.currentTimeMillis();
        if ((currentTime - firstTime) < 30000) {
            //进入页面30S内不弹广告
            return;
        }

        if ((currentTime - lastTime) > 60 * 1000) {
            shouldShowAd = true;
        } else {
            shouldShowAd = false;
        }

        if (App.isAdvert_switch() && shouldShowAd) {
            //弹出广告
            show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //返回当前页面自动判断是否展示广告
        if (lastTime > 0) {
            // lastTime above 0 means show has run at least once, so the first start after onCreate
            // makes no check, while later returns to the screen do.
            showAdIfDue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets onResume, onPause, onSaveInstanceState and onDestroy from the matching
        // activity callbacks, just as init passed it onCreate.
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map.onDestroy();
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }

}
