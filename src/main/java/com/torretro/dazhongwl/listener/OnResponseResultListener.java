/*
 * Callback that hands a remote request's response back as one string.
 */
package com.torretro.dazhongwl.listener;

/**
 * 用于WaitingDataFromRemote 返回结果的回调
 *
 */
public interface OnResponseResultListener {
	public void onResponseResult(String result);
}
