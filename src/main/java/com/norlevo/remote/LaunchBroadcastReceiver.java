/*
 * Relays broadcasts to LaunchService: each received intent's extras, such as the SERVICE_OP that
 * appNative.sendRestartBroadcast sets, travel on to the service in a new start intent.
 */
package com.norlevo.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//hands the op of LaunchService.BROADCAST_ACTION on to LaunchService
public class LaunchBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "LaunchBroadcastReceiver" ;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "[HARRY]: onReceive : " + intent);
		Intent service = new Intent(context, LaunchService.class);
		// Only the extras are carried over; the broadcast's action is not.
		service.putExtras(intent);
		context.startService(service);
	}
}
