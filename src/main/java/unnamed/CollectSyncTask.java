/*
 * Pushes the user's locally queued collect changes to the server, then replaces the local collect
 * table with the server's list. Store rows queried with 1 each get a collect request, and rows
 * queried with 2 each get a cancel request; both are sent with sendPacket, and those replies are
 * not read. The collect table is requested only after every queued change has been sent. The
 * StoreDatabase is opened and closed around each use rather than held open across network calls.
 */
package unnamed;

import com.telvefen.ddmusic.Login;

import java.util.ArrayList;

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
        // The Login object serves both as the context for the store and as the source of the login
        // name in every request.
        StoreDatabase storedatabase = new StoreDatabase(login);
        storedatabase.getWritableDb();
        ArrayList collects = storedatabase.getMusicCollects(1);
        ArrayList cancels = storedatabase.getMusicCollects(2);
        storedatabase.close();
        Logger.debug("hgk", (new StringBuilder()).append("cArrayList.size()== ").append(collects.size()).toString());
        if (collects.size() > 0)
        {
            for (int i = 0; i < collects.size(); i++)
            {
                String collectRequest = DdstoreRequests.collectRequest(Login.getLoginName(login), ((MusicCollect)collects.get(i)).musicId, 1);
                Logger.debug("hgk", (new StringBuilder()).append("musicCollectReq == ").append(collectRequest).toString());
                NetworkUtils.sendPacket(collectRequest);
            }

        }
        if (cancels.size() > 0)
        {
            for (int j = 0; j < cancels.size(); j++)
            {
                // The store is reopened for each row to look up the id that the cancel
                // request needs.
                storedatabase.getWritableDb();
                int collectId = storedatabase.getMusicCollectByMusicId(((MusicCollect)cancels.get(j)).musicId).id;
                storedatabase.close();
                // Cancels are sent with the stored row's id, not the music id, just as
                // toggleCollect does online.
                String cancelRequest = DdstoreRequests.cancelCollectRequest(Login.getLoginName(login), collectId, 1);
                Logger.debug("hgk", (new StringBuilder()).append("musicCollectCancel == ").append(cancelRequest).toString());
                NetworkUtils.sendPacket(cancelRequest);
            }

        }
        String reply = NetworkUtils.sendAndReceive(DdstoreRequests.musicCollectTableRequest(Login.getLoginName(login), 1, 100));
        Logger.debug("hgk", (new StringBuilder()).append("musicResult == ").append(reply).toString());
        ArrayList serverCollects = JsonUtils.parseSongList(reply, true);
        // If parsing yields null, the local collect table is cleared rather than kept; with no
        // reply at all (no network) it is kept, queued rows included.
        if (serverCollects != null)
        {
            storedatabase.getWritableDb();
            storedatabase.syncMusicCollect(serverCollects);
            storedatabase.close();
            return;
        } else if (reply != null)
        {
            storedatabase.getWritableDb();
            storedatabase.clearMusicCollect();
            storedatabase.close();
            return;
        }
    }
}
