/*
 * Logs the user in against the server and, on success, opens the main menu. onCreate removes old
 * log and crash files, sets up the views and a main-thread Handler, and asks for fine location.
 * When a username and password are already stored, it logs in at once. login() posts the account
 * and password asynchronously. Its callback checks the server's app version before it stores the
 * token, cid, advert switch and credentials in App and AppUtils, then starts MainActivity and
 * finishes. Failures go through Handler message 0x1, which puts the progress button in its error
 * state and resets it two seconds later.
 */
package com.ralsaria.dservice.v1.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.ralsaria.dservice.v1.API;
import com.ralsaria.dservice.v1.App;
import com.ralsaria.dservice.v1.R;
import com.ralsaria.dservice.v1.okhttp.MyDataCallBack;
import com.ralsaria.dservice.v1.okhttp.OkHttpClientManager;
import com.ralsaria.dservice.v1.utils.AppUtils;
import com.ralsaria.dservice.v1.utils.CommonUtils;
import com.ralsaria.dservice.v1.utils.NetUtils;
import com.ralsaria.dservice.v1.view.progressbutton.CircularProgressButton;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Request;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Assigned in onCreate before any method that logs is called; it is null until then.
     */
    protected Logger logger = null;

    /**
     * The same object as this; anonymous callbacks use it as the Context for toasts, dialogs and
     * intents.
     */
    private Context ctx = null;


    private EditText userNameEt = null;
    private EditText userPwdEt = null;
    private EditText userCodeEt = null;
    private TextView loginCodeTv = null;
    private TextView forgetPassword = null;
    private CircularProgressButton circularButton = null;
    private LinearLayout registBtn = null;
    private ImageView imageView = null;

    /**
     * Routes results from the login callback back to the progress button through the message codes
     * handled in initHandler.
     */
    private Handler handler;

    /**
     * Filled from the login response's data object; copied into App only after the version check
     * passes.
     */
    private String token;
    private String cid;
    private String advert_switch;

    private String ds_center_client_version;
    private String ds_center_client_download_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        logger = Logger.getLogger(this.getClass());
        ctx = this;

        // Both cleanups catch their own exceptions, so a storage problem does not stop the login
        // screen from opening.
        deleteLogFile();
        deleteCrashFile();
        initView();
        // Must run before any call to login(), because the response callbacks send messages
        // through handler.
        initHandler();
        //申请定位权限，授予后开始定位
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the answer arrives in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        //判断是否已经登陆过
        if(!TextUtils.isEmpty(AppUtils.getUsername()) && !TextUtils.isEmpty(AppUtils.getPassword())){
            login();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts location whatever the user chose, because grantResults is not checked; it is
        // reached only when onCreate actually made a request.
        App.getInstance().initLocation();
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so it is tied to the main looper and its
        // messages can update the button on behalf of the network callback.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Login failed: progress -1 gives the button its error look, and the delayed
                    // task makes it clickable again and sets it back to 0 after 2000 ms.
                    case 0x1:{
                        //登录失败带动画
                        circularButton.setProgress(-1);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //延时2秒恢复原状态
                                circularButton.setClickable(true);
                                circularButton.setProgress(0);
                            }
                        }, 2000);
                    }break;
                    // Login succeeded: 100 shows the completed state just before MainActivity
                    // starts.
                    case 0x0:{
                        //登录成功
                        circularButton.setProgress(100);
                    } break;
                    // Opens MainActivity after 1000 ms without finishing this activity.
                    case 0x4:{
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(LoginActivity.this,MainActivity.class));
                            }
                        },1000);
                    }break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onResume() {
        // Returning to this screen always leaves the button idle and clickable.
        if(circularButton != null){
            circularButton.setClickable(true);
            circularButton.setProgress(0);
        }
        super.onResume();
    }

    /**
     * 删除之前的log日志
     */
    private void deleteLogFile() {
        try {
            // Each child is a day folder named by date; the method returns early when the
            // directory does not exist.
            File rootLogDir = App.getInstance().getExternalFilesDir("/_ralsaria_err_logs/log/");
            if (!rootLogDir.exists()) return;
            Calendar calendar = Calendar.getInstance();
            //只保留今天和昨天的日志
            String currentDateStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + (calendar.get(Calendar.DATE));
            // Stepping back one day also rolls the month and year, so on the first of a month this
            // gives the last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String yesterdayStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + (calendar.get(Calendar.DATE));
            File[] childFile = rootLogDir.listFiles();
            for (File f : childFile) {
                String fName = f.getName();
                // Only exact name matches are kept; every other entry, file or folder, goes to
                // CommonUtils.deleteAllFiles.
                if (!fName.equals(currentDateStr) && !fName.equals(yesterdayStr)) {
                    CommonUtils.deleteAllFiles(f);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除之前的错误日志
     */
    private void deleteCrashFile() {
        try {
            File rootCrashDir = App.getInstance().getExternalFilesDir("/_ralsaria_err_logs/crash/");
            if (!rootCrashDir.exists()) return;
            // Unlike the log folders, crash names use zero-padded yyyy_MM_dd after an err_log_
            // prefix, and the match is contains, so any name that holds today's or yesterday's
            // prefix survives, whatever its suffix.
            DateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
            Calendar calendar = Calendar.getInstance();
            String currentDateStr = "err_log_" + sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            String yesterdayStr = "err_log_" + sdf.format(calendar.getTime());
            for (File f : rootCrashDir.listFiles()) {
                String fName = f.getName();
                if (!fName.contains(currentDateStr) && !fName.contains(yesterdayStr)) {
                    CommonUtils.deleteAllFiles(f);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the login flow continues.
            logger.info("删除日志出错：" + e.getMessage());
        }
    }

    private void initView() {
        imageView = findViewById(R.id.act_login_lc);
        registBtn = findViewById(R.id.act_login_regist);
        userNameEt = findViewById(R.id.login_username_et);
        userPwdEt = findViewById(R.id.login_userpwd_et);
        loginCodeTv = findViewById(R.id.login_code_tv);
        userCodeEt = findViewById(R.id.user_code);

        circularButton = findViewById(R.id.login_btn);
        circularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        //用户名变化时将密码框清空
        userNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the username, including clearing it, empties the password, so a
                // typed password does not stay paired with a changed account.
                userPwdEt.setText("");
            }
        });
    }

    /**
     * Adds account and password to the common parameters from NetUtils and posts them to
     * API.LOGIN; every outcome is handled in the callback below, which reports back through
     * handler.
     */
    protected void login() {
        String username = userNameEt.getText().toString().trim();
        String password = userPwdEt.getText().toString().trim();
        String url = API.LOGIN;
        String strApi = "登录";
        Map<String, String> params = NetUtils.buildParams();
        logger.info(strApi+",请求基本参数：" + new Gson().toJson(params));
        CommonUtils.printLogToConsole(strApi+",请求基本参数：" + new Gson().toJson(params));
        // Stored credentials are used only when both fields are empty after trimming; if either
        // field was typed in, the typed pair is sent, even when the other field is empty.
        if(TextUtils.isEmpty(username) && TextUtils.isEmpty(password) && !TextUtils.isEmpty(AppUtils.getUsername()) && !TextUtils.isEmpty(AppUtils.getPassword())){
            //如果之前已经登陆过且没有输入账号密码，登陆以前一样的账号
            params.put("account",AppUtils.getUsername());
            params.put("password",AppUtils.getPassword());
        }else {
            params.put("account",username);
            params.put("password",password);
        }

        OkHttpClientManager.getInstance().postAsynBackString(url, params, new MyDataCallBack<String>() {
            @Override
            public void onBefore(Request request) {
            }
            @Override
            public void onAfter() {
            }
            @Override
            public void requestSuccess(String result) {
                //日志中隐藏token
                String logResult = result == null ? null
                        : result.replaceAll("\"token\"\\s*:\\s*\"[^\"]*\"", "\"token\":\"***\"");
                logger.info("登录："+logResult);
                CommonUtils.printLogToConsole("登录："+logResult);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A body without a success key is ignored: no message is sent, and the button
                    // keeps its current state.
                    if (jsonObject.has("success")) {
                        boolean success = jsonObject.getBoolean("success");
                        String code = jsonObject.getString("code");
                        // getString throws when code is missing, which ends in the catch as
                        // message 0x1. Code -99 clears the token and returns before success is
                        // read, without sending any message.
                        if(TextUtils.equals(code,"-99")){
                            //被踢出
                            App.setToken(null);
                            return;
                        }
                        if (success) {
                            // Every key is read with getString, so one missing field throws and
                            // the attempt counts as failed.
                            JSONObject data = jsonObject.getJSONObject("data");
                            token = data.getString("token");
                            cid = data.getString("cid");
                            advert_switch = data.getString("driver_sercenter_advert_switch");

                            ds_center_client_version = data.getString("ds_center_client_version");
                            ds_center_client_download_url = data.getString("ds_center_client_download_url");
                            //1.检查版本升级
                            //2.其他操作
                            if(!validateVersion(ds_center_client_version,ds_center_client_download_url)){
                                return;
                            }
                            // Only the exact string "1" turns adverts on; any other value,
                            // including an empty one, turns them off.
                            if(TextUtils.equals(advert_switch,"1")){
                                App.setAdvert_switch(true);
                            }else{
                                App.setAdvert_switch(false);
                            }
                            App.setCid(cid);
                            App.setToken(token);
                            AppUtils.saveLoginState(true);
                            // params holds whichever pair was sent, typed or stored, so a
                            // successful auto-login saves the same values again.
                            AppUtils.saveUsername(params.get("account"));
                            AppUtils.savePassword(params.get("password"));
                            handler.sendEmptyMessage(0x0);

                            // finish takes the login screen off the back stack, so Back from the
                            // menu does not return here.
                            startActivity(new Intent(ctx, MainActivity.class));
                            finish();
                        } else {
                            // Shows the server's own message, then starts the failure animation.
                            Toast.makeText(ctx,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(0x1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0x1);
                }
            }
            @Override
            public void requestFailure(Request request, IOException e) {
                e.printStackTrace();
                // A network failure follows the same 0x1 path as a rejected login.
                handler.sendEmptyMessage(0x1);
            }
        });
    }

    /**
     * Returns true only when the server version parses to a nonzero int that is not above the
     * local version code. With local code 11: "12" opens the update dialog and returns false; "11"
     * or "10" returns true; "", "abc" or "0" leaves 0 and shows the restart dialog.
     */
    private boolean validateVersion(String serverVersion, String downloadUrl) {
        int localVersionCode = App.getCurrentVersionCode();
        logger.info("当前版本号："+localVersionCode+"，服务器版本号："+serverVersion+"-");
        int serverVersionCode = 0;
        if(TextUtils.isEmpty(serverVersion)){
            logger.info("获取服务器版本号失败");
        }else{
            try {
                serverVersionCode = Integer.parseInt(serverVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Cannot be dismissed; its only button finishes the activity.
        if(serverVersionCode == 0){
            new AlertDialog.Builder(ctx)
                    .setTitle("提示")
                    .setCancelable(false).setMessage("检查版本发生错误请重启")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
            return false;
        }
        if(localVersionCode < serverVersionCode){
            showUpdateDialog(downloadUrl);
            return false;
        }
        return true;
    }

    /**
     * Cannot be cancelled and offers only the update button, which shows the loading dialog keyed
     * "apk" and passes the URL to the inherited downApk.
     */
    private void showUpdateDialog(final String downloadUrl){
        new AlertDialog.Builder(this)
                .setMessage("检测到有新版本更新，请点击确定更新至最新版本，否则软件将不能正常运行")
                .setCancelable(false)
                //弹出确定按钮
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //下载更新
                        showProgressLoadingDialog("apk");
                        downApk(LoginActivity.this, downloadUrl);
                    }
                }).show();
    }
}
