/*
 * Bridges the search list activity's messages to its play service, dropping each message when the
 * service is absent and printing any RemoteException.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.telvefen.ddmusic.MusicSearchListViewActivity;

/**
 * Runs play commands on the handler's thread: what 102 plays the item at index arg1, what 101 stops
 * playback, and other codes are ignored.
 */
public class SearchListHandler extends Handler {
    final MusicSearchListViewActivity activity;

    public SearchListHandler(MusicSearchListViewActivity searchActivity) {
        activity = searchActivity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 102:
            Logger.debug("MusicSearchListViewActivity", "play index");

            if (MusicSearchListViewActivity.getPlayService(activity) != null) {
                Logger.debug("MusicSearchListViewActivity", "service != null");

                int index = msg.arg1;

                // arg1 must be a valid index into the activity's display items and that element a
                // MusicListCategoryItem; otherwise get or the cast throws.
                MusicListCategoryItem item = (MusicListCategoryItem) MusicSearchListViewActivity.getDisplayItems(activity).get(index);
                try {
                    // Passes the item's listItemInfo to the service, not the category item itself.
                    MusicSearchListViewActivity.getPlayService(activity).playTrack(item.listItemInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;

        case 101:
            Logger.debug("MusicSearchListViewActivity", "play stop");
            // Without a service the stop request is logged and otherwise ignored.
            if (MusicSearchListViewActivity.getPlayService(activity) != null) {
                try {
                    MusicSearchListViewActivity.getPlayService(activity).stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;

        default:
            // do not process
        }
    }
}
