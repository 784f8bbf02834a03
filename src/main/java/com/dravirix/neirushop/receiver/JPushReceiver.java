package com.dravirix.neirushop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dravirix.neirushop.Manifest;
import com.dravirix.neirushop.fragment.OrderListFragment;
import com.dravirix.neirushop.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives JPush custom messages and passes each on as the app broadcast MESSAGE_RECEIVED_ACTION,
 * with the "kind" of its extras (e.g. new_order), to the order screens that listen for it.
 */
public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(OrderListFragment.MESSAGE_RECEIVED_ACTION);
			try {
				// Extras that are not valid JSON are logged, and the broadcast is still sent,
				// without a kind.
				msgIntent.putExtra("kind", new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("kind"));
			} catch (JSONException e) {
				LogUtils.e("JPushReceiver", e);
			}
			// Only receivers that hold the JPUSH_MESSAGE permission get it.
			context.sendBroadcast(msgIntent, Manifest.permission.JPUSH_MESSAGE);
		}
	}
}
