/*
 * Reads the collected songs from the database on a background thread, wraps each in a
 * MusicListCategoryItem, and posts the list to the UI thread, where it replaces the activity's
 * collect list and becomes the current list. Passes repeat through the static favouriteBusy flag:
 * it is set true, cleared at the start of each pass, and another pass runs if it is true again
 * when a pass ends.
 */
package unnamed;

import com.telvefen.ddmusic.MusicPlayerActivity;

import java.util.ArrayList;

/**
 * 在后台读取收藏信息
 */
public class FavouriteThread extends Thread {

	final MusicPlayerActivity activity;

	public FavouriteThread(final MusicPlayerActivity mactivity) {
		activity = mactivity;
	}

	@Override
	public void run() {
		Logger.debug("MusicPlayer", "FavouriteThread run()");
		MusicPlayerActivity.favouriteBusy = true;
		while (MusicPlayerActivity.favouriteBusy) {
			MusicPlayerActivity.favouriteBusy = false;
			ArrayList<MusicListCategoryItem> categoryItems = new ArrayList<MusicListCategoryItem>();
			ArrayList<OnlineMusicInfo> musicInfos = null;
			// The read holds the lock on the helper object, and the helper is closed before the
			// lock is released.
			synchronized (MusicPlayerActivity.getDbHelper(activity)) {
				MusicPlayerActivity.getDbHelper(activity).getWritableDb();
				musicInfos = MusicPlayerActivity.getDbHelper(activity)
						.getCollectedMusicList();
				MusicPlayerActivity.getDbHelper(activity).close();
			}

			if (musicInfos != null) {
				int size = musicInfos.size();
				MusicListCategoryItem item = null;
				for (int i = 0; i < size; i++) {
					item = new MusicListCategoryItem(
							musicInfos.get(i), i, activity);
					categoryItems.add(item);
				}
			}
			// The shared list is cleared and refilled on the UI thread, before message 1.
			MusicPlayerActivity.getUiHandler(activity).post(new Runnable() {
				@Override
				public void run() {
					MusicPlayerActivity.getCollectSongs(activity).clear();
					MusicPlayerActivity.getCollectSongs(activity).addAll(categoryItems);
					MusicPlayerActivity.setCurrentList(activity, MusicPlayerActivity.getCollectSongs(activity));
				}
			});

		}
		// The activity's thread reference is cleared before message 1 is sent.
		MusicPlayerActivity.setFavouriteThread(activity, null);
		MusicPlayerActivity.getUiHandler(activity).sendEmptyMessage(1);
	}
}
