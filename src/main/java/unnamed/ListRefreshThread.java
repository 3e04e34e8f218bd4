/*
 * Coalesces refresh requests: each round clears the shared active flag, waits 500 ms and refreshes
 * the music data, and a flag set again during that round causes another round. When done it clears
 * the data thread reference and sends message 2 to redraw.
 */
package unnamed;

import com.telvefen.ddmusic.AppDownloadActivity;

public class ListRefreshThread extends Thread {
  final AppDownloadActivity activity;

  public ListRefreshThread(AppDownloadActivity appDownloadActivity) {
    this.activity = appDownloadActivity;
  }

  @Override
  public void run() {
    while (AppDownloadActivity.isActive()) {
      AppDownloadActivity.setActive(false);

      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      AppDownloadActivity.refreshMusicData(activity);
    }
    AppDownloadActivity.setDataThread(null);
    AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
  }
}
