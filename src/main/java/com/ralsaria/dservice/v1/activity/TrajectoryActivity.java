/*
 * Shows a map and draws the logged-in driver's track on it as one polyline. onCreate sets up the
 * MapView and at once posts the trajectory request with the saved token and cid. The reply arrives
 * on the main thread, its data array is parsed into locations, and draw adds the line and moves
 * the camera to the first point. The other lifecycle methods forward each event to the MapView,
 * which needs them to manage its own state.
 */
package com.ralsaria.dservice.v1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsaria.dservice.v1.API;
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

/**
 * 轨迹与接单视图：把登录司机的轨迹画成一条线
 */
public class TrajectoryActivity extends Activity {

    private AMap amap;

    MapView map;

    /**
     * Zoom level used when the camera jumps to the track's first point.
     */
    private float zoom = 15f;
    private Polyline polyline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectory);
        map = findViewById(R.id.trajectory_map);
        // The MapView gets onCreate with the saved state before getMap and the query, so the map
        // exists when draw later adds the line.
        map.onCreate(savedInstanceState);
        amap = map.getMap();
        query();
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
        map.onDestroy();
    }

    private void query() {
        Map<String, String> params = NetUtils.buildParams();
        CommonUtils.printLogToConsole("query params = " + params);
        OkHttpClientManager.getInstance().postAsynBackString(API.GET_DRIVER_TRAJECTORY, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {}
            @Override
            public void onAfter() {}
            @Override
            public void requestSuccess(String result) {
                CommonUtils.printLogToConsole("query result = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with no boolean success key throws JSONException, which is only
                    // printed; success false shows the reply's message as a toast.
                    if (jsonObject.getBoolean("success")) {
                        // data is taken as a JSON string and parsed by Gson into DriversLocation
                        // objects, filling their lat, lng and angle fields.
                        List<DriversLocation> points = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<DriversLocation>>(){}.getType());
                        draw(points);
                    } else {
                        Toast.makeText(TrajectoryActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // Network failures are only printed, and the map stays empty.
                e.printStackTrace();
            }
        });
    }

    private void draw(List<DriversLocation> points) {
        // An empty track leaves the map untouched; without this return, latLngs.get(0) would
        // throw.
        if (points.isEmpty()) return;
        List<LatLng> latLngs = new ArrayList<>();
        for (DriversLocation point : points) {
            latLngs.add(new LatLng(point.getLat(), point.getLng()));
        }
        polyline = amap.addPolyline(new PolylineOptions().addAll(latLngs));
        // CameraPosition takes target, zoom, tilt and bearing, so the view looks straight down
        // with north up at the first point.
        amap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngs.get(0), zoom, 0, 0)));
    }
}
