/*
 * Base activity that subclasses extend for shared dialogs, EventBus registration and APK download
 * and install. onCreate must run before any helper is used, because it creates both dialogs, the
 * logger and the Handler that carries download progress to the main thread. downApk ties these
 * together. It shows the loading dialog and downloads to a fixed path, feeding progress through
 * the Handler into the dialog. It then closes the dialog and either launches the package installer
 * or shows a toast with the error. The screen is also kept on while the activity's window is
 * visible.
 */
package com.ralsaria.dservice.v1.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralsaria.dservice.v1.R;
import com.ralsaria.dservice.v1.entity.MessageBean;
import com.ralsaria.dservice.v1.okhttp.OkHttpClientManager;
import com.ralsaria.dservice.v1.utils.AppUtils;
import com.ralsaria.dservice.v1.view.ProgressLoadingDialog;

import java.io.File;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends Activity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	private ProgressDialog proDialog = null;
	private ProgressLoadingDialog progressLoadingDialog = null;
	protected Logger logger = null;
	
	public Context ctx = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		ctx = this;
		
		 // The logger is keyed to the runtime subclass via getClass(). The EventBus registration
		 // that follows relies on the empty @Subscribe onEvent method below, since EventBus
		 // rejects a class with no subscriber methods.
		 logger = Logger.getLogger(getClass());  
		 
		// 注册eventBus
		EventBus.getDefault().register(this);

        proDialog = new ProgressDialog(this);  
        proDialog.setMessage("正在获取数据");  
        proDialog.setCancelable(false);  
        
        // Back cannot cancel this dialog; only its negative button or closeProgressLoadingDialog
        // dismisses it.
        progressLoadingDialog = new ProgressLoadingDialog(this);
        progressLoadingDialog.setCancelable(false);
        progressLoadingDialog.setOnClickBottomListener(new ProgressLoadingDialog.OnClickBottomListener(){

			// The positive click does nothing here.
			@Override
			public void onPositiveClick(String path,String passwd,String key,String userCode) {

			}

			@Override
			public void onNegtiveClick() {
				progressLoadingDialog.dismiss();
			}
        });
        
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		// Created in onCreate on the main thread, so messages sent from any thread are handled
		// there. A what of 0 carries a progress value in arg1; other codes are ignored.
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				if(msg.what == 0)
				{
					int process = msg.arg1;
					setProgressLoading(process);
				}
				super.handleMessage(msg);
			};
		};
	}
	
	/**
	 * Null until onCreate runs, so downApk must not be called before then.
	 */
	private Handler handler;

	@Override
	protected void onDestroy() {
		// Pairs with the register in onCreate; without it the EventBus default instance would keep
		// referencing the destroyed activity.
		super.onDestroy();
		// 注销eventBus
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 下载apk
	 * @param url
	 */
	public void downApk(final Context ctx, String url)
	{
		showProgressLoadingDialog("您的手机未安装司机服务中心,将自动下载更新,请稍等,下载完成后即可正常使用---");
		// The target path is fixed, so every download overwrites the same file.
		String path = AppUtils.APP_PATH_APK_FILE + ".apk";
		OkHttpClientManager.getInstance().download(url, path, new OkHttpClientManager.OnDownloadListener() {
			
			@Override
			public void onDownloadSuccess(File file) {
				closeProgressLoadingDialog();
				try
				{
					// getUriForFile needs the authority to match a FileProvider declared for the
					// app. The read grant lets the installer open the content URI.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					//通过FileProvider获取安装包Uri
					Uri apkUri = FileProvider.getUriForFile(BaseActivity.this, "com.ralsaria.dservice.v1.fileprovider",file);
					intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
					startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDownloading(int progress) {
				// 下载中
				Message message =  Message.obtain();
				message.what = 0;
				message.arg1 = progress;
				// Routed through the handler so setProgressLoading updates the dialog on the main
				// thread.
				handler.sendMessage(message);
			}	
			@Override
			public void onDownloadFailed(final Exception e) {

				closeProgressLoadingDialog();
				// The toast uses the ctx parameter, which shadows the ctx field.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(ctx, "下载异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();				
					}
				});
			}
		});
	}
	
	/**
	 * Event Bus处理消息
	 * 
	 * @param msgEntity
	 * @throws InterruptedException 
	 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageBean msgEntity) throws InterruptedException {
    }
    
    protected void showProgressLoadingDialog(String text)
	{

		// "apk" acts as a sentinel that swaps in the APK title instead of showing the text; any
		// other string becomes the title via setTTSTitle.
		if(TextUtils.equals(text, "apk")){
			progressLoadingDialog.show();

			progressLoadingDialog.setAPKTitle();
		}else{
			progressLoadingDialog.show();
			progressLoadingDialog.setTTSTitle(text);
		}
	}
    
    protected void closeProgressLoadingDialog()
	{
		// 判断对话框是否关闭 并关闭
        if (!progressLoadingDialog.isShowing()) {
        	// do nothing
        }else{
        	progressLoadingDialog.dismiss();
        }
	}
	protected void setProgressLoading(int progress)
	{
		progressLoadingDialog.setProgress(progress);
	}
    
    
    protected void showProgressDialog()
	{
		proDialog.show();
	}
	protected void closeProgressDialog()
	{
		// 判断对话框是否关闭 并关闭
        if (!proDialog.isShowing() || isDestroyed()) {
        	// do nothing
        }else{
        	proDialog.dismiss();
        }
	}
	protected void showProgressDialog(String message)
	{
		// The message stays set for later no-argument showProgressDialog calls, replacing the
		// default set in onCreate.
		proDialog.setMessage(message);
		showProgressDialog();
	}
	 
	 
}
