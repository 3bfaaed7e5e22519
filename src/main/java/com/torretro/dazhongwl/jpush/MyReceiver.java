/*
 * Handles push-service broadcasts: a registration intent stores the id under "regId" in the
 * default preferences, and a custom-message intent takes its JSON text from the extra field or
 * else the message body. It queues orderId and num pairs from "sendNum" messages in the static
 * list, then rebroadcasts the raw text under the app's own action.
 */
package com.torretro.dazhongwl.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's intents: keeps the registration id in the default preferences
 * ("regId") and passes custom messages on to the open screens.
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Broadcasts sent from onReceive carry this action with the message text in the "extras"
	 * extra, so only receivers registered for it get them.
	 */
	private static final String MESSAGE_RECEIVED_ACTION = "com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION";
	/** {orderId, num} of each "sendNum" message, read by SingleCarActivity on open. */
	public static List<JSONObject> data = new ArrayList<JSONObject>();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Intents with no extras are dropped before either branch reads the bundle.
		if (bundle == null) {
			return;
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// commit() writes synchronously, so the id can be read as soon as onReceive returns.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("regId", bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)).commit();
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A null or empty extra field falls back to the plain message body.
			if (TextUtils.isEmpty(extras)) {
				extras = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			}
			JSONObject json;
			// Text that does not parse, or parses to null, ends here with no broadcast.
			try {
				json = JSON.parseObject(extras);
			} catch (Exception e) {
				json = null;
			}
			if (json == null) {
				return;
			}
			// Only "sendNum" messages with an orderId are queued; num is kept as text and may be
			// null, and nothing here ever removes entries.
			if ("sendNum".equals(json.getString("type")) && json.getString("orderId") != null) {
				JSONObject item = new JSONObject();
				item.put("orderId", json.getString("orderId"));
				item.put("num", json.getString("num"));
				data.add(item);
			}
			// Every parsed message, "sendNum" or not, is forwarded.
			Intent msg = new Intent(MESSAGE_RECEIVED_ACTION);
			msg.putExtra("extras", extras);
			context.sendBroadcast(msg);
		}
	}
}
