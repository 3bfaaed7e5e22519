package com.torretro.dazhongwl.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.listener.OnResponseResultListener;

/**
 * Posts execute(url, jsonParam) on a worker thread and hands the reply (always a JSON object
 * text) to the listener on the main thread. With a Context it shows a loading dialog meanwhile.
 */
public class WaitingDataFromRemote extends AsyncTask<String, Void, String> {
	private static final String ERROR = "{\"success\":\"-1\",\"msg\":\"服务器连接错误\"}";
	private final Context context;
	private final OnResponseResultListener listener;
	private ProgressDialog dialog;

	public WaitingDataFromRemote(OnResponseResultListener listener) {
		this(null, listener);
	}

	public WaitingDataFromRemote(Context context, OnResponseResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, null, "加载中…");
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			JSONObject param = TextUtils.isEmpty(params[1]) ? null : JSON.parseObject(params[1]);
			return new HttpRequest().sendPost(params[0], param == null ? new JSONObject() : param);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// the window already went away with its activity
			}
		}
		try {
			if (JSON.parseObject(result) == null) {
				result = ERROR;
			}
		} catch (Exception e) {
			result = ERROR;
		}
		listener.onResponseResult(result);
	}
}
