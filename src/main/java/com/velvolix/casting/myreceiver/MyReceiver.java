package com.velvolix.casting.myreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush's receiver: a custom message from the server is handed on to the screens that store system
 * notices (MainActivity, HotActivity, PersonActivity), under their action and extra.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			context.sendBroadcast(msgIntent, com.velvolix.casting.Manifest.permission.JPUSH_MESSAGE);
		}
	}
}
