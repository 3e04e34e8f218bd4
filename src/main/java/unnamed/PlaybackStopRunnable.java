/*
 * Runnable that stops the activity's play service when one is present, printing a RemoteException
 * instead of propagating it; with no service it does nothing.
 */
package unnamed;

import android.os.RemoteException;

import com.telvefen.ddmusic.AppDownloadActivity;

public class PlaybackStopRunnable implements Runnable {
    final AppDownloadActivity activity;

    PlaybackStopRunnable(AppDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppDownloadActivity.getPlayService(activity) != null) {
            try {
                AppDownloadActivity.getPlayService(activity).stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
