/*
 * Application subclass that keeps a static reference to itself and, on creation, records this
 * process's name by matching its pid in the running-process list. getApplication returns the
 * stored instance and constructs a new one only when none has been set.
 */
package com.norlevo.tap;

import android.app.ActivityManager;
import android.app.Application;

import sdk.Common.Log;

public class appApplication extends Application{
	public static final String 	TAG 	= "appApplication" ;
	private static appApplication MyApplication = null ;
	private static  int mInitServiceSelf = 0 ;
	private String szProcessName = null ;

	 public appApplication(){
	        super();
	        Log.i(TAG,"[HARRY]: ctor : "+mInitServiceSelf+" ["+this+"]");
	        // The constructor stores this, so getApplication returns the instance the system
	        // created.
	        MyApplication = this ; 
	 }
	 
	 @Override
	 public void onCreate(){
		 Log.d(TAG, "[HARRY]:appApplication onCreate!");
		 super.onCreate();
	     int pid = android.os.Process.myPid();
	     ActivityManager mActivityManager = (ActivityManager)getApplicationContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);
	     // szProcessName stays null if no running-process entry matches this pid.
	     for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
	          if (appProcess.pid == pid) {            	
	        	   szProcessName = appProcess.processName ;
	        	   break ;
	        	   }
	        	}
	     Log.d(TAG, "Process Info: ID:"+pid + "Name:"+szProcessName);
	    }
	 
	 @Override
	 public void onTerminate(){
		 Log.d(TAG, "[HARRY]:appApplication onTerminate!");
		 super.onTerminate();
	    }
	 
	 public static appApplication getApplication(){
		 if(MyApplication == null)
		 {
		   Log.d(TAG, "[HARRY]:appApplication getApplication, create new application instance!");		 
		   MyApplication = new appApplication() ;
		 }
		 return MyApplication ;
	 }
}
