package unnamed;

import android.os.RemoteException;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * Plays a favourite or catalogue row on the play service, away from the UI thread. A
 * RemoteException is printed and dropped.
 */
public class SongPlayRunnable implements Runnable {

	final MusicPlayerActivity activity;

	final MusicListCategoryItem item;

	public SongPlayRunnable(MusicPlayerActivity activity, MusicListCategoryItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		try {
			MusicPlayerActivity.getPlayService(activity).playTrack(item.listItemInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
