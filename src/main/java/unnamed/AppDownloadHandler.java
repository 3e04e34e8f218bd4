/*
 * Runs the download screen's message loop for AppDownloadActivity, reading and changing its views,
 * adapter and static flags through the activity's static accessors. Message 1 marks the data as
 * changed, shows the loading bar and starts a reload. Message 2 redraws the list with the play
 * service's current track and playback state, unless the active flag shows a newer change, in
 * which case it reloads again. Messages 4 and 102 hand playback work to new threads, and 103 only
 * refreshes the adapter.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.telvefen.ddmusic.AppDownloadActivity;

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
      AppDownloadActivity.getLoadingBar(activity).setVisibility(View.VISIBLE);
      // Setting the shared active flag keeps ListRefreshThread's loop going for one more refresh,
      // so a change made during a running refresh is still picked up.
      AppDownloadActivity.setActive(true);
      // reloadData runs only when getDataThread returns null.
      if (AppDownloadActivity.getDataThread() == null) {
        AppDownloadActivity.reloadData(activity);
      }
      break;
    case 2:
      Logger.verbose("AppDownloadActivity", "loaded downloading data.");
      // A set active flag here means a change was flagged after ListRefreshThread last cleared it,
      // so the items are reloaded instead of drawn.
      if (!AppDownloadActivity.isActive()) {
        if (AppDownloadActivity.getPlayService(activity) != null) {
          try {
            AppDownloadActivity.getAdapter(activity).currentTrack = AppDownloadActivity.getPlayService(activity).getCurrentTrack();
            AppDownloadActivity.getAdapter(activity).playbackState = AppDownloadActivity.getPlayService(activity)
                .getPlaybackState();
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
        // A single item counts as no data: size 1 hides the list and shows the no-data view, while
        // 0 or two or more items show the list.
        if (AppDownloadActivity.getItems(activity).size() == 1) {
          AppDownloadActivity.getDownloadList(activity).setVisibility(View.GONE);
          AppDownloadActivity.getNoDataView(activity).setVisibility(View.VISIBLE);
        } else {
          AppDownloadActivity.getDownloadList(activity).setVisibility(View.VISIBLE);
          AppDownloadActivity.getNoDataView(activity).setVisibility(View.GONE);
        }
        AppDownloadActivity.getAdapter(activity).notifyDataSetChanged();
        AppDownloadActivity.getLoadingBar(activity).setVisibility(View.GONE);
      } else {
        AppDownloadActivity.reloadData(activity);
      }
      break;
  
    case 4:
      Logger.verbose("AppDownloadActivity", "play stop");
      new Thread(new PlaybackStopRunnable(activity)).start();
      break;
  
    case 103:
  
      AppDownloadActivity.getAdapter(activity).notifyDataSetChanged();
      break;
  
    case 102: // download index
      Logger.verbose("AppDownloadActivity", "play index");
      if (AppDownloadActivity.getPlayService(activity) != null) {
        int index = msg.arg1;
        // arg1 must index an element of the item list that is a DownloadListItem; otherwise get or
        // the cast throws.
        DownloadListItem item = (DownloadListItem) AppDownloadActivity.getItems(activity).get(index);
  
        try {
          AppDownloadActivity.getPlayService(activity).playPrevious();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        DownloadedSongPlayRunnable play = new DownloadedSongPlayRunnable(activity, item);
        new Thread(play).start();
      }
      break;
  
    default:
      break;
    }
  
  }
}
