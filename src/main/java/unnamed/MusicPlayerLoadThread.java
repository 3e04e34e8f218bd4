/*
 * Background thread that loads the stored search tags for "6" into the activity. It then sends the
 * message code the activity reports to the activity's mainHandler, so the handler's thread learns
 * that the keywords are ready.
 */
package unnamed;

import android.os.Message;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class MusicPlayerLoadThread extends Thread
{
	final MusicPlayerActivity activity;
	
	public MusicPlayerLoadThread(MusicPlayerActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		StoreDatabase storeDB = new StoreDatabase(activity);
		storeDB.getWritableDb();
		MusicPlayerActivity.setSearchKeywords(activity, storeDB.getSearchTags("6"));
		storeDB.close();
		Message msg = new Message();
		msg.what = MusicPlayerActivity.getKeywordsWhat(activity);
		activity.mainHandler.sendMessage(msg);
	}
}
