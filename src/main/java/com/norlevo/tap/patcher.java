/*
 * Runs the update screen shown before the game starts. It drives a native patcher and shows its
 * prompts and progress. onCreate builds the progress UI and hands the JNI environment to native
 * code. It then either starts the game at once or builds the prompt dialog and calls native
 * startPatch with paths from appConfig. Native code calls back the static methods updateRequest
 * (ask the user, with the download size), updateProgress, unpackApk and startGame, which reach the
 * live activity through mPatcher. While m_bEnableSchedule is true, a Timer polls native
 * getProgress once a second and posts the result to mUiRefreshHandler. m_iPatchTag is shared
 * between updateRequest, the dialog's OK handler and unpackApk.
 */
package com.norlevo.tap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevo.tap.moeplay.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import sdk.Common.SystemUtilitys;
import sdk.Common.utilitys;
import sdk.appNative;

public class patcher extends Activity {

	/**
	 * Implemented in the patcher library. startPatch begins the update check, and updateCommand
	 * tells native code to go ahead after the user confirms.
	 */
	public native void sayHello(String sHello);
	public native int startPatch(String sAppPath, String sDstResPath,String sDstStoragePath,String sApkName);
	public native void initPackageResourcePath(String sPackagePath);
	//設置JNI中的Jvm環境
	public native void setJNIEnv();
	public native void updateCommand(int UpdateCommandTag);
	public native SPercnetData getStructArray(SPercnetData DataArray);
	public native String getProgress();

	
	public static final  String TAG = "patcher";
	/**
	 * These are bit flags combined into one tag. For example 6 means LIB|RES, and 32 marks a
	 * failed attempt.
	 */
	private static final int UPDATE_TAG_NONE = 0;
	private static final int UPDATE_TAG_APK = 1;
	private static final int UPDATE_TAG_LIB = 2;
	private static final int UPDATE_TAG_RES = 4;
	private static final int UPDATE_TAG_FULLAPK = 8;
	private static final int UPDATE_TAG_Exception = 32;
	private static int m_iPatchTag = 0;
	/**
	 * Values passed to updateCommand. REPEAT is used when the last tag carried the exception bit.
	 */
	private static final int UPDATE_COMMAND_NORMAL = 1;
	private static final int UPDATE_COMMAND_REPEAT = 2;
	/**
	 * msg.what codes for mUiRefreshHandler.
	 */
	private static final int Refresh_None = 0;
	private static final int Refresh_Immediately = 1;
	private static final int UNPACK_START = 2;
	private static final int UNPACK_COMPLETE = 3;
	private static final int RestartPatch = 4;
 
	/**
	 * Set in onCreate. The static callbacks reach instance state through it, so they need onCreate
	 * to have run.
	 */
	private static patcher mPatcher = null;
	private static ProgressBar myProgressBar = null;
	private static TextView mTextViewInfo = null;
	private static AlertDialog mDialog = null;
	private SPercnetData m_sPercentData = new SPercnetData();
	private static String m_sPercentInfo = null;
	private static boolean mIgnorePatch = false; //是否忽略检查更新
	private static int m_iPercent = 0;
	private Timer mTimer;
	/**
	 * Gates the timer's polling. The OK button and updateProgress set it true; RestartPatch,
	 * startGame and unpackApk set it false.
	 */
	private boolean m_bEnableSchedule = false;
	
	static {
        System.loadLibrary("zip");
        System.loadLibrary("patcher");
    }
	
