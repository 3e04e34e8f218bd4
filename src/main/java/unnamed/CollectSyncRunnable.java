/*
 * Sends the locally queued collect and cancel-collect actions to the server, then makes the local
 * collect table match the server's list. run() reads both queues from StoreDatabase, sends one
 * packet per queued row, then requests the collect table and either syncs it into the database or
 * clears the local table. Every database access opens a writable database and closes it around the
 * call, so one StoreDatabase instance is reused for each step. Nothing checks whether a sent
 * packet arrived.
 */
package unnamed;

import com.telvefen.ddmusic.MusicPlayerActivity;

import java.util.ArrayList;

public class CollectSyncRunnable implements Runnable
{
	final MusicPlayerActivity activity;

	public CollectSyncRunnable(MusicPlayerActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		MusicCollect musicCollect = null;
		ArrayList<MusicCollect> toCollect = null;
		ArrayList<MusicCollect> toCancel = null;
		StoreDatabase storeDB = new StoreDatabase(activity);
		storeDB.getWritableDb();
		// Rows fetched with flag 1 become collect requests and rows with flag 2 become cancel
		// requests.
		toCollect = storeDB.getMusicCollects(1);
		toCancel = storeDB.getMusicCollects(2);
		storeDB.close();
		Logger.debug("CollectSync", "toCollect.size()== " + toCollect.size());
		String musicCollectReq = null;
		if (toCollect.size() > 0)
		{
			for (int i = 0; i < toCollect.size(); i ++)
			{
				musicCollectReq = DdstoreRequests.collectRequest(
						MusicPlayerActivity.getImsi(activity),
						toCollect.get(i).musicId, 1);
				Logger.debug("CollectSync", "musicCollectReq == " + musicCollectReq);
				NetworkUtils.sendPacket(musicCollectReq);
			}
		}
		if (toCancel.size() > 0)
		{
			for (int i = 0; i < toCancel.size(); i ++)
			{
				storeDB.getWritableDb();
				// A cancel request carries the id of the stored collect record, looked up by music
				// id, whereas a collect request sends the music id itself.
				musicCollect = storeDB.getMusicCollectByMusicId(toCancel.get(i).musicId);
				storeDB.close();
				String musicCollectCancel = DdstoreRequests.cancelCollectRequest(
						MusicPlayerActivity.getImsi(activity), musicCollect.id, 1);
				Logger.debug("CollectSync", "musicCollectCancel == " + musicCollectCancel);
				NetworkUtils.sendPacket(musicCollectCancel);
			}
		}

		ArrayList<OnlineMusicInfo> songInfos = null;
		String musicResult = NetworkUtils.sendAndReceive(DdstoreRequests
				.musicCollectTableRequest(MusicPlayerActivity.getImsi(activity), 1, 100));
		Logger.debug("CollectSync", "musicResult == " + musicResult);
		songInfos = JsonUtils.parseSongList(musicResult, true);
		if (songInfos != null)
		{
			storeDB.getWritableDb();
			// A parsed reply replaces the local collect data through syncMusicCollect.
			storeDB.syncMusicCollect(songInfos);
			storeDB.close();
		}
		// with no reply at all (no network) the local list is kept, queued rows included
		else if (musicResult != null)
		{

			storeDB.getWritableDb();
			// A reply that parseSongList returns null for empties the local collect table.
			storeDB.clearMusicCollect();
			storeDB.close();
		}

	}
}
