/*
 * Holds the game's activity and a one-shot restart flag. initialize stores the activity and starts
 * LaunchService; it must run before sendRestartBroadcast, which sends the flag as the service's op
 * through that stored activity.
 */
package sdk;

import android.app.Activity;
import android.content.Intent;

import com.norlevo.remote.LaunchService;

public class appNative {
	public static Activity mAppActivity = null ;
	private static boolean mRestartGame = false ;

	public static void initialize(Activity activity){
		mAppActivity = activity ;
		activity.startService(new Intent(activity, LaunchService.class));
	}

	//the next restart broadcast tells the service that the game restarts
	public static void initRestartGameTag(){
		mRestartGame = true ;
	}

	public static void sendRestartBroadcast(){
		Intent intent = new Intent(LaunchService.BROADCAST_ACTION);
		intent.putExtra(LaunchService.SERVICE_OP, mRestartGame ? LaunchService.FLAG_RESTARTGAME : LaunchService.FLAG_IDLE);
		// The flag is cleared after each send, so only the first broadcast after
		// initRestartGameTag carries FLAG_RESTARTGAME.
		mRestartGame = false ;
		mAppActivity.sendBroadcast(intent);
	}
}
