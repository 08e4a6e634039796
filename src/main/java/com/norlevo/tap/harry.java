/*
 * Runs the game activity and gives native code a way to open Android dialogs and read text typed
 * by the user. A static initializer picks how the cocos2dcpp library is loaded. onCreate then
 * holds the screen awake, starts logging, appNative and the config, and builds three dialogs. The
 * static methods sayHello, OpenAlterEditText and OpenLoadedlibDialog each post a Message through
 * openMixedDialog to one static Handler, which fills in and shows the matching dialog. Button
 * handlers call back into native code (GetInput) or end the app through exitGame. The static
 * context and dialog fields are shared by all of these, so onCreate must run before any dialog
 * message is handled.
 */
package com.norlevo.tap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import sdk.Common.EmojiUtil;
import sdk.Common.Log;
import sdk.appNative;

public class harry extends Cocos2dxActivity{

	/**
	 * These are implemented in the loaded native library. GetInput is called from the edit
	 * dialog's OK button, and the typed text is then returned by GetInputString.
	 */
	public native static void GetInput();
	public native static void setFailTag(int failtag);
	public native static void loadlibOverRestartGame() ;
	public native static void exitApp() ;
	private static final String TAG = "harry";
	/**
	 * These are msg.what codes for mHandler. openMixedDialog is called with the first three, and
	 * Join_QQ_Group only shows a toast.
	 */
	private static final int dialog_Alert = 1;
	private static final int dialog_EditText = 2;
	private static final int dialog_loadlib = 3;
	private static final int Join_QQ_Group = 4;	
	
	/**
	 * Acquired in onCreate and onResume, released in onPause and onDestroy. Because it is not
	 * reference-counted, one release undoes any number of acquires.
	 */
	PowerManager.WakeLock mWakeLock ;
	
	static {
		//选择so的加载方式
		appConfig.selectLoadLibrary();
		if (appConfig.mLoadLibraryStatus == appConfig.mLoadLibraryNative) {
			Log.d(TAG, "[HARRY]: Load Libratry In APK![1]");
			System.loadLibrary("cocos2dcpp"); //加载so到内存
		} else if (appConfig.mLoadLibraryStatus == appConfig.mLoadLibraryPatch)
		{
			// The patch mode loads an absolute file path. If that load throws, the library bundled
			// in the APK is loaded instead, so the class still gets its natives.
			try {
				Log.d(TAG, "[HARRY]: Load Libratry In Patch!");
				System.load(appConfig.mLocalLibFile); //加载so到内存
			} catch (Exception | UnsatisfiedLinkError e) {
				Log.d(TAG, "[HARRY]: Load Libratry In APK![2]");
				System.loadLibrary("cocos2dcpp"); //加载so到内存
			}	
		} else
		{
			Log.d(TAG, "[HARRY]: Load Libratry In APK![3]");
			System.loadLibrary("cocos2dcpp"); //加载so到内存
		}
	}

	/**
	 * These are set by onCreate and the init* methods and read inside mHandler. A dialog message
	 * handled before onCreate would dereference them while still null.
	 */
	static harry context = null;
	static AlertDialog mDialog = null;
	static AlertDialog mEditDialog = null;
	static AlertDialog mLoadlibDialog = null;
	static EditText mEditText = null;

