package unnamed;

import android.os.Message;

import com.telvefen.ddmusic.MusicSearchListViewActivity;

public class MusicSearchThread extends Thread {

	final MusicSearchListViewActivity activity;

	public MusicSearchThread(final MusicSearchListViewActivity mactivity) {
		activity = mactivity;
	}

	/**
	 * Loads type "6" search tags off the UI thread and stores them in the activity. It then posts
	 * tagsLoadedWhat as the message code, after the result is set.
	 */
	@Override
	public void run() {
		StoreDatabase mStoreDatabase = new StoreDatabase(activity);
		mStoreDatabase.getWritableDb();
		MusicSearchListViewActivity.setResultList(activity, mStoreDatabase.getSearchTags("6"));
		mStoreDatabase.close();
		Message msg = new Message();
		msg.what = MusicSearchListViewActivity.getTagsLoadedWhat(activity);
		activity.mainHandler.sendMessage(msg);
	}
}
