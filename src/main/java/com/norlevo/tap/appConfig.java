/*
 * Holds process-wide static paths and UI strings for the patching launcher and decides where patch
 * files live. loadConfig needs appNative.mAppActivity to be set. It reads resource strings;
 * loadStorageConfig then picks or restores mSdkDataPath, and only after that do createPatchApkPath
 * and createRelativePath derive directories from it. The chosen storage type and path are saved in
 * the jniUserConfig preferences, so later launches reuse them while that directory exists.
 * selectLoadLibrary chooses between the bundled native library and a patched copy in internal
 * storage.
 */
package com.norlevo.tap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlevo.tap.moeplay.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import sdk.Common.Log;
import sdk.Common.StorageInfo;
import sdk.Common.StorageList;
import sdk.Common.SystemUtilitys;
import sdk.appNative;

public class appConfig {
	public static final String TAG 					 = "appCongfig" ;
	public static final String mUserConfig 			 = "jniUserConfig" ;
	public static String mPackageName = "com.norlevo.harry";
	
	public static final int mLoadLibraryNative 		= 0 ;
	public static final int mLoadLibraryPatch 		= 1 ;
	public static int       mLoadLibraryStatus = mLoadLibraryNative ;

	/**
	 * loadStorageConfig tries types from 1 up to but not including PATCH_PATH_MAX. createPatchPath
	 * acts only on types 1 and 3, so type 2 is a pass with no effect.
	 */
	private static final int PATCH_PATH_NONE    = 0x00 ;
	private static final int PATCH_PATH_SDCARD_PLATFORM    	= 0x01 ;
	private static final int PATCH_PATH_DATA_FILE  = 0x03 ;
	private static final int PATCH_PATH_MAX    = 0x04 ;
	
	private static int mPatchPathType   = PATCH_PATH_NONE ;
	static String mPatchAPKFile = "/apk" + "/tap.apk";
	static String mPatchFullAPKFile = "/Full_apk" + "/tap.apk";
	public static String mSdkDataPath = "/data/data/<packagename>/files" ;
	public static String mInternalPath = "/data/data/<packagename>/files" ;
	public static String mLocalFilesPath = "/data/data/<packagename>/files/local" ;
	public static String mLocalUnZipFilesPath = "/data/data/<packagename>/files/local" ;
	
	public static String mApkName ="tap.apk" ;
	public static String mOkBtn = "tap.apk" ;
	public static String mCancelBtn = "tap.apk" ;
	public static String mInPutMsg = "tap.apk" ;
	
	/**
	 * createRelativePath later repoints this under the app's internal files directory.
	 */
	static String mLocalLibFile = mLocalFilesPath + "/lib" + "/libcocos2dcpp.so";
	
	public static void loadConfig(){
		mPackageName = appNative.mAppActivity.getPackageName() ;
		mApkName = appNative.mAppActivity.getResources().getString(R.string.apk_name) ;
		mOkBtn = appNative.mAppActivity.getResources().getString(R.string.okBtn) ;
		mCancelBtn = appNative.mAppActivity.getResources().getString(R.string.cancelBtn) ;
		mInPutMsg = appNative.mAppActivity.getResources().getString(R.string.inputMsg) ;
		loadStorageConfig();
		createPatchApkPath();
		createRelativePath();
	}
	
	  public static void createRelativePath(){
			mInternalPath = appNative.mAppActivity.getFilesDir().getAbsolutePath() ;
			Log.d(TAG,"mInternalPath: "+mInternalPath);
			mLocalLibFile = mInternalPath +"/lib"+ "/libcocos2dcpp.so" ;
			SystemUtilitys.createPath(mInternalPath+"/lib");
			// Local and unzip directories hang off mSdkDataPath, so they follow the chosen
			// storage. The unzip path ends with a slash.
			mLocalFilesPath = mSdkDataPath + "/local" ;
			mLocalUnZipFilesPath = mLocalFilesPath + "/unzip/" ;
			SystemUtilitys.createPath(mLocalFilesPath);
			SystemUtilitys.createPath(mLocalUnZipFilesPath);
			SystemUtilitys.modifyPathPermission(mLocalUnZipFilesPath);
			SystemUtilitys.createPath(mLocalFilesPath + "/assets");
		}
	  
		public static void createPatchApkPath(){
			// Both fields become directory paths under mSdkDataPath, without the tap.apk file
			// name.
			mPatchFullAPKFile = mSdkDataPath + "/" + "Full_apk" ;
			SystemUtilitys.createPath(mPatchFullAPKFile);
			SystemUtilitys.modifyPathPermission(mPatchFullAPKFile);
			
			mPatchAPKFile = mSdkDataPath + "/" + "apk" ;
			SystemUtilitys.createPath(mPatchAPKFile);
			SystemUtilitys.modifyPathPermission(mPatchAPKFile);
		}
		
		/**
		 * If the patched library exists in internal storage, the patch status is chosen; otherwise
		 * the native status is chosen. loadConfig does not call this.
		 */
		public static void selectLoadLibrary(){
			File file = new File(mLocalLibFile);
			if (file.exists())
				mLoadLibraryStatus = mLoadLibraryPatch;
			else
				mLoadLibraryStatus = mLoadLibraryNative;
		}
		