	/**
	 * Used only by updateRequest. It ignores msg.what and shows mDialog with entries 0 and 1 as
	 * title and message.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() { 	
		@Override
		public boolean handleMessage(Message msg) {
			String[] strTexts = (String[]) msg.obj;
			mDialog.setTitle(strTexts[0]);
			mDialog.setMessage(strTexts[1]);
			mDialog.show();
			return true;
		}
	});
	
	private Handler mUiRefreshHandler = new Handler() { //处理界面刷新消息，更新进度条和提示文字
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Refresh_Immediately:
					// The bar starts hidden and is hidden again on UNPACK_START and RestartPatch,
					// so the first progress message shows it again.
					if(myProgressBar.isShown() == false){
						myProgressBar.setVisibility(View.VISIBLE);
					}
					Bundle b = msg.getData();
					int iPercent = b.getInt("Percent");
					String sDataInfo = b.getString("DataInfo");
					myProgressBar.setProgress(iPercent);
					mTextViewInfo.setText(sDataInfo);
					break;
				case UNPACK_START:
					myProgressBar.setVisibility(View.INVISIBLE);
					mTextViewInfo.setText("解压中...");
					break;
				case UNPACK_COMPLETE:
					mTextViewInfo.setText("安装游戏...");
					break;
				case RestartPatch:
					//重新补丁判断
					myProgressBar.setVisibility(View.INVISIBLE);
					myProgressBar.setProgress(0);
					mTextViewInfo.setText("检查更新...");
					// Polling also stops here until the user presses OK again.
					m_bEnableSchedule = false;
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//設置全屏顯示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.patcher);
		mPatcher = this;
		appNative.initialize(this);
		mTextViewInfo = findViewById(R.id.textinfo);
		myProgressBar = findViewById(R.id.progressBar_update);
		myProgressBar.setVisibility(View.INVISIBLE);
		myProgressBar.setProgress(0);
		mTextViewInfo.setText("检查更新...");
		
		// Called before startPatch, so native code has its environment before it starts calling
		// back.
		setJNIEnv();
		//判断是否忽略检查更新
		if(mIgnorePatch)
		{
			//不执行更新，直接开始游戏.
			startGame();	
		}
		else
		{
			//初始化AlertDialog
			initAlertDialog();
			//执行自动更新
			startPatch(appConfig.mInternalPath, appConfig.mLocalFilesPath, appConfig.mSdkDataPath, appConfig.mApkName);
		}
		
		//开启定时器
		mTimer = new Timer();
		setTimerTask();
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }
	
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				//判断是否启动定时任务
				if(m_bEnableSchedule)
				{
					// Runs on the timer thread, so UI changes go through the handler. getProgress
					// returns "percent-info"; for example "42-downloading" gives percent 42 and
					// info "downloading".
					String[] sArray = patcher.this.getProgress().split("-");
					//用消息机制来实现，这样比较安全
					Message msg = mPatcher.mUiRefreshHandler.obtainMessage();
					msg.what = Refresh_Immediately;
					Bundle b = new Bundle();
					b.putInt("Percent",Integer.parseInt(sArray[0]));
					b.putString("DataInfo",sArray[1]);
					msg.setData(b);
					msg.sendToTarget();
				}//end if check enable flag
			}//end run
		}, 1000, 1000);
	}
	
	private void initAlertDialog(){
    	mDialog = new AlertDialog.Builder(this).create();
    	//设置不能取消
    	mDialog.setCanceledOnTouchOutside(false);
    	
    	mDialog.setButton(appConfig.mOkBtn, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				//设置状态：更新(启动下载)，记录当前正在下载，通过UpdateCommand()方法
				//判断是否需要重新更新
				if((m_iPatchTag & UPDATE_TAG_Exception) == UPDATE_TAG_Exception)
				{
					updateCommand(UPDATE_COMMAND_REPEAT);
				}
				else
				{
					updateCommand(UPDATE_COMMAND_NORMAL);
				}
				m_bEnableSchedule = true;
			}
		});
		mDialog.setButton2(appConfig.mCancelBtn, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	//直接退出
		    	android.os.Process.killProcess(android.os.Process.myPid());
		    }
		});
		
	}
	
	//请求判断是否需要进行补丁更新,有两种补丁包，一种是资源补丁，一种是程序补丁，所以从这里做两次判断
	public static void updateRequest(int Tag,int InPackageSize,int InLibSize,int InResourceSize)
	{
		// Cases are checked in order: exception, then APK or full APK, then lib or res. A tag with
		// none of these bits returns without a dialog.
		m_iPatchTag = Tag;
		
		//首先判断是否包含UPDATE_TAG_APK|UPDATE_TAG_FULLAPK
		int resultAPK = Tag & (UPDATE_TAG_FULLAPK|UPDATE_TAG_APK);
		//判断需要更新res包或者是lib包			
		int resultOther = Tag & (UPDATE_TAG_LIB|UPDATE_TAG_RES);
		String szInfo = "";
		if ((Tag&UPDATE_TAG_Exception) == UPDATE_TAG_Exception) {
			//说明当前补丁功能以异常，需要手动重试
			mPatcher.mUiRefreshHandler.sendEmptyMessage(RestartPatch);
			szInfo = "网络异常，是否重试更新？";
		} else if(resultAPK > 0){
			//程序补丁更新,简要提示一下补丁包大小
			int iMB = InPackageSize/(1024*1024);
			if(iMB == 0)
			{
				//不足1M的，用KB做单位显示
				int iKB = InPackageSize/1024;
				szInfo = "本次需要下载的包大小为: "+iKB+" KB";
			}
			else
			{
				szInfo = "本次需要下载的包大小为: "+iMB+" MB";	
			}
			Log.d(TAG, "updateRequest:"+szInfo);
			
		}else if(resultOther > 0){
			//资源或者库补丁更新
			float fByte = InLibSize+InResourceSize;
			float fMB = fByte/(1024*1024);
			if(fMB < 1)
			{
				float fKB = fByte/1024;
				//不足1M的，用KB做单位显示
				String sInfoKB = String.format("%.1f", fKB);
				szInfo = "本次需要更新资源文件，更新总大小为: "+sInfoKB+" KB";
			}
			else
			{
				String sInfoMB = String.format("%.1f", fMB);
				szInfo = "本次需要更新资源文件，更新总大小为: "+sInfoMB+" MB";
			}
			Log.d(TAG, "updateRequest:"+szInfo);
			
		}else{
			Log.d(TAG, "本次不需要更新");
			return;
		}
		String[] szInfoArray = {"更新信息",szInfo};
		Message mes = new Message();
		// mHandler ignores this value.
		mes.what = 1;
		mes.obj = szInfoArray;
		mHandler.sendMessage(mes);
			
	}
	
	public static void updateProgress(int InPercent,String strDataInfo)
	{
		// Besides storing the values, this turns on polling, and the displayed text then comes
		// from getProgress.
		m_iPercent = InPercent;
		m_sPercentInfo = strDataInfo;
		//开启定时任务
		mPatcher.m_bEnableSchedule = true;
	}
	
	/**
	 * Returns true if the path already exists or mkdirs succeeds.
	 */
	public static boolean createPath(String strPath) {
		File file = new File(strPath);
		if (file.exists() == false) {
			return file.mkdirs();
		}
		return true;
	}

