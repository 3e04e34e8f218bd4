/*
 * Maps rows of the download log table to objects and back. insertLog copies a DownloadInfo into a
 * new row through the content resolver. fromCursor rebuilds an object from a row by fixed column
 * positions. sendAndClear reports every completed music row to the server and then deletes those
 * rows. Rows meant to be read here must hold one of the enum's names in the status column, because
 * it is read back with DOWNLOAD_STATUS.valueOf.
 */
package com.telvefen.ddmusic.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvefen.ddmusic.download.DownloadInfo;

import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.NetworkUtils;

public class DownloadLogInfo {

	/**
	 * Resolves to the provider's downloadlogs path, which MarketProvider maps to the download_info
	 * table; appending a pid addresses one row.
	 */
	public final static Uri CONTENT_URI = Uri.withAppendedPath(MarketProvider.CONTENT_URI, "downloadlogs");

	// state of downloading process 
	public static enum DOWNLOAD_STATUS {
		WAITING("WAITING"),
		DOWNLOADING("DOWNLOADING"),
		DOWNLOAD_PAUSE("DOWNLOAD_PAUSE"),
		DOWNLOAD_STOP("DOWNLOAD_STOP"),
		COMPLETED("COMPLETED"),
		FAILED("FAILED"),
		CANCELED("CANCELED"),
		UNINSTALLED("UNINSTALLED");
		
		/**
		 * Each label equals its constant's name, so a label stored in the status column converts
		 * back with valueOf.
		 */
		private final String label;
		private DOWNLOAD_STATUS(String label) {
			this.label = label;
		}
		
		public String getLabel() { return this.label; }
	}
	
	public final int pid;
	public final String appName;
	public final String apkUrl;
	public String saveDir;
	public String apkPath;
	public long downloadSize;
	public long totalSize;
	public long downloadStartTime;
	public long downloadPendingTime;
	public DOWNLOAD_STATUS status;
	public String type;

	/**
	 * Parameter order differs from the table's column order, and fromCursor reorders the columns
	 * to fit it.
	 */
	public DownloadLogInfo(int pid,String appName,String apkUrl,String saveDir,String apkPath,long downloadSize, long totalSize,long downloadStartTime,long downloadPendingTime,DOWNLOAD_STATUS status,String type) {
		this.pid = pid;
		this.appName = appName;
		this.apkUrl = apkUrl;
		this.saveDir = saveDir;
		this.apkPath = apkPath;
		this.downloadSize = downloadSize;
		this.totalSize = totalSize;
		this.downloadStartTime = downloadStartTime;
		this.downloadPendingTime = downloadPendingTime;
		this.status = status;
		this.type = type;
	}

	// reads a row by the column positions of the download log table
	public final static DownloadLogInfo fromCursor(Cursor cursor) {
		// Columns 0-2 feed pid, app name and url; 3-4 the start and pending times; 5-6 the
		// downloaded and total sizes; 7-8 the save dir and apk path; 9 the status; 10 the type. A
		// status text that is not a constant name makes valueOf throw IllegalArgumentException.
		return new DownloadLogInfo(
				cursor.getInt(0),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getString(7),
				cursor.getString(8),
				cursor.getLong(5),
				cursor.getLong(6),
				cursor.getLong(3),
				cursor.getLong(4),
				DOWNLOAD_STATUS.valueOf(cursor.getString(9)),
				cursor.getString(10));
	}

	public final static void insertLog(ContentResolver resolver,DownloadInfo downloadInfo) {
		ContentValues cv = new ContentValues();
		// The pid column takes the download id, and app_name takes the package name.
		cv.put("pid",downloadInfo.downloadId);
		cv.put("app_name", downloadInfo.packageName);
		cv.put("apk_url", downloadInfo.downloadUrl);
		cv.put("save_dir", downloadInfo.saveDir);
		cv.put("apk_path", downloadInfo.apkPath);
		cv.put("download_size", downloadInfo.downloadSize);
		cv.put("total_size", downloadInfo.totalSize);
		cv.put("download_start_time", downloadInfo.startTime);
		cv.put("download_pending_time", downloadInfo.pendingTime);
		cv.put("status", downloadInfo.status.getValue());
		cv.put("type", downloadInfo.type);
		// execute insert SQL statement.
		resolver.insert(CONTENT_URI, cv);
	}
	
	/**
	 * The same where clause picks the rows to report and the rows to delete, so only completed
	 * logs of type "M" (music) are removed.
	 */
	public final static void sendAndClear(Context context) {
		// The username is read once and sent with every report in the loop.
		String usrname = DeviceInfo.getLoginUsername(context);
		// Yields status='COMPLETED' and type='M'.
		String where = String.format("%s='%s' and %s='%s'", "status",DOWNLOAD_STATUS.COMPLETED.getLabel(),"type","M");
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, where, null, null);
		if( c!=null ) {
			while(c.moveToNext()) {
				Logger.verbose("donwloadlog: ", "send download log to server.");
				DownloadLogInfo info = DownloadLogInfo.fromCursor(c);
				// Each report sends the pid and the pending time as decimal strings; for example,
				// pid 42 becomes "42".
				NetworkUtils.sendPacket(DdstoreRequests.reportDownloadRequest(new Integer(info.pid).toString(),Long.toString(info.downloadPendingTime),usrname));
			}
			c.close();
		}
		// The delete runs even when the query returned null, so matching rows are removed whether
		// or not any report was sent.
		context.getContentResolver().delete(CONTENT_URI, where, null);
	}

}
