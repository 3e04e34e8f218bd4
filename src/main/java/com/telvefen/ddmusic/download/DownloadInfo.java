/*
 * Maps one row of the downloads table to a Java object and back. createTable builds the table,
 * queryById and queryByUri fetch one row through the provider at CONTENT_URI, and fromCursor turns
 * the current cursor row into a DownloadInfo. The row key is the pair (pid, type), so both lookups
 * add a "type = ?" selection to narrow a pid to one record. Status is stored as the enum
 * constant's text, which getValue writes and fromCursor reads back with valueOf.
 */
package com.telvefen.ddmusic.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class DownloadInfo implements BaseColumns {
	public static final Uri           CONTENT_URI      = Uri.withAppendedPath(DownloadProvider.AUTHORITY_URI, "downloads");
        
        /**
         * Held in the pid column. The same id may appear once per type, since the primary key is
         * (pid, type).
         */
        public final int                    downloadId;            //任务ID
	public final String                 packageName;    //包名
	public final String                 appName;        //应用名称
	public final String                 downloadUrl;    //下载地址
	public String                       saveDir;        //保存目录
	public String                       apkPath;        //存放apk的路径
	public long                         downloadSize;   //当前下载的byte 大小
	public long                         totalSize;      //apk总大小
	public long                         startTime;      //下载任务开始时间
        public long                         pendingTime;
	public DownloadInfo.DOWNLOAD_STATUS status;         //下载状态
        /**
         * Part of the row key. DownloadService builds its task keys from it and creates tasks only
         * for "M".
         */
        public String                       type;           //类型
        
	public DownloadInfo(int downloadId,
                            String packageName,
                            String appName,
                            String downloadUrl,
                            String saveDir,
                            String apkPath,
                            long downloadSize,
                            long totalSize,
                            long startTime,
                            long pendingTime,
                            DownloadInfo.DOWNLOAD_STATUS status,
                            String type) {
		this.downloadId   = downloadId;
		this.packageName  = packageName;
		this.appName      = appName;
		this.downloadUrl  = downloadUrl;
		this.saveDir      = saveDir;
		this.apkPath      = apkPath;
		this.downloadSize = downloadSize;
                this.totalSize    = totalSize;
		this.startTime    = startTime;
		this.pendingTime  = pendingTime;
		this.status       = status;
                this.type         = type;
	}
        /**
	 * 根据唯一的标识downloadId 和 type 获取该条下载记录信息
	 *
	 * @param resolver getContentResolver()
	 * @param downloadId 应用ID
         * @param type 类型
	 * @return {@link #DownloadInfo} or null
	 */
	public static final DownloadInfo queryById(final ContentResolver resolver, final int downloadId, String type) {
		DownloadInfo entity = null;
		Cursor cursor       = null;
                String sel          = "type = ?";
		try {
			// The appended id makes the provider add pid='id' to the selection, and the type
			// argument completes the (pid, type) key, so at most one row matches. String.valueOf
			// turns a null type into the text "null".
			cursor = resolver.query(ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, downloadId), null, sel, new String[] { String.valueOf(type) }, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					// With a non-empty result this moves from before-first onto the first row,
					// which fromCursor then reads.
					cursor.moveToNext();
					entity = fromCursor(cursor);
				}
			}
		} finally {
			// Closing in finally releases the cursor even when fromCursor throws on an unknown
			// status.
			if (null != cursor) {
                                cursor.close();
                        }
		}
		return entity;
	}

	/**
	 * 根据 uri 和 type 获取该条下载记录信息
	 *
	 * @param resolver getContentResolver()
	 * @param uri Uri
	 * @param type  类型
	 * @return {@link #DownloadInfo} or null
	 */
	public static final DownloadInfo queryByUri(final ContentResolver resolver, final Uri uri, String type) {
		DownloadInfo entity = null;
		Cursor cursor       = null;
                String sel      = "type = ?";
		try {
			// Unlike queryById, the caller supplies the URI. With the collection URI every row of
			// this type matches, and only the first one is returned.
			cursor = resolver.query(uri, null, sel, new String[] { String.valueOf(type) }, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					entity = fromCursor(cursor);
				}
			}
		} finally {
			if (null != cursor) {
                                cursor.close();
                        }
		}
		return entity;
	}

	/**
	 * 根据游标信息返回应用下载对象
	 *
	 * @param cursor 数据游标
	 * @return 应用下载对象
	 */
	public static final DownloadInfo fromCursor(Cursor cursor) {
		// Columns are read by position, so the cursor must carry the full column set in
		// createTable order, as a null projection does. The status column holds an enum constant
		// name, and valueOf throws for any other text or for null.
		// 列顺序与 createTable 一致
		return new DownloadInfo(cursor.getInt(0),
                                          cursor.getString(1),
                                          cursor.getString(2),
                                          cursor.getString(3),
                                          cursor.getString(4),
                                          cursor.getString(5),
                                          cursor.getLong(6),
                                          cursor.getLong(7),
                                          cursor.getLong(8),
                                          cursor.getLong(9),
                                          DownloadInfo.DOWNLOAD_STATUS.valueOf(cursor.getString(10)),
                                          cursor.getString(11));
	}

	/**
	 * 创建表
	 *
	 * @param db SQLiteDatabase
	 */
	public static final void createTable(SQLiteDatabase db) {
                // Produces, for example, "CREATE TABLE downloads (pid INTEGER, package_name TEXT
                // NOT NULL, ..., type TEXT NOT NULL, PRIMARY KEY (pid,type))". The column order
                // here is the position order that fromCursor relies on.
                StringBuilder builder = new StringBuilder();
                builder.append("pid").append(" INTEGER, ");
                builder.append("package_name").append(" TEXT NOT NULL, ");
                builder.append("app_name").append(" TEXT NOT NULL, ");
                builder.append("download_url").append(" TEXT NOT NULL, ");
                builder.append("save_dir").append(" TEXT, ");
                builder.append("apk_path").append(" TEXT, ");
                builder.append("download_size").append(" LONG, ");
                builder.append("total_size").append(" LONG, ");
                builder.append("download_start_time").append(" LONG, ");
                builder.append("download_pending_time").append(" LONG, ");
                builder.append("status").append(" TEXT NOT NULL, ");
                builder.append("type").append(" TEXT NOT NULL, ");
                // The composite key lets one pid exist under several types, which is why the
                // lookups here also filter on type.
                builder.append("PRIMARY KEY (").append("pid").append(",").append("type").append(")");

		db.execSQL(String.format("CREATE TABLE %s (%s);", "downloads", builder.toString()));
	}

	/**
	 * Each constant's value equals its own name, so the text written through getValue is accepted
	 * back by valueOf in fromCursor.
	 */
	public static enum DOWNLOAD_STATUS {
		WAITING("WAITING"),
		DOWNLOADING("DOWNLOADING"),
		DOWNLOAD_PAUSE("DOWNLOAD_PAUSE"),
	        DOWNLOAD_STOP("DOWNLOAD_STOP"),
		COMPLETED("COMPLETED"),
		FAILED("FAILED"),
		CANCELED("CANCELED");
		private final String value;
		DOWNLOAD_STATUS(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
}
