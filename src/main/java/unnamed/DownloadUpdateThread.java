/*
 * Polls the download content provider and brings each in-memory DownloadTask in line with the
 * status stored for it. Each pass holds the notificator lock while it reads every row, finds the
 * task by key, and pauses, stops or reports progress for it depending on row status and task
 * status. The loop runs while DownloadService's updating flag is set, sleeps for the service's
 * update interval between passes, and stops itself after four passes in a row find no rows. On
 * exit it clears the shared thread reference and the flag.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadInfo.DOWNLOAD_STATUS;
import com.telvefen.ddmusic.download.DownloadService;
import com.telvefen.ddmusic.download.DownloadTask;

public class DownloadUpdateThread extends Thread {
  final DownloadService service;

  public DownloadUpdateThread(DownloadService downloadService) {
    this.service = downloadService;
  }

  @Override
  public void run() {
    Logger.verbose("Download Service", "DownloadService -- Update Thread running");
    // The updating flag serves as the loop's run flag. It is cleared on timeout and on exit.
    DownloadService.setUpdating(true);
    int count = 0;
    try {
      while (DownloadService.isUpdating()) {
        boolean hasDownloadTask = false;
        // Locking the notificator serializes this pass with any other code that synchronizes on
        // the same object.
        synchronized (service.notificator) {
          ContentResolver resolver = service.getContentResolver();
          Cursor cursor = resolver.query(DownloadInfo.CONTENT_URI, null, null, null, null);
          if (cursor != null) {
            while (cursor.moveToNext()) {
              DownloadInfo info = DownloadInfo.fromCursor(cursor);
              // Tasks are keyed by type concatenated with downloadId, so type "M" with id 12 looks
              // up "M12". A row with no task still counts as present but is not reconciled.
              DownloadTask task = (DownloadTask) DownloadService.tasks.get(info.type + info.downloadId);
              // any stored download keeps the update loop alive
              hasDownloadTask = true;
              if (task == null) {
                continue;
              }
              if (info.status == DOWNLOAD_STATUS.DOWNLOADING) {
                // A task status of 5 while the row says downloading sends the task through
                // pauseTask, which the log calls a restart.
                if (task.getStatus() == 5) {
                  Logger.verbose("Download Service", "restart download.");
                  service.pauseTask(task, info);
                }
                if (info.type.equals("M")) {
                  service.notificator.showDownloadProgress(info, 100);
                }
              } else if (info.status == DOWNLOAD_STATUS.CANCELED) {
                service.stopTask(task, info);
                service.notificator.cancelNotificationByTag(info.packageName);
              } else if (info.status == DOWNLOAD_STATUS.DOWNLOAD_PAUSE
                  && task.getStatus() == 1) {
                Logger.verbose("Download Service", "pause download.");
                service.pauseTask(task, info);
              }

            }
            cursor.close();
          }
        }
        if (!hasDownloadTask) {
          count++;
          // count holds consecutive passes with no rows: the fourth such pass (count 4) ends the
          // loop, and any pass with rows resets it to 0.
          if (count > 3) {
            DownloadService.setUpdating(false);
            Logger.verbose("Download Service", "update timeout.");
            break;
          }
        } else {
          count = 0;
        }

        sleep(DownloadService.getUpdateInterval(service));
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Reached after a timeout, a cleared flag or an interrupt, releasing the shared thread
    // reference and the updating flag.
    DownloadService.setUpdateThread(null);
    DownloadService.setUpdating(false);
  }
}
