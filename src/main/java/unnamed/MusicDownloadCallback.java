/*
 * Download-task callback for music. createDownloadInfo prepares or resumes a row in the download
 * provider and marks the music row as downloading. notifyResult applies a task's finish, failure
 * or cancel outcome to both providers, the notifications and broadcasts. One shared instance
 * serves the DownloadService, which it also uses to look up and remove tasks. After each result it
 * starts the next waiting task and stops the service once the task map is empty, all under the
 * notificator lock.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.telvefen.ddmusic.Notificator;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadInfo.DOWNLOAD_STATUS;
import com.telvefen.ddmusic.download.DownloadService;
import com.telvefen.ddmusic.download.DownloadTask;
import com.telvefen.ddmusic.provider.DownloadLogInfo;
import com.telvefen.ddmusic.provider.MarketMusicInfo;
import com.telvefen.ddmusic.provider.MarketMusicInfo.MusicStatus;

public class MusicDownloadCallback implements
		DownloadTask.UpdateProgressCallback {
	private static String logTag = "UpdateProgressMusic";

	/**
	 * Created on the first getInstance call. Later calls return it with the service and
	 * notificator from that first call and ignore their argument.
	 */
	private static MusicDownloadCallback instance = null;

	private Notificator notificator = null;

	private DownloadService service = null;

	public static DownloadTask.UpdateProgressCallback getInstance(DownloadService service) {
		if (instance == null) {
			instance = new MusicDownloadCallback();
			instance.service = service;
			instance.notificator = service.notificator;
		}
		return instance;
	}

	@Override
	public DownloadInfo createDownloadInfo(Uri requestUri, String action, String savePath) {
		ContentResolver resolver = this.service.getContentResolver();
		MarketMusicInfo musicInfo = MarketMusicInfo.fromUriResolver(resolver,
				requestUri);

		// When no music row exists for the URI, a toast is shown and null is returned.
		if (musicInfo == null) {
			Toast.makeText(this.service, R.string.dialog_error_download_msg,
					Toast.LENGTH_LONG).show();
			return null;
		}

		// Selects this music's download rows, with the id put in unquoted: musicId 42 gives " pid
		// = 42 and type = 'M'".
		String where = String.format(" %s = %s and %s = '%s'", "pid",
				musicInfo.musicId, "type", "M");

		// An existing task for this music also returns null, without touching either provider.
		if (this.service.getTask(musicInfo.musicId, this) != null) {
			// a task for this music already exists
			return null;
		} else {
			DownloadInfo info = DownloadInfo
					.queryById(resolver, musicInfo.musicId, "M");
			boolean needReplace = true;
			// A row that is downloading or paused keeps its data and is only set back to waiting.
			// A missing row, or one with any other status, is deleted and inserted fresh, which
			// resets its start time.
			if (info != null
					&& (info.status.equals(DOWNLOAD_STATUS.DOWNLOADING)
							|| info.status.equals(DOWNLOAD_STATUS.DOWNLOAD_PAUSE))) {
				// a running or paused download is not replaced
				needReplace = false;
			}

			ContentValues values = new ContentValues();
			if (needReplace) {
				resolver.delete(DownloadInfo.CONTENT_URI, where, null);
				values.put("pid", musicInfo.musicId);
				values.put("package_name", musicInfo.musicName);
				values.put("app_name", musicInfo.musicName);
				values.put("download_url", musicInfo.fullHighlyUrl);
				values.put("save_dir", savePath);
				values.put("download_start_time", System.currentTimeMillis());

				values.put("status", DOWNLOAD_STATUS.WAITING.getValue());
				values.put("type", "M");
				resolver.insert(DownloadInfo.CONTENT_URI, values);
				values.clear();
			} else {
				// download resume
				values.put("status", DOWNLOAD_STATUS.WAITING.getValue());
				resolver.update(DownloadInfo.CONTENT_URI, values, where, null);
				values.clear();
			}

			values.put("music_status", MusicStatus.DOWNLOADING.toString());
			resolver.update(requestUri, values, null, null);
			// Re-reads the row just written so the caller gets it as stored.
			return DownloadInfo.queryById(resolver, musicInfo.musicId, "M");
		}
	}

	@Override
	public void notifyResult(int event, DownloadInfo downloadInfo, Intent serviceIntent) {
		Uri uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI,
				downloadInfo.downloadId);
		int downloadId = downloadInfo.downloadId;
		ContentValues values = new ContentValues();

		final ContentResolver resolver = this.service.getContentResolver();
		// Results are applied under the notificator lock, so two tasks finishing together neither
		// interleave their provider updates nor both start the next task.
		synchronized (this.notificator) {
			switch (event) {
			// The path that ends with the Downloaded broadcast. It clears the progress
			// notifications, shows completion, drops the download row, records the file path and
			// downloaded status on the music row, and broadcasts both ID and PATH.
			case 2:
				Logger.verbose(logTag, "Download file is " + downloadInfo.apkPath + ".");

				this.notificator.cancelNotification(downloadId);
				this.notificator.cancelNotificationByTag(downloadInfo.packageName);
				this.notificator.showDownloadComplete(downloadInfo);
				resolver.delete(uri, null, null);
				values.put("full_highly_path", downloadInfo.apkPath);
				values.put("music_status", MusicStatus.DOWNLOADED.getLabel());
				resolver.update(
						ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI,
								downloadInfo.downloadId), values, null, null);
				this.service.removeTask(downloadInfo.downloadId, this);
				// the report goes over the network, so off the main thread; reports go out one at
				// a time, and no log is inserted while another report runs
				final DownloadService reporter = this.service;
				new Thread() {
					public void run() {
						synchronized (DownloadLogInfo.class) {
							DownloadLogInfo.insertLog(resolver, downloadInfo);
							DownloadLogInfo.sendAndClear(reporter);
						}
					}
				}.start();
				Intent finishedIntent = new Intent(
				"com.telvefen.ddmusic.UpdateProgressMusic.Downloaded");
				finishedIntent.putExtra("ID", downloadId);
				finishedIntent.putExtra("PATH", downloadInfo.apkPath);
				this.service.sendBroadcast(finishedIntent);

				break;
			// The DownloadFail path mirrors the finish path, but it marks the music failed, logs
			// synchronously, shows a toast and broadcasts only the ID.
			case 3:

				this.notificator.cancelNotificationByTag(downloadInfo.packageName);
				resolver.delete(uri, null, null);
				values.put("full_highly_path", downloadInfo.apkPath);
				values.put("music_status",
						MusicStatus.DOWNLOAD_FAILED.getLabel());
				resolver.update(
						ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI,
								downloadInfo.downloadId), values, null, null);
				DownloadLogInfo.insertLog(resolver, downloadInfo);
				this.service.removeTask(downloadInfo.downloadId, this);
				Toast.makeText(this.service, this.service.getText(R.string.msg_download_failed),
						Toast.LENGTH_SHORT).show();

				Intent failedIntent = new Intent(
				"com.telvefen.ddmusic.UpdateProgressMusic.DownloadFail");
				failedIntent.putExtra("ID", downloadId);
				this.service.sendBroadcast(failedIntent);

				break;
			// The DownloadCancel path leaves the download row and notifications untouched and
			// marks the music failed before broadcasting the ID.
			case 4:
				values.put("full_highly_path", downloadInfo.apkPath);
				values.put("music_status",
						MusicStatus.DOWNLOAD_FAILED.getLabel());
				resolver.update(
						ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI,
								downloadInfo.downloadId), values, null, null);
				DownloadLogInfo.insertLog(resolver, downloadInfo);
				this.service.removeTask(downloadInfo.downloadId, this);

				Intent cancelIntent = new Intent(
				"com.telvefen.ddmusic.UpdateProgressMusic.DownloadCancel");
				cancelIntent.putExtra("ID", downloadId);
				this.service.sendBroadcast(cancelIntent);

				break;
			}

			// start the next waiting task, if any
			if (DownloadService.tasks.size() > 0) {
				// Iterates over an array copy of the task map's values. The first task with status
				// 0 is started if its thread is not alive, and the loop stops there either way.
				for (DownloadTask innerTask : (DownloadTask[]) DownloadService.tasks.values().toArray(
						new DownloadTask[] {})) {
					if (innerTask != null && innerTask.getStatus() == 0) {
						if (!innerTask.isAlive()) {
							innerTask.start();
						}
						break;
					}
				}
			}

			// Stops the service once no tasks remain (not before: other tasks may still run).
			if (DownloadService.tasks.size() == 0) {
				this.service.stopService(serviceIntent);
			}
		}
	}
}