	/**
	 * Bound to the looper of the thread that initializes this class. Callers on any thread post
	 * through openMixedDialog, so the dialogs are built and shown on that looper's thread.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() { 	
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == dialog_Alert) {
				// For the alert and loadlib dialogs, index 0 is the title and index 1 is the
				// message.
				String[] strTexts = (String[]) msg.obj;
				mDialog.setTitle(strTexts[0]);
				mDialog.setMessage(strTexts[1]);
				mDialog.show();
				Log.d(TAG, "[HARRY]: AlertDialog.show!");
			} else if (msg.what == dialog_EditText) {
				// The EditText is created once and set as the dialog's view. Later edit messages
				// reuse it instead of calling setView again.
				if (mEditText == null) {
					mEditText = new EditText(context){
						
						@Override
						protected void onTextChanged(CharSequence text,
								int start, int lengthBefore, int lengthAfter) {
							// When emoji appear, the code shows a toast, replaces the text with
							// the filtered text and moves the cursor to the end. setText calls
							// this method again, and that call stops once containsEmoji is false.
							if(EmojiUtil.containsEmoji(getText().toString())){
								Toast.makeText(context.getApplicationContext(), "内容中含有表情被过滤", Toast.LENGTH_SHORT).show();
								setText(EmojiUtil.filterEmoji(getText().toString()));
								setSelection(this.getText().toString().length());
							}
						}
					};
					mEditText.setSingleLine(true);
					mEditText.setFocusable(true);
					mEditDialog.setView(mEditText);
				}
				mEditText.setSelectAllOnFocus(true);
				mEditText.selectAll();
				// The edit dialog needs three entries: title, message and the previous value. When
				// strTexts[2] is "", the field is cleared so earlier input does not carry over.
				String[] strTexts = (String[]) msg.obj;
				mEditDialog.setTitle(strTexts[0]);
				mEditDialog.setMessage(strTexts[1]);
				mEditText.setHint(appConfig.mInPutMsg);
				if(strTexts[2].length() > 0) {
					mEditText.setText(strTexts[2]);
					Log.d(TAG, "old: " + strTexts[2]);
				}
				else {
					mEditText.setText("");
				}
				
				mEditDialog.show();
				Log.d(TAG, "[HARRY]: mEditDialog.show!");
			} else if (msg.what == dialog_loadlib){
				String[] strTexts = (String[]) msg.obj;
				mLoadlibDialog.setTitle(strTexts[0]);
				mLoadlibDialog.setMessage(strTexts[1]);
				mLoadlibDialog.show();
				Log.d(TAG, "[HARRY]: loadlobDialog.show!");
			} else if (msg.what == Join_QQ_Group) {
				Toast.makeText(context, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
			} else{
				Log.e(TAG, "ERROR: 没用处理的对话框消息");
			}
			
			return true;
		}
	});
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
       super.onCreate(savedInstanceState);      
       PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);   
       // A screen-bright lock keeps the display on while the game is in front.
       mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
       mWakeLock.setReferenceCounted(false);
       mWakeLock.acquire();
       
       context = this; 
       
       context.setVisible(false);
       //initialze log
       Log.Initialize(true, android.util.Log.VERBOSE);
       Log.d(TAG, "[HARRY]:Android App start to run!"); 
       
       appNative.initialize(this);
     
       // Loaded before the dialogs are built, because their buttons use the mOkBtn and mCancelBtn
       // labels.
       appConfig.loadConfig();
       
       initAlertDialog();
       initLoadlibDialog();
       initEditTextDialog();
      
       PhoneInfo.InitPhoneInfo(this);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	/**
	 * Steps in order: send the restart broadcast, tell native code to exit, then end this process.
	 */
	private void exitGame()
    {
    	Log.d(TAG,"[HARRY]: exitGame!");
    	appNative.sendRestartBroadcast();
    	exitApp();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Appends key to a fixed custom-scheme URI. startActivity throws when no app handles it, which
     * is caught and returned as false. Uses the static context, so onCreate must have run.
     */
    public static boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		
		boolean bJoinInGroup = false;
		try {
                context.startActivity(intent);
                bJoinInGroup = true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
		}
		return bJoinInGroup;
	}
    
    /**
     * OK sets the restart tag in appNative and then exits. Cancel only dismisses the dialog.
     */
    private void initAlertDialog(){
    	mDialog = new AlertDialog.Builder(this).create();	
    	mDialog.setButton(appConfig.mOkBtn, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				Log.d(TAG, "game prepares to exit!");
				appNative.initRestartGameTag();
				exitGame();
			}
		});
		mDialog.setButton2(appConfig.mCancelBtn, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		
    }
    
    /**
     * Both buttons exit the game, so this dialog can only end the app.
     */
    private void initLoadlibDialog(){
    	mLoadlibDialog = new AlertDialog.Builder(this).create();	
    	mLoadlibDialog.setButton(appConfig.mOkBtn, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				exitGame();
			}
		});
    	mLoadlibDialog.setButton2(appConfig.mCancelBtn, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	exitGame();
		    }
		});
		
    }
    
    /**
     * OK tells native code to read the input. Cancel dismisses without any native call, so native
     * code is never told.
     */
    private void initEditTextDialog() {
    	mEditDialog = new AlertDialog.Builder(this).create();	
    	mEditDialog.setButton(appConfig.mOkBtn, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				Log.d(TAG, "Game read the Input");
		    	GetInput();
			}
		});
    	mEditDialog.setButton2(appConfig.mCancelBtn, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
    }
	
	public static void sayHello(String[] strTexts)
    {		    
    	openMixedDialog(strTexts,dialog_Alert);    	
    }
	
	public static void OpenAlterEditText(String[] strTexts) {
		openMixedDialog(strTexts,dialog_EditText);
	}
	
	public static void OpenLoadedlibDialog(String[] strTexts) {
		openMixedDialog(strTexts,dialog_loadlib);
	}
	
	/**
	 * msg.what picks the dialog branch in mHandler, and the string array rides in obj.
	 */
	public static void openMixedDialog(String[] strTexts,int dialog_type) {
		Message mes = new Message();
		mes.what = dialog_type;
		mes.obj = strTexts;
		mHandler.sendMessage(mes);
	}
	
	public static String GetInputString() {
		
		// mEditText exists only after the first edit-dialog message has been handled.
		String strNew = mEditText.getText().toString();
		if (strNew.length() > 0)
			Log.d(TAG, "new: " + strNew);
		else
			Log.d(TAG, "new: " + "0");
		return strNew;
	}
	
	public static String GetLocalResPath() {
		return appConfig.mLocalFilesPath;
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// harry game should create a stencil buffer
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	return glSurfaceView;
    }
    
    @Override
	protected void onDestroy() {
    	Log.d(TAG, "[HARRY]:Android App start to destroy!");
    	exitGame();
		super.onDestroy();
		mWakeLock.release();
	}
}
