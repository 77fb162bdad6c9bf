package com.lanvovia.constellation.service.http;

/**
 * 连接状态回调：连接出错、超时
 */
public interface IStatusListener {

	/* 连接出错 */
	public void onConnError(int errorCode, String errorDesc);

	/* 连接超时 */
	public void onTimeOut(int errorCode, String errorDesc);
}
