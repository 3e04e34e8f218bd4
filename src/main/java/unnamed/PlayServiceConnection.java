/*
 * Runs when the activity binds to the play service. It wraps the binder, turns the stored play and
 * random preferences into repeat and shuffle modes, and hands over the service and the current
 * playlist. Then it lets the activity apply a pending intent and refresh its play state.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.player.IPlayService;

public class PlayServiceConnection implements ServiceConnection {
    final MusicPlayerActivity activity;

    public PlayServiceConnection(MusicPlayerActivity musicPlayerActivity) {
        activity = musicPlayerActivity;
    }

    public void onServiceConnected(ComponentName componentName, IBinder ibinder) {
        Logger.debug("MusicPlayer", "Service connected");
        IPlayService service = PlayServiceStub.asInterface(ibinder);
        String sPlayMode = PrefsHelper.getStringPref(activity, "playMode");
        String sRandomMode = PrefsHelper.getStringPref(activity, "randomMode");
        // map the stored play mode to the service's repeat mode
        int repeatMode;
        // Stored "1", "2" and "3" become repeat modes 0, 1 and 2. Any other value, such as an
        // unset one, falls back to 1 and is saved as "2", which maps to the same mode next time.
        if (sPlayMode.equals("1")) {
            repeatMode = 0;
        } else if (sPlayMode.equals("2")) {
            repeatMode = 1;
        } else if (sPlayMode.equals("3")) {
            repeatMode = 2;
        } else {
            // 默认值
            repeatMode = 1;
            PrefsHelper.putStringPref(activity, "playMode", "2");
        }
        int shuffleMode;
        // Only "1" turns shuffle on. An empty stored value is saved as "0"; any other value also
        // means no shuffle but is left as stored.
        if (sRandomMode.equals("1")) {
            // 随机
            shuffleMode = 1;
        } else {
            // 默认不随机
            if (sRandomMode.equals(""))
                PrefsHelper.putStringPref(activity, "randomMode", "0");
            shuffleMode = 0;
        }

        MusicPlayerActivity.setPlayService(activity, service);
        // A RemoteException stops the remaining service calls, but the two activity updates below
        // still run.
        try {
            Logger.debug("MusicPlayer", (new StringBuilder("PlayState: ")).append(service.getPlaybackState()).toString());
            if (MusicPlayerActivity.getPlayListSongs(activity) != null) {
                service.setPlaylist(MusicPlayerActivity.getPlayListSongs(activity));
            }

            service.setRepeatMode(repeatMode);
            service.setShuffleMode(shuffleMode);
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }

        MusicPlayerActivity.applyPendingIntentFor(activity);
        MusicPlayerActivity.refreshPlayStateFor(activity);
    }

    public void onServiceDisconnected(ComponentName componentname) {
        Logger.debug("MusicPlayer", "Service disconnected");
    }
}
