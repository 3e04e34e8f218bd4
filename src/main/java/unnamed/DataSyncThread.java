package unnamed;

import java.util.List;

import com.telvefen.ddmusic.HomePageActivity;

/**
 * Start-up sync: fetches the portrait number-to-url map into the database. With no reply from the
 * server it marks the connection failed and asks for the network-error dialog (1); otherwise it
 * reports the sync done (2).
 */
public class DataSyncThread extends Thread {
	final HomePageActivity activity;

	public DataSyncThread(HomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String reply = NetworkUtils.sendAndReceive(DdstoreRequests.syncPortraitRequest());
		if (isInterrupted()) {
			return;
		}
		if (reply == null) {
			HomePageActivity.setConnectionFailed(activity, true);
			HomePageActivity.getFrameHandler(activity).sendEmptyMessage(1);
			return;
		}
		List portraits = JsonUtils.parseNumberUrlList(reply);
		if (portraits != null) {
			StoreDatabase db = new StoreDatabase(activity);
			db.getWritableDb();
			db.savePortraitMap(portraits);
			db.close();
		}
		HomePageActivity.getFrameHandler(activity).sendEmptyMessage(2);
	}
}
