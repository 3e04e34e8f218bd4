package unnamed;

import com.telvefen.ddmusic.Login;

import java.util.ArrayList;

/**
 * Pushes queued offline collect changes to the server, then rebuilds the local collect table from
 * the server's list.
 */
public class CollectSyncTask
    implements Runnable
{
    final Login login;

    public CollectSyncTask(Login login)
    {
        this.login = login;
    }

    @Override
    public void run()
    {
        StoreDatabase storedatabase = new StoreDatabase(login);
        storedatabase.getWritableDb();
        // Rows queried with 1 are resent as collects; rows queried with 2 are resent as cancels.
        ArrayList arraylist = storedatabase.getMusicCollects(1);
        ArrayList arraylist1 = storedatabase.getMusicCollects(2);
        storedatabase.close();
        Logger.debug("hgk", (new StringBuilder()).append("cArrayList.size()== ").append(arraylist.size()).toString());
        if (arraylist.size() > 0)
        {
            for (int i = 0; i < arraylist.size(); i++)
            {
                String s = DdstoreRequests.collectRequest(Login.getLoginName(login), ((MusicCollect)arraylist.get(i)).musicId, 1);
                Logger.debug("hgk", (new StringBuilder()).append("musicCollectReq == ").append(s).toString());
                NetworkUtils.sendPacket(s);
            }

        }
        if (arraylist1.size() > 0)
        {
            for (int j = 0; j < arraylist1.size(); j++)
            {
                // The store is reopened for each row to look up the id that the cancel
                // request needs.
                storedatabase.getWritableDb();
                int k = storedatabase.getMusicCollectByMusicId(((MusicCollect)arraylist1.get(j)).musicId).id;
                storedatabase.close();
                String s1 = DdstoreRequests.cancelCollectRequest(Login.getLoginName(login), k, 1);
                Logger.debug("hgk", (new StringBuilder()).append("musicCollectCancel == ").append(s1).toString());
                NetworkUtils.sendPacket(s1);
            }

        }
        String s2 = NetworkUtils.sendAndReceive(DdstoreRequests.musicCollectTableRequest(Login.getLoginName(login), 1, 100));
        Logger.debug("hgk", (new StringBuilder()).append("musicResult == ").append(s2).toString());
        ArrayList arraylist2 = JsonUtils.parseSongList(s2, true);
        // If parsing yields null, the local collect table is cleared rather than kept; with no
        // reply at all (no network) it is kept, queued rows included.
        if (arraylist2 != null)
        {
            storedatabase.getWritableDb();
            storedatabase.syncMusicCollect(arraylist2);
            storedatabase.close();
            return;
        } else if (s2 != null)
        {
            storedatabase.getWritableDb();
            storedatabase.clearMusicCollect();
            storedatabase.close();
            return;
        }
    }
}
