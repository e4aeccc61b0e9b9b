/*
 * Shows, on an AMap map, drivers near the device's last known location, with an optional banner
 * ad. onCreate binds the views, then init starts the MapView, tracks the zoom and calls query,
 * which posts App's latitude and longitude. A successful reply is parsed into DriversLocation
 * objects. handleData fills latlngs, and draw places one rotated car marker per driver, moving the
 * camera only on the first draw. Lifecycle callbacks are forwarded to the MapView, and onResume
 * requests a banner while the advert switch is on and no ad has been shown yet.
 */
package com.ralsaria.dservice.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.dservice.v1.API;
import com.ralsaria.dservice.v1.App;
import com.ralsaria.dservice.v1.R;
import com.ralsaria.dservice.v1.entity.DriversLocation;
import com.ralsaria.dservice.v1.okhttp.MyDataCallBack;
import com.ralsaria.dservice.v1.okhttp.OkHttpClientManager;
import com.ralsaria.dservice.v1.utils.CommonUtils;
import com.ralsaria.dservice.v1.utils.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyDriverActivity extends Activity {
    
    private String TAG;

    private AMap amap;

    MapView map;
    RelativeLayout advertisement;

    /**
     * Positions from the latest reply; never empty when draw reads it, because handleData falls
     * back to the device location.
     */
    private LatLng[] latlngs;

    /**
     * Latest camera zoom; starts at 15, and the first camera move in draw uses it.
     */
    private float zoom = 15f;
    /**
     * Turned off after the first draw, so later results do not pull the camera away.
     */
    private boolean moveCameraToFirstPoint = true;
    private List<Marker> aMarker = new ArrayList<>();
    /**
     * Set when the SDK reports the ad as shown; until then, each onResume requests a new banner.
     */
    private boolean mIsLoaded = false;

    
    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        //判断是否需要显示广告
        if(App.isAdvert_switch()){
            if (!mIsLoaded) {
                show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_driver);
        // Binding must come before init, which calls map.onCreate on the view the binding assigns.
        ButterKnife.bind(this);
        TAG = getLocalClassName();

        init(savedInstanceState);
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
    }

    private void init(Bundle savedInstanceState) {
        // MapView.onCreate has to run before getMap and before the other forwarded lifecycle
        // calls.
        map.onCreate(savedInstanceState);
        amap = map.getMap();
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
            }
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        });
        query();
    }

    private void show(){
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        // Asks for one banner, 500 by 200 express size, with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 200)
                .setNativeAdType(AdSlot.TYPE_BANNER)
                .setAdCount(1)
                .build();
        //调用广告请求接口
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            //请求失败回调
            @Override
            public void onError(int code, String message) {
                Toast.makeText(NearbyDriverActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            //请求成功回调
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                //设置轮播间隔时间
                ads.get(0).setSlideIntervalTime(3000);
                //触发广告的渲染
                ads.get(0).render();
                // Only the first returned ad is rendered and watched.
                ads.get(0).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        mIsLoaded = true;
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Replaces whatever the container held, so a second successful render does
                        // not stack banners.
                        advertisement.removeAllViews();
                        advertisement.addView(view);
                    }
                });
            }
        });
    }

    private void query() {
        String url = API.GET_NEARBY_DRIVER_POSITION;
        Map<String, String> params = NetUtils.buildParams();
        // Coordinates are sent as decimal strings, e.g. 31.2 becomes "31.2", using whatever App
        // holds at call time.
        params.put("lat",""+App.LOCATION_LATITUDE);
        params.put("lng",""+App.LOCATION_LONGITUDE);
        CommonUtils.printLogToConsole("query params = "+params);
        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request){}
            @Override
            public void onAfter(){}
            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole("query result = "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Without a success key nothing happens. A false flag only shows a toast, and
                    // JSON errors are only printed, so nothing is drawn in those cases.
                    if (jsonObject.has("success")) {
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            // The data field is read as a string and parsed by Gson into the
                            // driver list.
                            List<DriversLocation> locations = gson.fromJson(data, new TypeToken<List<DriversLocation>>(){}.getType());
                            handleData(locations);
                        } else {
                            Toast.makeText(NearbyDriverActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
            }
        });

    }

    private void handleData(List<DriversLocation> locations) {
        //将解析的json串放入每一个司机的坐标点
        latlngs = new LatLng[locations.size()];
        for(int index=0;index<locations.size();index++){
            DriversLocation t = locations.get(index);
            LatLng latLng = new LatLng(t.getLat(), t.getLng());
            latlngs[index] = latLng;
        }
        // With no drivers, the single entry is the device position, which gives the camera a
        // target; draw still adds no markers.
        if(locations.size()==0){
            LatLng latLng = new LatLng(App.LOCATION_LATITUDE, App.LOCATION_LONGITUDE);
            latlngs = new LatLng[1];
            latlngs[0] = latLng;
        }
        draw(locations);
    }

    private void draw(List<DriversLocation> locations) {
        // Afterwards aMarker holds only the markers added in this pass.
        aMarker.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car);
        for (DriversLocation temp : locations){
            // Flat markers lie on the map surface; the centre anchor keeps each car icon centred
            // on the driver's point, so the driver's angle turns it in place.
            MarkerOptions markerOption = new MarkerOptions();
            //标志是否扁平化，扁平化就像贴地面一样随地图的倾斜视角改变显示
            markerOption.setFlat(true);
            //标志 锚点
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(bitmap);
            //旋转角度
            markerOption.rotateAngle(temp.getAngle());
            LatLng latLng = new LatLng(temp.getLat(), temp.getLng());
            markerOption.position(latLng);
            Marker marker = amap.addMarker(markerOption);
            aMarker.add(marker);
        }
        if(moveCameraToFirstPoint){
            moveCameraToFirstPoint = false;
            // Tilt 0 and bearing 0; latlngs[0] is the first driver, or the device position when
            // none came back.
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlngs[0],zoom,0,0));
            amap.moveCamera(mCameraUpdate);
        }
    }


}
