/*
 * Shows past location points as a heat map on a map, for a chosen day, half-hour slot and type,
 * where td_type "1" is moving and "2" is staying. calculation fills array with eight half-hour
 * labels for the seek bar, and query reads the label at position, so calculation must run before
 * the first query. Moving the seek bar, picking a date or time, or tapping up or down changes one
 * input and calls query again. Each of these first calls showAdIfDue, which limits how often a
 * full-screen video ad is requested. query posts the inputs, handleData turns the reply into
 * LatLng points, and draw replaces the map's overlay with a heat map built from them.
 */
package com.ralsaria.dservice.v1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

public class HistoryHeatmapActivity extends Activity {
    /**
     * The activity's lifecycle callbacks are passed on to this MapView from onCreate, onResume,
     * onPause, onSaveInstanceState and onDestroy.
     */
    @BindView(R.id.heat_map)
    MapView map;
    @BindView(R.id.advertisement)
    RelativeLayout advertisement;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.datepicker)
    DatePicker datepicker;
    @BindView(R.id.timepicker)
    TimePicker timepicker;
    @BindView(R.id.IndicatorSeekBar)
    IndicatorSeekBar indicatorSeekBar;
    /**
     * Set in init from the map view, then cleared and redrawn by draw and cleared by query on
     * errors.
     */
    private AMap amap;
    @BindView(R.id.up)
    TextView up;
    @BindView(R.id.down)
    TextView down;
    /**
     * The eight labels calculation builds; position is an index into it.
     */
    private String[] array;
    /**
     * Tick index from the seek bar; 7 selects array[7], the last and newest of the eight labels.
     */
    private int position = 7;// 初始0.5小时以前的热图
    private String td_type = "1";// 1:行驶热图；2:停留热图
    /**
     * Updated whenever a camera move ends, so the first centring in draw uses the user's current
     * zoom.
     */
    private float zoom = 17;// 保存地图的缩放级别
    /**
     * Cleared after the first result that has points, so later queries redraw without moving the
     * camera.
     */
    private boolean moveCameraToFirstPoint = true;// 用来判断是否显示默认位置

    //穿山甲
    private boolean shouldShowAd = false;
    private String TAG;
    /**
     * Time of the last ad request, set in show; 0 means no request yet, which onStart checks.
     */
    private long lastTime = 0;
    /**
     * Set at the end of onCreate; showAdIfDue allows no ad in the first 30 seconds after it.
     */
    private long firstTime = 0;
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTAdNative mTTAdNative;
    private AdSlot adSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_heatmap);
        ButterKnife.bind(this);
        // TAG is set before init because calculation logs with it.
        TAG = getLocalClassName();
        init(savedInstanceState);
        firstTime = System.currentTimeMillis();//记录页面创建时间
    }

    private void show() {
        // Recorded when the request starts, not when an ad appears, so a failed load still starts
        // the 60-second gap.
        lastTime = System.currentTimeMillis();
        // Nothing is shown on load; the ad plays only when the cached callback delivers it.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> onError = " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.e(TAG, "Callback --> fullScreenVideoAd = ttFullScreenVideoAd");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e(TAG, "Callback --> onFullScreenVideoCached");
            }

            @SuppressLint("NewApi")
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.e(TAG, "Callback --> onRewardVideoCached TTRewardVideoAd ttRewardVideoAd");
                fullScreenVideoAd = ad;

                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The reference is dropped after showing, so each loaded ad is shown once.
                if (fullScreenVideoAd != null) {
                    fullScreenVideoAd.showFullScreenVideoAd(HistoryHeatmapActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    fullScreenVideoAd = null;
                }
            }
        });
    }

    private void init(Bundle savedInstanceState) {
        // Marks type 1, matching the default td_type.
        up.setSelected(true);
        // The map view gets onCreate before getMap and any other map call.
        map.onCreate(savedInstanceState);
        //初始化地图相关
        amap = map.getMap();
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                //获取目前缩放级别
                zoom = cameraPosition.zoom;
            }
        });
        // Fills array before the first query reads array[position].
        calculation();
        //日期选择器
        datepicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so month 0 is written as 1; the parts are not
                // zero-padded.
                date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                // Re-queries only when a time has also been picked, because query uses the picked
                // date only together with a picked time.
                if (!TextUtils.isEmpty(time.getText())) {
                    showAdIfDue();
                    query();
                }
            }
        });
        //时间选择器
        timepicker.setIs24HourView(true);
        timepicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Rounds to the nearest half hour: minutes 0–15 give :00, 16–45 give :30, and
                // 46–59 give :00 of the next hour, so 14:10 gives 14:00 and 14:50 gives 15:00.
                String m = "30";//默认选中30分钟
                if (minute - 30 > 0) {
                    if (minute - 45 > 0) {
                        hourOfDay = hourOfDay + 1;
                        m = "00";
                    }
                } else {
                    if (minute - 15 <= 0) {
                        m = "00";
                    }
                }
                time.setText(hourOfDay + ":" + m);
                // Relabels the seek bar from the picked time if a date is also set; otherwise
                // calculation keeps using the current time.
                calculation();
                if (!TextUtils.isEmpty(date.getText())) {
                    showAdIfDue();
                    query();
                }
            }
        });
        //滑动控件
        indicatorSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                //停止滑动
                position = seekBar.getThumbPosOnTick();
                datepicker.setVisibility(View.GONE);//隐藏日历控件
                timepicker.setVisibility(View.GONE);//隐藏时间控件
                showAdIfDue();
                query();
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });
        //默认查询条件
        query();

        //穿山甲
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // show() needs adSlot and mTTAdNative. It is reached only through showAdIfDue(), which
        // runs only after init has finished.
        adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")//广告位id
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
    }

    /**
     * Builds 8 half-hour labels that end at the last whole half hour. For example 14:40 gives
     * 11:00 … 14:30, and 14:20 gives 10:30 … 14:00. A minute of exactly 30 counts as the lower
     * half, so 14:30 ends at 14:00. A picked time is always :00 or :30, so its labels end at :00
     * of the picked hour. Hours wrap past midnight: 1:45 gives 22:00 … 1:30.
     */
    private void calculation() {//目的：把当前时间划分成30分钟段
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        int h = 0;//小时
        int m = 0;//分钟
        // The picked time is used only when both a date and a time are set.
        if (!date.getText().toString().isEmpty() && !time.getText().toString().isEmpty()) {//日历和时间控件都已选择
            String s[] = time.getText().toString().split(":");
            h = Integer.parseInt(s[0]);//小时
            m = Integer.parseInt(s[1]);//分钟
        } else {
            String s[] = sdf.format(new Date(System.currentTimeMillis())).split(":");
            h = Integer.parseInt(s[0]);//小时
            m = Integer.parseInt(s[1]);//分钟
        }
        Log.i(TAG, "h：" + h);
        Log.i(TAG, "m：" + m);
        int mm = 0;
        // Minutes 31–59 count as the upper half hour; exactly 30 counts as the lower one.
        if (m - 30 > 0) {
            mm = 30;
        } else {
            mm = 0;
        }
        // Going back 3 hours to :00, or 4 hours to :30, puts the first label three and a half
        // hours before the last.
        if (mm == 30) {
            h = h - 3;
        } else {
            h = h - 4;
        }
        // Adding 24 before the modulo keeps an hour such as 1 − 3 = −2 in range, giving 22.
        h = (h + 24) % 24;
        //更换控件要显示的内容
        array = new String[8];//对时间进行分段划分
        if (mm == 30) {
            array[0] = h + ":00";
        } else {
            array[0] = h + ":30";
        }

        for (int i = 1; i < 8; i++) {
            // Each :30 label is followed by the next hour's :00, and each :00 label by the same
            // hour's :30; hours never contain "30", so the test reads only the minutes.
            if (array[i - 1].contains("30")) {
                h = (h + 1) % 24;
                array[i] = h + ":00";
            } else {
                array[i] = h + ":30";
            }
        }
        for (String a : array) {
            Log.i(TAG, "array：" + a);
        }
        // The seek bar shows these labels as its tick texts.
        indicatorSeekBar.setTextArray(array);
    }

    /**
     * Sends the query and redraws the heat map on success. A network failure clears the overlay.
     * Unparsable replies are only logged and leave the current overlay in place. A reply with no
     * "success" key is ignored.
     */
    private void query() {	//日期数据池查询
        String tdDate = "";
        String tdTimeKey = "";
        //默认的位置
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date(System.currentTimeMillis());
        // The label at the selected tick, e.g. "13:30".
        tdTimeKey = array[position];
        // 时段的小时晚于现在时，是昨天的时段
        if (Integer.parseInt(tdTimeKey.split(":")[0]) > Integer.parseInt(new SimpleDateFormat("H").format(now))) {
            now = new Date(now.getTime() - 24 * 60 * 60 * 1000L);
        }
        tdDate = sdf.format(now);
        //选择自己要查询的时间
        if (!date.getText().toString().isEmpty() && !time.getText().toString().isEmpty()) {//日历和时间控件都已选择
            tdDate = date.getText().toString();
            tdTimeKey = time.getText().toString();
        }
        String url = API.GET_HEATMAP_LIST;// url
        // Extra fields go into the map that NetUtils builds, alongside whatever it already holds.
        Map<String, String> params = NetUtils.buildParams();//存放参数
        params.put("td_type", td_type);
        params.put("td_date", tdDate);
        params.put("td_time_key", tdTimeKey);
        CommonUtils.printLogToConsole("query params = " + params);
        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole("query result = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("success")) {
                        if (jsonObject.getBoolean("success")) {//查询成功
                            String data = jsonObject.getString("data");//获取json中的数组
                            // The "data" string is parsed by Gson as a JSON array of HeatMapList
                            // items.
                            List<HeatMapList> mHeatMapList = new Gson().fromJson(data, new TypeToken<List<HeatMapList>>() {
                            }.getType());
                            handleData(mHeatMapList);
                        } else {
                            //查询出错
                            amap.clear();
                            Toast.makeText(HistoryHeatmapActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                amap.clear();
            }

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    private void showAdIfDue() {
        long currentTimeMillis = System.currentTimeMillis();//获取当前时间
        // No ads during the first 30 seconds after the screen opens.
        if (currentTimeMillis - firstTime < 30 * 1000) {
            return;
        }
        // At least 60 seconds since the last request; with lastTime still 0, the first call after
        // 30 seconds qualifies.
        if (currentTimeMillis - lastTime > 60 * 1000) {
            shouldShowAd = true;
        } else {
            shouldShowAd = false;
        }
        // The app-wide switch must also allow ads.
        if (App.isAdvert_switch() && shouldShowAd) {
            show();
        }
    }

    /**
     * Filled by handleData and read by draw.
     */
    private LatLng[] latlngs;

    private void handleData(List<HeatMapList> mHeatMapList) {
        // One LatLng per item, in reply order, so latlngs[0] is the first item the server sent.
        latlngs = new LatLng[mHeatMapList.size()];
        for (int i = 0; i < mHeatMapList.size(); i++) {
            LatLng latlng = new LatLng(mHeatMapList.get(i).getLat(), mHeatMapList.get(i).getLng());
            latlngs[i] = latlng;
        }
        draw();
    }

    private void draw() {
        // Clearing first leaves a single heat map overlay on the map.
        amap.clear();
        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
        builder.data(Arrays.asList(latlngs));
        //构造热力图对象
        HeatmapTileProvider heatmapTileProvider = builder.build();
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(heatmapTileProvider);
        amap.addTileOverlay(tileOverlayOptions);
        //首次加载时移动到默认位置
        if (moveCameraToFirstPoint && latlngs.length > 0) {
            moveCameraToFirstPoint = false;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlngs[0], zoom, 0, 0));
            amap.moveCamera(cameraUpdate);
        }
    }

    @OnClick({R.id.date, R.id.time, R.id.up, R.id.down})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Each picker opens and closes with its own text view, and opening one hides the
            // other.
            case R.id.time:
                datepicker.setVisibility(View.GONE);//隐藏日历控件
                if (timepicker.isShown()) {
                    timepicker.setVisibility(View.GONE);
                } else {
                    timepicker.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.date:
                timepicker.setVisibility(View.GONE);//隐藏时间控件
                if (datepicker.isShown()) {
                    datepicker.setVisibility(View.GONE);
                } else {
                    datepicker.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.up:
                // Switching type swaps the two backgrounds so the chosen button uses
                // circular_bg_white2, then queries again.
                td_type = "1";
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

    @Override
    protected void onStart() {
        super.onStart();
        // Only after one ad request has been made can returning to the screen request another,
        // still subject to showAdIfDue()'s timing.
        if (lastTime > 0) {
            showAdIfDue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The map view is destroyed together with the activity.
        map.onDestroy();
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }
}
