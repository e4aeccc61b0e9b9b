/*
 * Tests login, logout, the update check and start-up log clean-up against BackendServer, driving
 * the screens through AppTest's helpers. Each test checks visible results: button text, toasts,
 * dialogs, started activities, saved values and files. The login button's text is compared with
 * its ready label 登录, its success label 完成 and its failure label 失败.
 */
package com.ralsaria.dservice.v1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsaria.dservice.v1.activity.LoginActivity;
import com.ralsaria.dservice.v1.activity.MainActivity;
import com.ralsaria.dservice.v1.utils.AppUtils;
import com.ralsaria.dservice.v1.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void startsAsTheManifestSays() throws Exception {
        // The application class comes from the manifest, and the launcher it names is the login
        // screen with both fields shown.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Activity start = StartApp.launch();
        assertTrue(start instanceof LoginActivity);
        assertTrue(start.findViewById(R.id.login_username_et).isShown());
        assertTrue(start.findViewById(R.id.login_userpwd_et).isShown());
        assertEquals("登录", ((Button) start.findViewById(R.id.login_btn)).getText().toString());
    }

    @Test
    public void loginIsRememberedUntilLogout() throws Exception {
        LoginActivity first = typeLogin("driver01", "123456");
        MainActivity menu = next(first, MainActivity.class);
        assertEquals("完成", ((Button) first.findViewById(R.id.login_btn)).getText().toString());
        assertEquals("driver01", AppUtils.getUsername());

        // A second launch skips the form and goes straight to the menu, because the login was
        // saved.
        next(StartApp.launch(), MainActivity.class);

        // Menu row 4 logs out: it finishes the menu, opens the login screen, and clears the saved
        // account, password and token.
        LoginActivity back = openMenu(menu, 4, LoginActivity.class);
        assertTrue(menu.isFinishing());
        assertNull(AppUtils.getUsername());
        assertNull(AppUtils.getPassword());
        assertNull(App.getToken());
        // Gives any late reply time to arrive and runs it, showing that the fresh login screen
        // starts nothing by itself.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(back).peekNextStartedActivity());
    }

    @Test
    public void aTypedLoginReplacesAStaleSavedOneAndTheLeftScreenLeavesTheEventBus() throws Exception {
        AppUtils.saveUsername("driver01");
        AppUtils.savePassword("stale");
        // Built directly rather than through typeLogin, so the saved stale login is tried on start
        // and fails.
        ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class).setup();
        Button button = start.get().findViewById(R.id.login_btn);
        waitFor(() -> button.getText().toString().equals("失败"));
        ((EditText) start.get().findViewById(R.id.login_username_et)).setText("driver02");
        ((EditText) start.get().findViewById(R.id.login_userpwd_et)).setText("654321");
        button.performClick();
        next(start.get(), MainActivity.class);
        assertEquals("driver02", AppUtils.getUsername());
        assertTrue(start.get().isFinishing());
        // Driving the finished activity through destroy must also unregister it from EventBus.
        start.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(start.get()));
    }

    @Test
    public void wrongPasswordFailsAndTheButtonRecovers() throws Exception {
        LoginActivity login = typeLogin("driver01", "wrong");
        Button button = login.findViewById(R.id.login_btn);
        waitFor(() -> button.getText().toString().equals("失败"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // Advances the main looper clock by 2 s, within which the button returns to its ready
        // label and becomes clickable again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("登录", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void unreachableServerFailsTheButton() throws Exception {
        // Port 1 on loopback refuses connections; refreshAPIs rebuilds the addresses from
        // SERVICE_URL, and the next test's setup restores the preferred server.
        API.SERVICE_URL = "http://127.0.0.1:1";
        API.refreshAPIs();
        Button button = typeLogin("driver01", "123456").findViewById(R.id.login_btn);
        waitFor(() -> button.getText().toString().equals("失败"));
    }

    @Test
    public void newerVersionDownloadsTheUpdateToTheInstallPrompt() throws Exception {
        // A version of 2, against the 1 written in setup, leads to the update prompt after login.
        writeVersion("2");
        LoginActivity login = typeLogin("driver01", "123456");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // After accepting the prompt, the latest dialog is the download progress dialog; its label
        // is held here and checked after the install starts.
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.progress_percent);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        shadowOf(getMainLooper()).idle();
        assertEquals("100%", percent.getText().toString());
        // The install Intent carries the APK MIME type and a content URI under the app's
        // FileProvider authority, and the saved file matches the served one byte for byte.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ralsaria.dservice.v1.fileprovider", install.getData().getAuthority());
        assertArrayEquals(Files.readAllBytes(new File(data, "update.apk").toPath()),
                Files.readAllBytes(new File(AppUtils.APP_PATH_APK_FILE + ".apk").toPath()));
    }

    @Test
    public void missingVersionShowsTheErrorDialog() throws Exception {
        // A version file with no version key leads to the error dialog and no next screen.
        writeVersion(null);
        LoginActivity login = typeLogin("driver01", "123456");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检查版本发生错误请重启", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void cleanUpKeepsTodaysAndYesterdaysLogsOnly() throws Exception {
        File logs = RuntimeEnvironment.getApplication().getExternalFilesDir("/_ralsaria_err_logs/log/");
        File crashes = RuntimeEnvironment.getApplication().getExternalFilesDir("/_ralsaria_err_logs/crash/");
        Calendar day = Calendar.getInstance();
        String[] kept = new String[4];
        // Creates logs for today and the two days before; folder names use an unpadded month and
        // day, while crash file names use padded ones.
        for (int i = 0; i < 3; i++) {
            String log = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE);
            String crash = String.format("err_log_%tY_%<tm_%<td.txt", day);
            new File(logs, log).mkdirs();
            new File(logs, log + "/app.log").createNewFile();
            new File(crashes, crash).createNewFile();
            // Records only today's and yesterday's names: the log folder at 2i and the crash file
            // at 2i+1.
            if (i < 2) { kept[2 * i] = log; kept[2 * i + 1] = crash; }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        StartApp.launch();
        assertEquals(2, logs.list().length);
        assertEquals(2, crashes.list().length);
        for (int i = 0; i < 4; i += 2) {
            assertTrue(new File(logs, kept[i] + "/app.log").exists());
            assertTrue(new File(crashes, kept[i + 1]).exists());
        }
    }

    @Test
    public void string2DateTimeReadsBothLengthsInGmt8() {
        // The two expected values differ by 123 ms, so the fractional form keeps milliseconds;
        // both read the clock time in GMT+8, and a date with no time yields null.
        assertEquals(1767576600000L, AppUtils.string2DateTime("2026-01-05 09:30:00").getTime());
        assertEquals(1767576600123L, AppUtils.string2DateTime("2026-01-05 09:30:00.123").getTime());
        assertNull(AppUtils.string2DateTime("2026-01-05"));
    }

    @Test
    public void addressesFollowThePreferredAndTheSpareServer() {
        // Each endpoint is the chosen base address followed by the same path, for both the
        // preferred and the spare setting.
        StartApp.useServer("http://preferred.test");
        API.changeServiceToPreferred();
        assertEquals("http://preferred.test/api/dservice/login", API.LOGIN);
        SPUtils.putString("SERVICE_URL_SPARE", "http://spare.test");
        API.changeServiceToSpare();
        assertEquals("http://spare.test/api/dservice/login", API.LOGIN);
        assertEquals("http://spare.test/api/dservice/getHeatMapList", API.GET_HEATMAP_LIST);
        assertEquals("http://spare.test/api/dservice/getNearbyDriverPosition", API.GET_NEARBY_DRIVER_POSITION);
        assertEquals("http://spare.test/api/dservice/getDriverTrajectory", API.GET_DRIVER_TRAJECTORY);
    }
}
