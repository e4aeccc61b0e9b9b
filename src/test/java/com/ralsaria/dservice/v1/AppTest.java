/*
 * Base for the app's Robolectric tests. Before each test it ensures several things: a copy of the
 * backend data exists with heat points for today and yesterday, a BackendServer serves that copy,
 * the saved server setting points at it, and the version file says 1. The helpers then drive the
 * app as a user would: launching it, typing a login and clicking menu rows. They also idle the
 * main looper until background replies have been handled.
 */
package com.ralsaria.dservice.v1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.ralsaria.dservice.v1.activity.LoginActivity;
import com.ralsaria.dservice.v1.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs each test against the backend stand-in, on a copy of its data with heat points for today. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static File data;
    private static Path external;
    private static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The copy and heat points are made only while data is still null, so the extra points are
        // appended once rather than for every test.
        if (data == null) {
            external = Files.createTempDirectory("external");
            data = Files.createTempDirectory("backend").toFile();
            for (File f : new File("stubs/backend/data").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            // every half-hour label the live screen can show, yesterday's and today's, type 1 at lng 121 and type 2 at lng 122
            StringBuilder heat = new StringBuilder(Files.readString(new File(data, "heatmap.json").toPath()).replaceFirst("\\s*]\\s*$", ""));
            // Two days, 24 hours, 2 slots and 2 types give 192 points; minutes print unpadded, so
            // labels read like 9:0 and 9:30.
            for (long day = -1; day <= 0; day++) for (int h = 0; h < 24; h++) for (int m = 0; m <= 30; m += 30) for (int type = 1; type <= 2; type++)
                heat.append(heatPoint(type, new Date(System.currentTimeMillis() + day * 86400000), h + ":" + m, 120 + type));
            Files.writeString(new File(data, "heatmap.json").toPath(), heat + "]");
        }
        // Reset for every test because some tests write a different version.
        writeVersion("1");
        // one external folder for every test, as on a device, since AppUtils keeps its paths
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (server == null) server = new BackendServer(0, data);
        StartApp.useServer(server.url());
        // Makes API reload its addresses from the saved setting, which undoes any test that
        // pointed API elsewhere.
        API.changeServiceToPreferred();
    }

    protected static String heatPoint(int type, Date day, String label, int lng) {
        // For type 1 and label 9:30, this gives type "1", the date as yyyy-MM-dd via %tF, latitude
        // 30.133 and lng 121.
        return String.format(",{\"type\":\"%d\",\"date\":\"%tF\",\"time\":\"%s\",\"lat\":%s,\"lng\":%d}", type, day, label, slotLat(label), lng);
    }

    /** The latitude of the heat points for a label such as "9:30". */
    protected static double slotLat(String label) {
        String[] hm = label.split(":");
        // 9:30 gives 30 + 13×0.01 + 30×0.0001 = 30.133, and 9:0 gives 30.13.
        return 30 + (Integer.parseInt(hm[0]) + 4) * 0.01 + Integer.parseInt(hm[1]) * 0.0001;
    }

    protected static void writeVersion(String version) throws Exception {
        Files.writeString(new File(data, "version.json").toPath(),
                version == null ? "{\"file\":\"update.apk\"}" : "{\"version\":\"" + version + "\",\"file\":\"update.apk\"}");
    }

    /** Idles the main looper until the condition holds, so replies from the backend are handled. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; each pass idles the main looper first, so results that network
        // threads posted there run before the check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
        try {
            // Looks only at the runtime class, not its superclasses; any reflection failure
            // becomes an AssertionError.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Waits for the start request, checks its class, then builds and fully sets up that screen
        // from the same Intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills the login form and presses the button. */
    protected static LoginActivity typeLogin(String account, String password) throws Exception {
        // The cast needs the launcher to be LoginActivity; nothing idles after the click, so
        // callers wait on their own.
        LoginActivity login = (LoginActivity) StartApp.launch();
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_userpwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    protected static MainActivity login() throws Exception {
        return next(typeLogin("driver01", "123456"), MainActivity.class);
    }

    /** Clicks item position of the menu and starts the screen it opens. */
    protected static <T extends Activity> T openMenu(MainActivity menu, int position, Class<T> type) throws Exception {
        RecyclerView list = menu.findViewById(R.id.recyclerview);
        // Measures and lays the list out at 480 by 800 so that view holders exist; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(menu, type);
    }
}
