/*
 * Runs a sticky background service that loads notification tips from a bundled JSON asset and
 * posts them on a timer. onCreate clears earlier notifications, reads the asset into
 * mNotifyObjectArray, registers a receiver for BROADCAST_ACTION and starts an AsyncTask loop. Each
 * loop pass publishes progress to the main thread, where PushNotification asks each loaded tip
 * whether it is due. Start requests carry an int under the "op" extra that selects an idle,
 * restart-game or restart-service handler. onDestroy sets mStop, so the loop ends after its
 * current sleep, and then unregisters the receiver.
 */
package com.norlevo.remote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.norlevo.tap.WelcomeActivity;
import com.norlevo.tap.moeplay.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.Common.SystemUtilitys;

public class LaunchService extends Service {
    private static final String TAG = "LaunchService";
    public static final String SERVICE_OP = "op";
   
    public static final int FLAG_IDLE             = 0 ;
    public static final int FLAG_RESTARTGAME      = 1 ;
    public static final int FLAG_RESTARTSERVICE   = 2 ;
    
    private static final String mNotifyConfigJson = "notification.json" ;
    /**
     * Static, so these counters are shared by every instance in the process; mInitServiceSelf
     * counts constructor calls.
     */
    private static int mInitServiceSelf = 0 ;
    private static int mInitServiceCounter = 0 ;
    private static int mInitServiceLaunch = 0 ;
    private String mNotifyTitle = "magician" ;
    /**
     * Indexed by each tip's ID and sized tip count plus one, so IDs 1..n fit and slot 0 stays
     * empty. Stays null if the asset read returns null.
     */
    private NotifyObject [] mNotifyObjectArray = null ;
    
    public static final String BROADCAST_ACTION = "com.norlevo.harry.LaunchBroadcastReceiver";
    
    private LaunchBroadcastReceiver receiver = null ;
    /**
     * Volatile because the background loop reads it while the main thread writes it. It starts
     * true and only startCounter clears it.
     */
    private volatile boolean mStop = true ;
    private NotificationManager mNM = null;
    /**
     * Reused on every push and refreshed with setToNow to read the current hour.
     */
    private Time mTickTime = null ;
    
    /**
     * Gives a client bound in the same process direct access to the running service instance.
     */
    public class LaunchBinder extends Binder {
    	  LaunchService getService() {
            return LaunchService.this;
        }
      }
    
    public LaunchService() {
        super();
        mInitServiceSelf ++ ;
        Log.i(TAG,"[HARRY]: ctor : "+mInitServiceSelf+" ["+this+"]");
    }
    
    /**
     * One binder per service instance, returned for every bind.
     */
    private final IBinder mBinder = new LaunchBinder();
    
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	//when service first created
	@Override
	public void onCreate() {
		Log.i(TAG,"[HARRY]: LaunchService onCreate : "+mInitServiceSelf+" ["+this+"]");
        Toast.makeText(this, "LaunchService onCreate!", Toast.LENGTH_SHORT).show();
        mNM = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes this app's notifications from before the service was created, so old tips do not
        // linger.
        mNM.cancelAll();
        mTickTime = new Time();
        mTickTime.setToNow();
        // The tips must be loaded before the counter starts, because each progress update reads
        // mNotifyObjectArray.
        this.readAppInternalJson(mNotifyConfigJson);
        this.registerCustomReceiver();
        this.startCounter(0);
	}
	
     private void registerCustomReceiver() {
    	    final IntentFilter theFilter = new IntentFilter(BROADCAST_ACTION);
    	    receiver = new LaunchBroadcastReceiver();
    	    Log.i(TAG,"[HARRY]: registerCustomReceiver: ["+receiver+"]");
    	    registerReceiver(receiver, theFilter);
    	}
    
      private void unregisterCustomReceiver() {
    	    if(receiver!=null){
    	    	Log.i(TAG,"[HARRY]: unregisterCustomReceiver: ["+receiver+"]");
    	        unregisterReceiver(receiver);
    	        receiver = null;
    	    }
    }
      
