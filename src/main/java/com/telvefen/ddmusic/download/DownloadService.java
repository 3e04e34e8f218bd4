/*
 * Runs downloads as a started service. onStart either reloads saved rows from the downloads table
 * (the loadhistory action) or builds a new DownloadInfo from the intent's URI. Both routes go
 * through startTask, which derives a file name, wraps the record in a DownloadTask and keeps it in
 * the static tasks map. After a task is started, one DownloadUpdateThread is created if none
 * exists and the static updating flag is clear. getInstance lets other code reach the running
 * service through the static instance set in onCreate, starting the service first when needed.
 */
package com.telvefen.ddmusic.download;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.telvefen.ddmusic.Notificator;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.provider.MarketMusicInfo;
import com.telvefen.ddmusic.provider.MarketMusicInfo.MusicStatus;

import java.util.HashMap;
import java.util.List;

import unnamed.DeviceInfo;
import unnamed.DownloadUpdateThread;
import unnamed.Logger;
import unnamed.MusicDownloadCallback;

public class DownloadService extends Service {
        /**
         * One progress thread is shared by all tasks. It is started only when the updating flag
         * is clear and no thread exists yet.
         */
        private static DownloadUpdateThread updateThread = null;
	/**
	 * onStart only reads this flag, before it starts a progress thread; setUpdating writes it.
	 */
	private static boolean updating = false;
        private static DownloadService instance = null;
  
        /**
         * Maps keys such as "M42" (type followed by downloadId) to DownloadTask objects. getTask
         * and removeTask build the same key.
         */
        public static HashMap tasks = new HashMap();
	public Notificator notificator;

	private DownloadTask.UpdateProgressCallback progressCallback;
	private int updateInterval = 800;       // 更新间隔

        public DownloadService(){
                super();
        }

	/**
	 * Static accessor for the instance's interval, which nothing in this class changes from 800.
	 */
	public static int getUpdateInterval(DownloadService obj) {
		return obj.updateInterval;
	}

