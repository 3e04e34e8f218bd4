package unnamed;

import android.os.RemoteException;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * Hands the song to the play service (playTrack plays it) off the calling thread. The service must
 * exist by then, and a RemoteException is only logged.
 */
public class PlaySongThread extends Thread {
    final MusicPlayerActivity activity;
    final SongInfo song;

    public PlaySongThread(MusicPlayerActivity activity, SongInfo song) {
        this.activity = activity;
        this.song = song;
    }

    @Override
    public void run() {
        try {
            MusicPlayerActivity.getPlayService(this.activity).playTrack(this.song);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.run();
    }
}
