/*
 * Callback reporting one upload's outcome: its position, a success flag and an accompanying
 * string.
 */
package com.torretro.dazhongwl.listener;

/**
 * Description : 文件上传返回结果监听
 *
 */
public interface UploadListener {
	public void onUploadResult(int position,boolean success,String obj);
}
