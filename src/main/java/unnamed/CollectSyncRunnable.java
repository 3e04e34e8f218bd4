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
		IntRect musicCollect = null;
		ArrayList<IntRect> cArrayList = null;
		ArrayList<IntRect> dArrayList = null;
		StoreDatabase storeDB = new StoreDatabase(activity);
		storeDB.getWritableDb();
		cArrayList = storeDB.getMusicCollects(1);
		dArrayList = storeDB.getMusicCollects(2);
		storeDB.close();
		Logger.debug("CollectSync", "cArrayList.size()== " + cArrayList.size());
		String musicCollectReq = null;
		if (cArrayList.size() > 0)
		{
			for (int i = 0; i < cArrayList.size(); i ++)
			{
				musicCollectReq = DdstoreRequests.collectRequest(
						MusicPlayerActivity.getImsi(activity),
						cArrayList.get(i).top, 1);
				Logger.debug("CollectSync", "musicCollectReq == " + musicCollectReq);
				NetworkUtils.sendPacket(musicCollectReq);
			}
		}
		if (dArrayList.size() > 0)
		{
			for (int i = 0; i < dArrayList.size(); i ++)
			{
				storeDB.getWritableDb();
				musicCollect = storeDB.getMusicCollectByMusicId(dArrayList.get(i).top);
				storeDB.close();
				String musicCollectCancel = DdstoreRequests.cancelCollectRequest(
						MusicPlayerActivity.getImsi(activity), musicCollect.left, 1);
				Logger.debug("CollectSync", "musicCollectCancel == " + musicCollectCancel);
				NetworkUtils.sendPacket(musicCollectCancel);
			}
		}

		ArrayList<LocalMusicInfo2> songInfos = null;
		String musicResult = NetworkUtils.sendAndReceive(DdstoreRequests
				.musicCollectTableRequest(MusicPlayerActivity.getImsi(activity), 1, 100));
		Logger.debug("CollectSync", "musicResult == " + musicResult);
		songInfos = JsonUtils.parseSongList(musicResult, true);
		if (songInfos != null)
		{
			storeDB.getWritableDb();
			storeDB.syncMusicCollect(songInfos);
			storeDB.close();
		}
		// with no reply at all (no network) the local list is kept, queued rows included
		else if (musicResult != null)
		{

			storeDB.getWritableDb();
			storeDB.clearMusicCollect();
			storeDB.close();
		}

	}
}
