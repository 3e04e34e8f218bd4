package unnamed;

import android.os.RemoteException;

import com.telvefen.ddmusic.AppDownloadActivity;

/**
 * Hands the row's song to the play service (playTrack plays it) away from the caller's thread. A RemoteException is
 * printed and dropped.
 */
public class DownloadedSongPlayRunnable implements Runnable {
	
	final AppDownloadActivity activity;
	
	DownloadListItem item;
	
	
	public  DownloadedSongPlayRunnable(AppDownloadActivity activity, DownloadListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		try {

			AppDownloadActivity.getPlayService(activity).playTrack(item.songInfo);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
