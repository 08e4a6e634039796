/*
 * Copies the device's model, manufacturer, Android release and API level from android.os.Build
 * into static fields that other code reads directly, then logs them through sdk.Common.Log.
 */
package com.norlevo.tap;

import android.content.Context;
import android.os.Build;

import sdk.Common.Log;

//the phone's facts that the game reads
public class PhoneInfo {
	private static final String TAG = "PhoneInfo" ;
	/**
	 * These hold their defaults until InitPhoneInfo has run.
	 */
	public static String mModel = "" ;
	public static String mManufacturer = "" ;
	public static String mSystemVersion = "" ;
	public static int    mSdkVersion = 0 ;

	public static void InitPhoneInfo(Context context){
		mModel = Build.MODEL ;
		mManufacturer = Build.MANUFACTURER ;
		mSystemVersion = Build.VERSION.RELEASE ;
		mSdkVersion = Build.VERSION.SDK_INT ;
		Log.d(TAG, "[HARRY]: phone: " + mManufacturer + " " + mModel + " Android " + mSystemVersion + " (" + mSdkVersion + ")");
	}
}