	/**
	 * 开始游戏
	 */
	public static void startGame()
	{
		// Stops polling first. Because the launch uses the application context, NEW_TASK is set.
		// The worker thread waits 200 ms, starts harry and finishes this activity.
		mPatcher.m_bEnableSchedule = false;
		//启动新的Activity
		final Intent intent = new Intent(patcher.mPatcher, harry.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
					mPatcher.getApplicationContext().startActivity(intent);
					mPatcher.finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * 解压安装apk函数入口
	 */
	public static void unpackApk(int iTag)
	{
		//首先记录下更新Tag标志
		m_iPatchTag = iTag;
		// Polling stops so the unpack status text is not overwritten by progress updates.
		mPatcher.m_bEnableSchedule = false;
		//开启线程做解压工作
		Thread unpackThread = new Thread(new Runnable() {  
            @Override  
            public void run() {  
            	// This is the full-APK install path. The incremental branch below replaces it with
            	// the mPatchAPKFile path.
            	String sApkPath = appConfig.mPatchFullAPKFile + "/" + appConfig.mApkName;
            	//首先判断是否为完整包更新方式
            	int resultAPK = (m_iPatchTag & UPDATE_TAG_FULLAPK);
            	sdk.Common.Log.d(TAG, "[FullApkPath]:"+sApkPath+"[resultAPK Tag:]"+resultAPK);
            	//如果是增量包更新的方式，那么就直接解压APK安装包到指定位置
            	if(resultAPK == 0)
            	{
            		// Incremental mode: unzips this app's own APK, moves its assets folder into
            		// mLocalFilesPath/assets, then installs from the patch directory.
            		mPatcher.mUiRefreshHandler.sendEmptyMessage(UNPACK_START);
            		//解压当前安装包，并把 assets目錄移到指定文件夾中
            		String apkPath = mPatcher.getApplicationContext().getPackageCodePath();
            		SystemUtilitys.unZip(apkPath, appConfig.mLocalUnZipFilesPath);            		
            		
            		String sFromPath =appConfig.mLocalUnZipFilesPath+"assets/" ;
            		String sToPath= appConfig.mLocalFilesPath+"/assets/";
            		SystemUtilitys.fileMove(sFromPath, sToPath);
            		sApkPath = appConfig.mPatchAPKFile + "/" + appConfig.mApkName;
            		sdk.Common.Log.d(TAG,"[HARRY]: find jni apk:"+ sApkPath);
            	}
            	
            	mPatcher.mUiRefreshHandler.sendEmptyMessage(UNPACK_COMPLETE);
            	//如果是完整的apk更新
            	if(resultAPK == UPDATE_TAG_FULLAPK)
            	{
            		//在patch目录下删除游戏资源文件
            		deletePatchPath();
            	}
            	
            	//开始安装更新包
        		installAPK(sApkPath);
               
            }  
        });
        unpackThread.start();		
		
	}

	//在游戏安装包安装之前，删除patch目录
	public static void deletePatchPath()
	{
		utilitys.deleteFile(appConfig.mLocalFilesPath, 0);		
		Log.d(TAG,"deletePatchPath for installing Full_apk success");
	}

	
	/**
	 * 调用系统安装程序安装应用
	 * @param sApkPath
	 */
	public static void installAPK(String sApkPath)
	{
		File apkfile = new File(sApkPath);
		// A missing file is only logged: nothing is installed and the UI is not updated.
		if(!(apkfile.exists()) )
		{
			//说明补丁安装包不存在
			sdk.Common.Log.d(TAG,"[HARRY]: install apk:"+sApkPath + " {Failed}");
			
		}
		else
		{
			sdk.Common.Log.d(TAG,"[HARRY]: start to install apk:"+sApkPath);
			Intent intentInstall = new Intent(Intent.ACTION_VIEW);
			intentInstall.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			
			intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	appNative.mAppActivity.startActivity(intentInstall);
	    	sdk.Common.Log.d(TAG,"[HARRY]: finish install apk:");
		}
		
	}

	/**
	 * 獲取資源位置
	 * @return
	 */
	public static String getPackageAssertsPath()
	{
		// Returns the path of this app's own package file.
		return mPatcher.getPackageResourcePath();
	}
	
}
