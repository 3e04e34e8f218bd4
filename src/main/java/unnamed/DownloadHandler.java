package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadInfo.DOWNLOAD_STATUS;
import com.telvefen.ddmusic.download.DownloadTask;

public class DownloadHandler extends Handler {
	final DownloadTask task;

	public DownloadHandler(DownloadTask downloadTask) {
		task = downloadTask;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (DownloadTask.getCallback(task) == null) {
			return;
		}
		String where;
		Uri uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, DownloadTask.getDownloadInfo(task).downloadId);
		where = String.format("%s='%s'", "type", DownloadTask.getDownloadInfo(task).type);
		switch (msg.what) {
		case 1:
			ContentValues values = new ContentValues();
			DownloadTask.getDownloadInfo(task).status = DOWNLOAD_STATUS.COMPLETED;
			values.put("status", DOWNLOAD_STATUS.COMPLETED.getValue());
			values.put("apk_path", DownloadTask.getDownloadInfo(task).apkPath);
			values.put("download_size", DownloadTask.getDownloadInfo(task).totalSize);
			DownloadTask.getContext(task).getContentResolver().update(uri, values, where, null);
			DownloadTask.getCallback(task).notifyResult(2,
								DownloadTask.getDownloadInfo(task), DownloadTask.getExtra(task));
			break;
		case 2:
			task.stopDownload();
			DownloadTask.getDownloadInfo(task).status = DOWNLOAD_STATUS.FAILED;
			values = new ContentValues();
			values.put("status", DOWNLOAD_STATUS.FAILED.getValue());
			values.put("download_size", DownloadTask.getDownloadInfo(task).downloadSize);
			DownloadTask.getContext(task).getContentResolver().update(uri, values, where, null);
			DownloadTask.getCallback(task).notifyResult(3,
								DownloadTask.getDownloadInfo(task), DownloadTask.getExtra(task));
			break;
		case 3:
			DownloadTask.getDownloadInfo(task).status = DOWNLOAD_STATUS.CANCELED;
			DownloadTask.getContext(task).getContentResolver().delete(uri, where, null);
			DownloadTask.getCallback(task).notifyResult(4,
								DownloadTask.getDownloadInfo(task), DownloadTask.getExtra(task));
			break;
		}
	}

}
