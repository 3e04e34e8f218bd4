/*
 * Callback with one method, called when a download completes.
 */
package com.solretix.android.ads;

/**
 * 下载完成时通知
 */
public interface OnDownloadListener {
	void downloadCompleted();
}
