package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.telvefen.ddmusic.AppDownloadActivity;

/**
 * Drives the download list screen from messages. Message 2 redraws the list, and it is also sent
 * by the service connection and ListRefreshThread.
 */
public class AppDownloadHandler extends Handler {
  final AppDownloadActivity activity;

  public AppDownloadHandler(AppDownloadActivity context) {
    this.activity = context;
  }

  @Override
  public void handleMessage(final Message msg) {
    switch (msg.what) {
    case 1:
      Logger.verbose("AppDownloadActivity", "MyDownloadActivity: MusicInfo DataChange");
      activity.loadingBar.setVisibility(View.VISIBLE);
      AppDownloadActivity.setActive(true);
      // reloadData runs only when uploadUserInfo returns null.
      if (AppDownloadActivity.uploadUserInfo() == null) {
        activity.reloadData();
      }
      break;
    case 2:
      Logger.verbose("AppDownloadActivity", "loaded downloading data.");
      // The list is drawn only when no refresh is pending. Otherwise another reload starts, and
      // its thread sends 2 again when done.
      if (!AppDownloadActivity.isActive()) {
        if (activity.playService != null) {
          try {
            activity.adapter.nextTrack = activity.playService.getNextTrack();
            activity.adapter.repeatMode = activity.playService
                .getRepeatMode();
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
        // A single item counts as empty, so the list shows only with two or more items.
        if (activity.items.size() == 1) {
          activity.downloadList.setVisibility(View.GONE);
          activity.noDataView.setVisibility(View.VISIBLE);
        } else {
          activity.downloadList.setVisibility(View.VISIBLE);
          activity.noDataView.setVisibility(View.GONE);
        }
        activity.adapter.notifyDataSetChanged();
        activity.loadingBar.setVisibility(View.GONE);
      } else {
        activity.reloadData();
      }
      break;
  
    case 4:
      Logger.verbose("AppDownloadActivity", "play stop");
      new Thread(new DownloadStopRunnable(activity)).start();
      break;
  
    case 103:
  
      activity.adapter.notifyDataSetChanged();
      break;
  
    case 102: // download index
      Logger.verbose("AppDownloadActivity", "play index");
      if (activity.playService != null) {
        int index = msg.arg1;
        // arg1 must be a valid index into items.
        DownloadListItem item = activity.items.get(index);
  
        try {
          activity.playService.playPrevious();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        // Message 2 is sent before the download thread starts, so the list is redrawn at once.
        activity.handler.sendEmptyMessage(2);
        DownloadRunnable play = new DownloadRunnable(activity, item);
        new Thread(play).start();
      }
      break;
  
    default:
      break;
    }
  
  }
}
