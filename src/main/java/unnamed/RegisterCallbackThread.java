package unnamed;

import android.os.RemoteException;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * Hands the song to the play service (playTrack plays it) off the calling thread. The service must
 * exist by then, and a RemoteException is only logged.
 */
public class RegisterCallbackThread extends Thread {
    final MusicPlayerActivity activity;
    final SongInfo callback;

    public RegisterCallbackThread(MusicPlayerActivity activity, SongInfo callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            MusicPlayerActivity.getPlayService(this.activity).playTrack(this.callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.run();
    }
}