	public static DownloadService getInstance(final Context context) {
		// This polls once a second until onCreate sets instance. onCreate runs on the main thread,
		// so there it only starts the service and returns the instance it has (maybe null).
		if (null == instance) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction("action.downloadservice.loadhistory");
			// The start intent carries the loadhistory action, so starting the service this way
			// also resumes the downloads saved in the table.
			context.startService(intent);

			while (instance == null && Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns its argument, so callers can assign and use the thread in one expression.
	 */
	public static DownloadUpdateThread setUpdateThread(DownloadUpdateThread obj) {
		updateThread = obj;
                return obj;
	}
	
	public static boolean isUpdating() {
		return updating;
	}
	
	public static boolean setUpdating(boolean updating) {
		DownloadService.updating = updating;
                return updating;
	}
	

	/**
	 * 根据应用 ID和更新接口获取下载任务
	 * 
	 * @param id
	 *            应用ID
	 * @param progressCallback
	 *            更新接口
	 * @return 下载任务
	 */
	public DownloadTask getTask(int id, final DownloadTask.UpdateProgressCallback progressCallback) {
                DownloadTask task = null;
		// Only music callbacks have tasks here. Any other callback type gets null, as does an id
		// with no "M" entry.
		if (progressCallback instanceof MusicDownloadCallback) {
			task = (DownloadTask)tasks.get("M" + id);
		}
		return task;
	}
	
	/**
	 * 创建一个下载任务并且将任务加入到队列中去.
	 * @param entity 应用下载对象
         * @param intent Intent
         * @param toastType Toast类型
	 */
	public void startTask(final DownloadInfo entity,Intent intent ,int toastType) {
                int queryIndex = entity.downloadUrl.indexOf("?");
                String downloadFileName;
                if (queryIndex > 0) {
                        downloadFileName   = entity.downloadUrl.substring(entity.downloadUrl.substring(0, queryIndex).lastIndexOf("/") + 1, queryIndex);
                } else {
                        // Without a query the name is everything after the last slash, or the
                        // whole URL when it has no slash, since lastIndexOf returns -1.
                        downloadFileName   = entity.downloadUrl.substring(entity.downloadUrl.lastIndexOf("/") + 1, entity.downloadUrl.length());
                }

                DownloadTask task = null;
                if("M".equals(entity.type))
                        task = new DownloadTask(entity, intent, downloadFileName, "utf-8", this, true,toastType, progressCallback);
		// A task with the same type and id replaces the old map entry, so the map size does not
		// grow.
		tasks.put(entity.type + entity.downloadId, task);
		task.setRetryCount(5L);

		// 最大3个任务下载
		if(tasks.size() <= 3) {
			// The size check counts the task just added, so the first three entries start at once
			// and later ones are stored without being started here.
			task.start();
		}
	}
	
	public void pauseTask(final DownloadTask task, DownloadInfo entity) {
                if (null != task)
                        task.pauseDownload();
	}
	
	public void removeTask(int id, DownloadTask.UpdateProgressCallback progressCallback) {
		if (progressCallback instanceof MusicDownloadCallback) {
			tasks.remove("M" + id);
		}
	}
	
	public void stopTask(final DownloadTask task, DownloadInfo entity) {
		if (null != task) 
			task.stopDownload();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Clients must use startService intents, because binding always fails.
		throw new UnsupportedOperationException("Cannot bind to Market Download Service");
	}

	@Override
	public void onCreate() {
		Logger.verbose("Download Service", "============> Download Service onCreate");
		// A service created again after its destroy replaces the old instance.
		instance = this;

		// Both collaborators are fetched here, before any onStart, because startTask and onStart
		// use them.
		notificator      = Notificator.getInstance(this);
		progressCallback = MusicDownloadCallback.getInstance(this);
	}

	@Override
	public void onDestroy() {
		Logger.verbose("Download Service", "============> Download Service onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String sel;
                Uri updateUri;
		Logger.verbose("Download Service", "============> Download Service onStart");
		// A null intent carries nothing to do, so it is ignored.
		if (null == intent)
			return;
		
		Uri uri = intent.getData();
		ContentResolver resolver = getContentResolver();
		if  (null != (intent.getAction()) && intent.getAction().equals("action.downloadservice.loadhistory")) {
			Cursor cursor = resolver.query(DownloadInfo.CONTENT_URI, null, null, null, null);
			if (null != cursor) {
                                while (cursor.moveToNext()) {
                                        DownloadInfo entity = DownloadInfo.fromCursor(cursor);
					// A row still marked DOWNLOADING is first saved as DOWNLOAD_PAUSE, addressed
					// by pid and type. It is then restarted with toast type 5, like a paused row.
					if (entity.status.equals(DownloadInfo.DOWNLOAD_STATUS.DOWNLOADING)) {
                                                sel = "type = ?";
						updateUri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, entity.downloadId);
						ContentValues values = new ContentValues();
						values.put("status", DownloadInfo.DOWNLOAD_STATUS.DOWNLOAD_PAUSE.getValue());
						resolver.update(updateUri, values, sel, new String[] { String.valueOf(entity.type) });
						startTask(entity, intent, 5);
						notificator.showDownloadProgress(entity, 100);
						if (!updating && updateThread == null) {
							updateThread = new DownloadUpdateThread(this);
							updateThread.start();
						}
					} else if (entity.status.equals(DownloadInfo.DOWNLOAD_STATUS.DOWNLOAD_PAUSE)) {
						startTask(entity, intent, 5);
						notificator.showDownloadProgress(entity, 100);
						if (!updating && updateThread == null) {
							updateThread = new DownloadUpdateThread(this);
							updateThread.start();
						}
					} else {
                                                // Every other status (waiting, stopped, completed,
                                                // failed or canceled) drops the download row and
                                                // marks the music record with the same id as
                                                // DOWNLOAD_FAILED.
                                                sel = "type = ?";
                                                updateUri   = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, entity.downloadId);
                                                resolver.delete(updateUri, sel, new String[] { String.valueOf(entity.type) });
                                                ContentValues values = new ContentValues();
                                                updateUri = ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, entity.downloadId);
                                                values.put("music_status", MarketMusicInfo.MusicStatus.DOWNLOAD_FAILED.getLabel());
                                                getContentResolver().update(updateUri, values, null, null);
                                        }
                                }
                                cursor.close();
			}
			return;
		}
		// From this point a new download needs both a data URI and the DOWNLOAD_DIR extra naming
		// the save directory.
		if (null == uri || !intent.hasExtra("DOWNLOAD_DIR"))	
			return;

		Cursor cursor = null;
                DownloadInfo info = null;
		try {
                        if (!DeviceInfo.isNetworkAvailable(this)) {
                                Toast.makeText(this, R.string.msg_networkerror, Toast.LENGTH_LONG).show();
                                return;
                        }
                        String savePath = null;
                        savePath = intent.getStringExtra("DOWNLOAD_DIR");
                        Logger.verbose("Download Service", "URI:"+uri);
                        List<String> segments = uri.getPathSegments();
                        // Only URIs whose first path segment is "musics" are built into a download
                        // record, by the music callback. Others show an error toast and start
                        // nothing.
                        if ("musics".equals(segments.get(0))) {
                                info = progressCallback.createDownloadInfo(uri, intent.getAction(), savePath);
                        } else {
                                Toast.makeText(this, R.string.dialog_error_download_msg, Toast.LENGTH_LONG).show();
                        }

			// info stays null for non-music URIs or when createDownloadInfo returns null, and then
			// nothing starts. New downloads use toast type 0.
			if(info != null) {
				startTask(info, intent, 0);
				notificator.showDownloadProgress(info, 100);
				if (!updating && updateThread == null) {
                                        updateThread = new DownloadUpdateThread(this);
                                        updateThread.start();
				}
			}
		} finally {
			if (null != cursor)
				cursor.close();
		}
	}

}
