/*
 * Runs one download on its own thread. It first asks the server for the content length, retrying
 * only after I/O errors, then stores the size and target path in the provider row and hands the
 * byte transfer to SplitDownloadThread. The volatile status field is the control channel that all
 * threads share: pauseDownload and stopDownload change it from outside, and block threads poll it
 * while reading and set it to 3 when a range fails. Results of the size phase are posted to the
 * handler as messages, and the static accessors give the helper classes access to the private
 * fields.
 */
package com.telvefen.ddmusic.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadHandler;
import unnamed.SplitDownloadThread;
import unnamed.Logger;

/**
 * One download: reads the file size, then SplitDownloadThread fetches the file in ranges (one
 * BlockDownloadThread per block) into "<saveDir>/<fileName>_<n>" parts and joins them. Results go to
 * DownloadHandler, which runs on the thread that built the task.
 * Status: 0 queued, 1 running, 3 failed, 4 cancelled, 5 paused.
 */
public class DownloadTask extends Thread {

	/**
	 * Implemented by MusicDownloadCallback. Result events: 2 completed, 3 failed, 4 cancelled.
	 */
	public static interface UpdateProgressCallback {
		DownloadInfo createDownloadInfo(Uri uri, String action, String savePath);

		void notifyResult(int event, DownloadInfo info, Intent extra);
	}

	private final DownloadInfo info;
	private final Intent extra;
	private final String fileName;
	private final String charset;
	private final Context context;
	private final boolean keepPartial;       // blocks and file stay under saveDir
	private final int toastType;             // 0 new, 5 restored (starts paused)
	private final UpdateProgressCallback callback;
	private final Handler handler;
	/**
	 * Stays null when the download URL cannot be parsed; run then skips the size request and
	 * reports a failure.
	 */
	private URL url;
	/**
	 * Volatile because other threads write it while block threads poll it.
	 */
	private volatile int status = 0;
	/**
	 * Number of extra size attempts after an I/O error, so the default 0 means a single attempt.
	 */
	private long retryCount = 0;
	/**
	 * Block threads also use it, through getRetryInterval, as their pause between retries.
	 */
	private long retryInterval = 1;          // seconds
	private int threadCount = 3;             // at most 10 (one digit per part name)
	private long refreshInterval = 500;      // ms
	private boolean blockMode = true;
	private boolean fileChanged = false;

	public DownloadTask(DownloadInfo info, Intent extra, String fileName, String charset, Context context,
			boolean keepPartial, int toastType, UpdateProgressCallback callback) {
		super();
		this.info = info;
		this.extra = extra;
		this.fileName = fileName;
		this.charset = charset;
		this.context = context;
		this.keepPartial = keepPartial;
		this.toastType = toastType;
		this.callback = callback;
		// Created here rather than in run, so its messages reach the thread that built the task
		// and not the worker thread.
		this.handler = new DownloadHandler(this);
		try {
			this.url = new URL(info.downloadUrl);
		} catch (MalformedURLException e) {
			Logger.verbose("DownloadTask", "bad url " + info.downloadUrl);
		}
	}

	@Override
	public void run() {
		// A restored task (toastType 5) starts paused, so block threads wait until pauseDownload
		// switches it to 1.
		status = toastType == 5 ? 5 : 1;
		long fileSize = -1;
		// IO errors are retried retryCount times; an HTTP error answer is not.
		for (long i = 0; url != null && fileSize < 0 && i <= retryCount; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				prepareConnection(this, conn);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL)
					fileSize = conn.getContentLength();
				conn.disconnect();
				// An HTTP answer other than 200 or 206, or one without a length (getContentLength
				// gives -1), ends the loop without using the remaining retries.
				if (fileSize < 0)
					break;
			} catch (IOException e) {
				Logger.verbose("DownloadTask", "size request failed: " + e);
				try {
					TimeUnit.SECONDS.sleep(retryInterval);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}
		// A zero length also counts as failure. For example, a 404 leaves fileSize at -1, so
		// status becomes 3 and message 2 is sent; a cancel made during the size request keeps
		// status 4 and sends message 3.
		if (fileSize <= 0 || status == 4) {
			if (status != 4)
				status = 3;
			handler.sendEmptyMessage(status == 4 ? 3 : 2);
			return;
		}
		info.totalSize = fileSize;
		new File(info.saveDir).mkdirs();
		info.apkPath = new File(info.saveDir, fileName).getPath();
		ContentValues values = new ContentValues();
		values.put("total_size", fileSize);
		values.put("apk_path", info.apkPath);
		// A task that starts paused leaves the row's status column unchanged.
		if (status == 1)
			values.put("status", DownloadInfo.DOWNLOAD_STATUS.DOWNLOADING.getValue());
		Uri uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, info.downloadId);
		context.getContentResolver().update(uri, values, "type = ?", new String[] { info.type });
		new SplitDownloadThread(this, this, fileSize, true).start();
	}

	/**
	 * Pause and resume: a running task (1) pauses (5), a paused one runs again.
	 */
	public void pauseDownload() {
		if (status == 1)
			status = 5;
		else if (status == 5)
			status = 1;
	}

	/**
	 * Stops the task (4). A task that never started reports its cancel at once.
	 */
	public void stopDownload() {
		// NEW means start was never called, so run will send nothing and the cancel message has to
		// go out here.
		if (status == 0 && getState() == State.NEW) {
			status = 4;
			handler.sendEmptyMessage(3);
		} else if (status != 3) {
			status = 4;
		}
	}

	public int getStatus() {
		return status;
	}

	public void setRetryCount(long retryCount) {
		this.retryCount = retryCount;
	}

	public long getRetryInterval() {
		return retryInterval;
	}

	public static int getStatus(DownloadTask t) {
		return t.status;
	}

	public static void setStatus(DownloadTask t, int status) {
		t.status = status;
	}

	public static DownloadInfo getDownloadInfo(DownloadTask t) {
		return t.info;
	}

	public static DownloadInfo getInfo(DownloadTask t) {
		return t.info;
	}

	public static UpdateProgressCallback getCallback(DownloadTask t) {
		return t.callback;
	}

	public static Context getContext(DownloadTask t) {
		return t.context;
	}

	public static Intent getExtra(DownloadTask t) {
		return t.extra;
	}

	public static Handler getHandler(DownloadTask t) {
		return t.handler;
	}

	public static String getFileName(DownloadTask t) {
		return t.fileName;
	}

	public static URL getUrl(DownloadTask t) {
		return t.url;
	}

	/**
	 * Called for the size request and for every range connection, so all requests carry the same
	 * Accept-Charset header.
	 */
	public static void prepareConnection(DownloadTask t, HttpURLConnection conn) {
		conn.setRequestProperty("Accept-Charset", t.charset);
	}

	public static boolean isBlockMode(DownloadTask t) {
		return t.blockMode;
	}

	public static boolean isKeepPartial(DownloadTask t) {
		return t.keepPartial;
	}

	public static int getThreadCount(DownloadTask t) {
		return t.threadCount;
	}

	public static void setFileChanged(DownloadTask t, boolean changed) {
		t.fileChanged = changed;
	}

	public static void setDownloadSize(DownloadTask t, long size) {
		t.info.downloadSize = size;
	}

	public static long getRefreshInterval(DownloadTask t) {
		return t.refreshInterval;
	}
}