    private void idleExecute(){
 
    }
    private void restartGame(){
    	mInitServiceLaunch ++;
    	Log.i(TAG,"[HARRY]: restart Game time:"+mInitServiceLaunch);
        Toast.makeText(this, "LaunchService restartGame!", Toast.LENGTH_SHORT).show();
    }
    private void restartService(){
    	mInitServiceCounter ++;
    	Log.i(TAG,"[HARRY]: restart Service time:"+mInitServiceCounter);
        Toast.makeText(this, "LaunchService restartService!", Toast.LENGTH_SHORT).show();
    }
    /**
     * Bundle.getInt returns 0 for a missing key, so extras without "op" run FLAG_IDLE. For
     * example, op 1 calls restartGame and op 5 is only logged.
     */
    private void onServiceOp (Intent intent ,int startId) {
    	if(intent!=null)
    	{
	        Bundle arguments = intent.getExtras();
	        if(arguments!=null){
		        int op = arguments.getInt(SERVICE_OP);
		        
		        switch(op){
		        case FLAG_IDLE:
		        	idleExecute();
		        	break;
		        case FLAG_RESTARTGAME:
		        	restartGame();
		        	break;
		        case FLAG_RESTARTSERVICE:
		        	restartService();
		        	break;
		        default:
		        	Log.i(TAG,"[HARRY]: do not handle op:"+op);
		        	break;
		        }
	        }
	        else {
	        	Log.i(TAG,"[HARRY]: LaunchService onServiceOp : bundle is null. ["+this+"]");
	        }
    	}
    	else {
    		Log.i(TAG,"[HARRY]: LaunchService onServiceOp : intent is null. ["+this+"]");
    	}
    }
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG,"[HARRY]: LaunchService onStart : "+startId +" : " + intent +" ["+this+"]");
	    Toast.makeText(this, "LaunchService onStart!", Toast.LENGTH_SHORT).show();

	    onServiceOp(intent,startId);
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent ,int flags, int startId){
		Log.i(TAG,"[HARRY]: LaunchService onStartCommand : "+startId +" : " + intent +" ["+this+"]");
	    Toast.makeText(this, "LaunchService onStartCommand!", Toast.LENGTH_SHORT).show();
	    onServiceOp(intent,startId);
        // START_STICKY asks the system to recreate the service after it is killed. The restart can
        // deliver a null intent, which onServiceOp logs and ignores.
        return START_STICKY;
    }
	
	@Override
	public void onDestroy() {
		Log.i(TAG,"[HARRY]: LaunchService onDestroy : ["+this+"]");
	    Toast.makeText(this, "Launch Service Destroy!", Toast.LENGTH_SHORT).show();
	    // This only raises the flag. The worker may still be inside its 5-minute sleep, so
	    // onProgressUpdate rechecks mStop before pushing.
	    stopCounter();
	    this.unregisterCustomReceiver();
	}
	
	/**
	 * For each tip from index 1, asks notifyThis with the current time in ms and the current hour.
	 * A due tip is re-posted under its own ID, so each tip has at most one visible notification.
	 */
	public void PushNotification(int counter){
		mTickTime.setToNow( );
        long currentTMs = System.currentTimeMillis();
        int nowHour = mTickTime.hour;
        int arrayLength = mNotifyObjectArray.length;
        for (int i = 1; i < arrayLength; i++){
        	NotifyObject notifyObject = mNotifyObjectArray[i];
        	if( notifyObject.notifyThis(currentTMs,nowHour) == true ){
        		
        		// Cancels before re-posting, so a tip that is due again replaces its older
        		// notification instead of stacking.
        		mNM.cancel(notifyObject.mID);
        			
        		Notification  notification = new Notification(R.drawable.icon, mNotifyTitle, currentTMs); 
            	// The notification dismisses itself when tapped and plays the default sound.
            	notification.flags |= Notification.FLAG_AUTO_CANCEL;
            	notification.defaults = Notification.DEFAULT_SOUND;
            	
                Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
    	        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	        notificationIntent.setClass(this, WelcomeActivity.class);
    	        // NEW_TASK is needed because a service context starts the activity;
    	        // RESET_TASK_IF_NEEDED brings the app's task forward.
    	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		// Request code 0 and equal intents make every tip share one PendingIntent, which
        		// always opens WelcomeActivity.
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent,0);
                notification.setLatestEventInfo(this, mNotifyTitle, notifyObject.mContent, contentIntent);
                mNM.notify(notifyObject.mID, notification);
              }
        	}
	 }
    
	/**
	 * Each background pass publishes the count and then sleeps 300000 ms (5 minutes) before
	 * incrementing. For example, after about 15 minutes the count is 3. The loop ends only when
	 * mStop is set.
	 */
	private void startCounter(int initVal){
		AsyncTask<Integer, Integer, Integer> task=  new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) { 
				int finished = params[0];
				while(mStop == false){
					publishProgress(finished);
					try {
						Thread.sleep(300000);
						} 
					catch (InterruptedException e) {
						// An interrupt is only logged; the loop still increments and checks mStop
						// again.
						e.printStackTrace();
						}
					finished ++ ;
				}
				return finished;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				int counter = values[0];
				// Rechecked on the main thread because an update posted just before stopCounter
				// can arrive after onDestroy.
				if(mStop == false){
					PushNotification(counter);
				}
			}
			@Override
			protected void onPostExecute(Integer result) {
			}
		};
		// Cleared before execute so the worker's first check of mStop sees false.
		mStop = false ;
		task.execute(0);
	}
	
	private void stopCounter(){
		mStop = true ;
	}
	
	/**
	 * Expects an object with "title" and a "tips" array of {ID, Start, End, Content}. A
	 * JSONException is only logged, and any title or tips read before it remain set.
	 */
	private void readAppInternalJson(String appInfoName){
        String value;
        value = SystemUtilitys.readAssetsJsonFile(appInfoName);
        try {
        	if(value!=null){
        		
	            JSONObject dataJson = new JSONObject(value);
	            
	            mNotifyTitle = dataJson.getString("title");
	            JSONArray jsonArray = dataJson.getJSONArray("tips");
	            
	            int iSize = jsonArray.length();

	            // With 3 tips whose IDs are 1, 2 and 3, the array has 4 slots, slots 1-3 are
	            // filled and slot 0 stays null.
	            mNotifyObjectArray = new NotifyObject[iSize+1];
	            
	            for (int i = 0; i < iSize; i++) {
	                JSONObject jsonObj = jsonArray.getJSONObject(i);
	                int ID = jsonObj.getInt("ID");
	                int Start = jsonObj.getInt("Start");
	                int End = jsonObj.getInt("End");
	                String Content = jsonObj.getString("Content");
	                // A duplicate ID overwrites the earlier tip stored in that slot.
	                mNotifyObjectArray[ID] = new NotifyObject(ID,Start,End,Content);
	            }
   
        	}
        } catch (JSONException e) {    
            e.printStackTrace();
        }

      }

}
