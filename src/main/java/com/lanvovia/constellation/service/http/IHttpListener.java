package com.lanvovia.constellation.service.http;

/**
 * 下载回调
 */
public interface IHttpListener {

	/* 下载开始 */
	public void startDownloadCallback();

	/* 下载暂停 */
	public void pausedCallback();

	/* 下载取消 */
	public void canceledCallback();

	/* 下载成功 */
	public void successDownloadCallback();

	/* 下载进度：已下载的长度，总长度 */
	public void onProgressChanged(long getLength, long totalLength);

	/* 下载出错 */
	public void onError(int errorCode, String errorMsg);
}
