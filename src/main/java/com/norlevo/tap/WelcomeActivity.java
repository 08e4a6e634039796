/*
 * Shows a splash screen, checks network connectivity and then hands off to the patcher activity.
 * onCreate initialises the native layer and the config, builds the network alert dialog and starts
 * a worker thread. The worker waits mLoadSplashTime, runs the network check and then polls
 * mLoopFlag every 100 ms. The check either clears the flag itself or posts a message so the
 * handler shows the dialog, whose buttons and back key clear it. Once the flag is clear and the
 * splash end time has passed, the worker starts patcher and finishes this activity.
 */
package com.norlevo.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.norlevo.tap.moeplay.R;

import sdk.Common.Log;
import sdk.Common.SystemUtilitys;
import sdk.appNative;

public class WelcomeActivity extends  Activity {
	private static final String TAG = "WelcomeActivity";
	private static final int mLoadSplashTime = 1000 ;
	/**
	 * Volatile because dialog callbacks on the main thread write it while the worker thread polls
	 * it.
	 */
	private static volatile boolean  mLoopFlag 	 	 = true ;
	private static long 	mLoopTimetick 	 = 0 ;
	private static long     mLoopEndTimetick	 = 0 ;
	private static final int dialog_network_Alert = 1;
	private static AlertDialog mDialog = null;

	private static Handler mHandler = new Handler(new Handler.Callback() {
		@Override
			public boolean handleMessage(Message msg) {
				// The worker only posts a message, so the dialog is shown from the handler's
				// thread.
				if(msg.what==dialog_network_Alert){
					mDialog.setTitle("友情提示");
					mDialog.setMessage("网络连接有问题, 是否打开WIFI,或者移动网络?");
					mDialog.show();
				}
				else {
					Log.e(TAG,"ERROR: 没用处理的对话框消息" );
				}
				return true;	
			}
	});
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"start to show the splash.");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	setContentView(R.layout.harry_login_splash);
	 	appNative.initialize(this);
	 	appConfig.loadConfig();
	 	mLoopFlag = true ;
	 	mLoopTimetick = System.currentTimeMillis();
		// The worker already sleeps 1000 ms before checking, so the second wait loop usually ends
		// after a single 100 ms pass.
		mLoopEndTimetick = mLoopTimetick + mLoadSplashTime;
	 	this.initAlertDialog();
		final Intent intent = new Intent(this, patcher.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	Thread t = new Thread(new Runnable() {
 			public void run() {
 				try {
					Thread.sleep(mLoadSplashTime);
					initializeAction();
					
					// A do-while always sleeps at least once, so a flag cleared during
					// initializeAction still costs 100 ms.
					do{
						Thread.sleep(100);
				   	  }while(mLoopFlag == true);
					
					long Timetick ;
					do{
						Thread.sleep(100);
						Timetick = System.currentTimeMillis();
					  }while(Timetick <= mLoopEndTimetick);
					    // The intent carries FLAG_ACTIVITY_NEW_TASK because the application
					    // context, not an activity, starts it.
					    getApplicationContext().startActivity(intent);
				    	WelcomeActivity.this.finish();
			     	}
			     	catch (InterruptedException e) {
				  e.printStackTrace();
				  }
 			     }
				});
 		t.start();
     }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDialog.dismiss();
		mDialog = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// The back key is consumed, so the splash cannot be dismissed while the network check is
		// pending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "WARNINIG: 网络连接不通!" );
			ret = true;
		}
		else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void initAlertDialog(){
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first press counts, not held-key repeats. Returning false lets the
				// dialog still handle back normally.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						mLoopFlag = false ;
				 }
				return false;
			}});
		mDialog.setButton("开启WIFI网络", new DialogInterface.OnClickListener() {  
		   	public void onClick(DialogInterface dialog, int which) {
		   		SystemUtilitys.toggleWiFi(true);
		   		mLoopFlag = false ;
		   		mDialog.hide();
		   	}
		});
		mDialog.setButton3("开启移动网络", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	SystemUtilitys.toggleMobileData(true);
		   		mLoopFlag = false ;
		   		mDialog.hide();
		    }
		});
        mDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		   		// Cancel releases the wait without changing any network setting, so patcher is
		   		// still launched.
		   		mLoopFlag = false ;
			}
			});
	 }
	
	private void initializeAction() {
		int ret	;
		ret  = SystemUtilitys.getNetworkInfo();
		// 0: no active network
		if(ret == 0){
			Message mes = new Message();
			mes.what = dialog_network_Alert ;
			mHandler.sendMessage(mes);
		}
		else {
			// Any nonzero result skips the dialog and lets the worker continue at once.
			mLoopFlag = false  ;
		}
	}

 }