		private static void loadStorageConfig(){
			SharedPreferences preferences = appNative.mAppActivity.getSharedPreferences(mUserConfig, Context.MODE_APPEND);
			mPatchPathType	= preferences.getInt("initialize_sdcard_path_status", PATCH_PATH_NONE);
			mSdkDataPath	= preferences.getString("initialize_sdcard_path_postion", "/");
			SharedPreferences.Editor editor = preferences.edit();
			
			boolean bexist = false ;
				
			// A stored type of NONE means no path was ever chosen. Otherwise the stored path is
			// reused only if it still exists.
			if(mPatchPathType == PATCH_PATH_NONE){
				bexist = false ;
			}
			else {
				bexist = new File(mSdkDataPath).exists();
			}
			
			if(!bexist){
				int iType = PATCH_PATH_SDCARD_PLATFORM ;
				// For example, with primary external storage mounted, type 1 sets the SD card path
				// and the loop stops. If type 1 leaves the type at NONE, iType 2 does nothing and
				// iType 3 picks the internal files directory.
				do{
					createPatchPath(iType);
					iType ++;
				  }while((mPatchPathType == PATCH_PATH_NONE)&&(iType<PATCH_PATH_MAX));
				
				// Saves the result so the next launch can skip probing while the path still
				// exists.
				editor.putInt("initialize_sdcard_path_status", mPatchPathType);
				editor.putString("initialize_sdcard_path_postion", mSdkDataPath);
				editor.commit();
			}
			android.util.Log.d(TAG, "[HARRY]: Patch-Path-Type:" + mPatchPathType) ;
			android.util.Log.d(TAG, "[HARRY]: Patch-Path:" + mSdkDataPath) ;
			}
			
		/**
		 * Uses <volume>/data/<package> on the first mounted volume where createPath succeeds. If
		 * no volume qualifies or the list is empty, it falls back to the internal files directory.
		 * An exception is only logged and leaves whatever was already set.
		 */
		private static void InitMountedSDPath(){
			try {
				boolean bMounted = false ;
				List<StorageInfo> storageInfoList = StorageList.listAvailableStorage(appNative.mAppActivity);
				for(Iterator<StorageInfo> iterList = storageInfoList.iterator(); iterList.hasNext();  ){
					StorageInfo infoPath = iterList.next();
					if(!infoPath.isMounted())
						continue ;
					else {
						mSdkDataPath = infoPath.path + "/data/" + mPackageName;
						// The type is set before createPath is tried; the fallback after the loop
						// resets it when no volume succeeds.
						mPatchPathType = PATCH_PATH_SDCARD_PLATFORM;
						if(SystemUtilitys.createPath(mSdkDataPath) == true){
							 android.util.Log.d(TAG, "create SdkDataPath " +mSdkDataPath+" success!");
							 bMounted = true ;
							 break;
						}
					}
				}
				if(bMounted == false){
					mPatchPathType = PATCH_PATH_DATA_FILE;
					mSdkDataPath = appNative.mAppActivity.getFilesDir().getAbsolutePath() ;
				}
		     }
		     catch(Exception e) {
		            android.util.Log.d(TAG, "create directory failed!");
		            e.printStackTrace();
		    }
		}
		
		private static void createPatchPath(int type){
			if(type == PATCH_PATH_SDCARD_PLATFORM){
				try {
					File SdCardPath;
					// If primary external storage is mounted, its root is used; otherwise the
					// other volumes are scanned through InitMountedSDPath.
					boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					if(sdCardExist)
					{                              
						SdCardPath = Environment.getExternalStorageDirectory();
						String defaultsdcardPath = SdCardPath.toString();
						
						StorageList currentStorageList = new StorageList(appNative.mAppActivity);
						String[] paths = currentStorageList.getVolumePaths();
						
						// The code gives up only when the default path is empty and no volume
						// paths exist. It then leaves the type unchanged, so the caller's loop
						// goes on to the internal directory.
						if (TextUtils.isEmpty(defaultsdcardPath) && (paths == null || paths.length <= 0)) {
							android.util.Log.d(TAG,"[HARRY]: default sdcard path is empty!");
							Toast.makeText(appNative.mAppActivity, "Don't has sdcard!", Toast.LENGTH_LONG).show() ;
			 			}
						else {
							mSdkDataPath = SdCardPath.toString() + "/data/" + mPackageName;
							mPatchPathType = PATCH_PATH_SDCARD_PLATFORM;
						}
					}
					else {
						InitMountedSDPath();
					}
				}
				catch(Exception e) {
			            android.util.Log.d(TAG, "create directory failed!");
			            e.printStackTrace();
			    }
			}
			else if(type == PATCH_PATH_DATA_FILE){
				mSdkDataPath = appNative.mAppActivity.getFilesDir().getAbsolutePath() ;
				mPatchPathType = PATCH_PATH_DATA_FILE;
			}
		}
		
		/**
		 * Meaningful only after loadConfig has run; before that it returns the field's initial
		 * value.
		 */
		public static String GetPatchAbsolutePath(){
			return mSdkDataPath;
		}
	 	
}
