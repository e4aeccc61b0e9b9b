/*
 * Robolectric tests that log in, open the map screens from the main menu by position, and check
 * what the screens load from the backend. The screens load asynchronously, so each check polls
 * with waitFor until a private field, read by name through field, holds the expected value.
 * setField moves timers back instead of sleeping. Heat points are compared as exact doubles, so
 * expected values must equal what the data files give. One test shifts the default time zone and
 * rewrites heatmap.json, then restores both before it ends.
 */
package com.ralsaria.dservice.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.ralsaria.dservice.v1.activity.HeatmapActivity;
import com.ralsaria.dservice.v1.activity.HistoryHeatmapActivity;
import com.ralsaria.dservice.v1.activity.LoginActivity;
import com.ralsaria.dservice.v1.activity.MainActivity;
import com.ralsaria.dservice.v1.activity.NearbyDriverActivity;
import com.ralsaria.dservice.v1.activity.TrajectoryActivity;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MapScreensTest extends AppTest {

    /**
     * The points come as flattened pairs: (31.22, 121.46, 31.221, 121.461) means two points,
     * matched in order with exact double equality. A null field (nothing loaded yet) or a
     * different count keeps the wait going.
     */
    private static void waitForHeat(Activity screen, double... latLngs) throws InterruptedException {
        waitFor(() -> {
            LatLng[] points = field(screen, "latlngs");
            if (points == null || points.length * 2 != latLngs.length) return false;
            for (int i = 0; i < points.length; i++) {
                if (points[i].latitude != latLngs[2 * i] || points[i].longitude != latLngs[2 * i + 1]) return false;
            }
            return true;
        });
    }

    @Test
    public void menuShowsFiveItemsEachOpeningItsScreen() throws Exception {
        MainActivity menu = login();
        openMenu(menu, 0, HeatmapActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        // The menu has five entries, though this test opens only positions 0 to 3. Position 4,
        // which opens the login screen, is used by the ad test.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("热力图", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_menu_name)).getText().toString());
        openMenu(menu, 1, NearbyDriverActivity.class);
        openMenu(menu, 2, TrajectoryActivity.class);
        openMenu(menu, 3, HistoryHeatmapActivity.class);
    }

    /** Touches the screen's seek bar on tick 0..7 and lets go. */
    private static void releaseTick(Activity screen, int tick) {
        SeekBar bar = (SeekBar) ((IndicatorSeekBar) screen.findViewById(R.id.IndicatorSeekBar)).getChildAt(0);
        // The eight ticks (0..7) are spread evenly over the track between the paddings, one per
        // slot label. For example, a width of 800 with no padding puts tick 3 at 800 * 3 / 7 ≈
        // 342.9.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * tick / 7f;
        long now = SystemClock.uptimeMillis();
        // Down and up come at the same x and time. The press moves the thumb to that tick and the
        // release ends the touch, which the seek bar passes on as onStopTrackingTouch.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void heatMapDrawsTodaysNewestSlotThenTheReleasedTickAndTheOtherType() throws Exception {
        HeatmapActivity heat = openMenu(login(), 0, HeatmapActivity.class);
        String[] labels = field(heat, "array");
        // The screen starts on the last label, today's newest slot. Longitude 121 marks points of
        // the first type and 122 marks points of the other type.
        waitForHeat(heat, slotLat(labels[7]), 121);

        releaseTick(heat, 3);
        waitForHeat(heat, slotLat(labels[3]), 121);

        // Switching the type keeps the slot picked at tick 3.
        click(heat.findViewById(R.id.down));
        waitForHeat(heat, slotLat(labels[3]), 122);
    }

    @Test
    public void at145TheSlotsBeforeMidnightAreYesterdays() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Path heat = new File(data, "heatmap.json").toPath();
        String points = Files.readString(heat);
        long minute = System.currentTimeMillis() / 60000 % 1440;
        // minute is the UTC minute of the day, and the offset shifts local time to 01:45. For
        // example, at 10:00 UTC minute is 600, so floorMod(105 - 600 + 720, 1440) - 720 = -495.
        // The zone is then UTC-8:15 and local time is 01:45. The offset always lies in -720..719
        // minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(105 - minute + 720, 1440) - 720) * 60000, "01:45"));
        try {
            Date now = new Date();
            // Two 23:30 points are written: yesterday's at longitude 125 and today's at 121. At
            // 01:45 the 23:30 slot belongs to yesterday, so getting 125 proves the right day was
            // asked for.
            Files.writeString(heat, "[" + heatPoint(1, new Date(now.getTime() - 86400000), "23:30", 125).substring(1) + heatPoint(1, now, "23:30", 121) + "]");
            MainActivity menu = login();
            for (Class<? extends Activity> type : List.of(HeatmapActivity.class, HistoryHeatmapActivity.class)) {
                Activity screen = openMenu(menu, type == HeatmapActivity.class ? 0 : 3, type);
                // The labels are eight half-hour slots ending at 1:30, the last slot begun by
                // 01:45. Tick 3 is 23:30.
                assertArrayEquals(new String[] {"22:00", "22:30", "23:00", "23:30", "0:00", "0:30", "1:00", "1:30"}, field(screen, "array"));
                releaseTick(screen, 3);
                waitForHeat(screen, slotLat("23:30"), 125);
            }
        } finally {
            // The default zone and heatmap.json are restored even when an assertion fails, so
            // later tests see the usual time and data.
            TimeZone.setDefault(zone);
            Files.writeString(heat, points);
        }
    }

    @Test
    public void leavingAMapScreenSavesAndReleasesItsMap() throws Exception {
        for (Class<? extends Activity> type : List.of(HeatmapActivity.class, NearbyDriverActivity.class, TrajectoryActivity.class, HistoryHeatmapActivity.class)) {
            // The screen is built directly, without login, since only the lifecycle is checked.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            Bundle state = new Bundle();
            screen.pause().saveInstanceState(state).stop().destroy();
            assertTrue(type.getSimpleName(), state.containsKey("MAP_OPTIONS"));
            // After destroy, the screen's amap field must no longer be the object its MapView
            // hands out.
            assertNotSame(type.getSimpleName(), field(screen.get(), "amap"), ((MapView) field(screen.get(), "map")).getMap());
        }
    }

    @Test
    public void historyHeatMapQueriesThePickedDateAndHalfHour() throws Exception {
        HistoryHeatmapActivity history = openMenu(login(), 3, HistoryHeatmapActivity.class);
        // Any first answer, even an empty list, ends this wait. Only the picks below decide the
        // expected points.
        waitFor(() -> field(history, "latlngs") != null);
        click(history.findViewById(R.id.time));
        TimePicker timePicker = history.findViewById(R.id.timepicker);
        assertTrue(timePicker.isShown());
        timePicker.setHour(9);
        timePicker.setMinute(40);
        ((DatePicker) history.findViewById(R.id.datepicker)).updateDate(2026, 0, 5);
        waitForHeat(history, 31.22, 121.46, 31.221, 121.461);
    }

    @Test
    public void fullScreenAdComesAfter30sAtMostOnceIn60sWhileTheSwitchIsOn() throws Exception {
        MainActivity menu = login();
        HeatmapActivity heat = openMenu(menu, 0, HeatmapActivity.class);
        click(heat.findViewById(R.id.down));
        // Fewer than 30 s have passed since firstTime, so no ad is asked for and lastTime stays 0.
        // The ad SDK stub answers every load with onError, so lastTime is the only sign of a
        // request.
        assertEquals(0L, (long) field(heat, "lastTime"));
        // Moving firstTime back by 31 s passes the 30 s wait without sleeping.
        setField(heat, "firstTime", System.currentTimeMillis() - 31000);
        click(heat.findViewById(R.id.up));
        long asked = field(heat, "lastTime");
        assertTrue(asked > 0);
        // A second click within 60 s of the last request leaves lastTime unchanged.
        click(heat.findViewById(R.id.down));
        assertEquals(asked, (long) field(heat, "lastTime"));
        // Moving lastTime back by 61 s opens a new 60 s window, so the next click sets lastTime to
        // the current time again.
        setField(heat, "lastTime", asked - 61000);
        click(heat.findViewById(R.id.up));
        assertTrue((long) field(heat, "lastTime") >= asked);

        openMenu(menu, 4, LoginActivity.class);
        // driver02 is the account with the ad switch off, as the test name says. Even past 30 s, a
        // click leaves lastTime at 0.
        HeatmapActivity noAds = openMenu(next(typeLogin("driver02", "654321"), MainActivity.class), 0, HeatmapActivity.class);
        setField(noAds, "firstTime", System.currentTimeMillis() - 31000);
        click(noAds.findViewById(R.id.down));
        assertEquals(0L, (long) field(noAds, "lastTime"));
    }

    @Test
    public void nearbyDriversAroundTheFedLocationShowTurnedMarkers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Denying the permission first makes login request it. Robolectric records the request but
        // never answers it, so the test grants the permission and calls onRequestPermissionsResult
        // itself.
        shadowOf((android.app.Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity start = typeLogin("driver01", "123456");
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        shadowOf((android.app.Application) app).grantPermissions(request.requestedPermissions);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // This GPS location is the point the nearby drivers are measured from.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        NearbyDriverActivity nearby = openMenu(next(start, MainActivity.class), 1, NearbyDriverActivity.class);
        // The list is read only once, so the screen must fill this same list object for the wait
        // to end.
        List<Marker> markers = field(nearby, "aMarker");
        waitFor(() -> markers.size() == 3);
        // BackendServer.nearbyDrivers keeps drivers within 5 km, in drivers.json order. Each
        // expected row holds latitude, longitude and marker rotation in degrees.
        double[][] expected = {{31.232, 121.475, 45}, {31.228, 121.47, 180}, {31.24, 121.48, 270}};
        for (int i = 0; i < 3; i++) {
            assertEquals(new LatLng(expected[i][0], expected[i][1]), markers.get(i).getPosition());
            assertEquals(expected[i][2], markers.get(i).getRotateAngle(), 0.01);
        }
    }

    @Test
    public void trajectoryDrawsTheDriversPointsInOrder() throws Exception {
        TrajectoryActivity trajectory = openMenu(login(), 2, TrajectoryActivity.class);
        waitFor(() -> field(trajectory, "polyline") != null);
        List<LatLng> points = ((Polyline) field(trajectory, "polyline")).getPoints();
        // BackendServer.trajectory returns the logged-in account's point array from
        // trajectories.json unchanged, so the polyline must keep that order.
        assertEquals(List.of(new LatLng(31.2304, 121.4737), new LatLng(31.233, 121.476), new LatLng(31.236, 121.479), new LatLng(31.239, 121.48)), points);
    }
}
