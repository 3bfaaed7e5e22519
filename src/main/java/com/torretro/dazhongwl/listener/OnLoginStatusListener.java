/*
 * Callback interface that reports a boolean login state to its implementer.
 */
package com.torretro.dazhongwl.listener;

/**
 * Description : 登录状态监听
 *
 */
public interface OnLoginStatusListener {
	public void onLoginStatus(boolean isLogin);
}
